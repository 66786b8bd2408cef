package com.sytavia.blueline.security;

/**
 * Something that has an access identifier and parents (units, roles, everyone) whose rights it inherits.
 */
public interface IAccessIdentifierSource {

	public IAccessIdentifier getAccessIdentifier();

	public String getSystemID();

	public IAccessIdentifierSource[] getAccessIdentifierParents();
}
