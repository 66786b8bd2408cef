package com.sytavia.blueline.security;

/**
 * An object rights are granted on, named by its class name and id.
 */
public interface ISecurityObject {

	public String getSecurityObjectClassName();

	public String getSecurityObjectID();
}
