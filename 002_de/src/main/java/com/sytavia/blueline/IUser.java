/*
 * Extends access-identifier source and group member, adding an id, a login and attribute lookup by
 * identifier.
 */
package com.sytavia.blueline;

import com.sytavia.blueline.security.IAccessIdentifierSource;

/**
 * A user of a system.
 */
public interface IUser extends IAccessIdentifierSource, IGroupMember {

	public String getId();

	public String getLogin();

	public String getSupplementalAttribute(String identifier);
}
