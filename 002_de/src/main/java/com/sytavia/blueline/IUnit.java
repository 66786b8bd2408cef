package com.sytavia.blueline;

import com.sytavia.blueline.security.IAccessIdentifierSource;

/**
 * An organisational unit of a system.
 */
public interface IUnit extends IAccessIdentifierSource, IGroupMember {

	public String getId();

	public String getName();
}
