package com.sytavia.blueline.security;

/**
 * Identifies a user, role, unit or group for rights checks.
 */
public interface IAccessIdentifier {

	public String getID();

	public String getGUID();

	public String getName();

	public String getSystemID();

	public String getType();
}
