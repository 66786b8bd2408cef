package com.sytavia.blueline;

import com.sytavia.blueline.security.IAccessIdentifierSource;

/**
 * A role of a system, belonging to a unit.
 */
public interface IRole extends IAccessIdentifierSource, IGroupMember {

	public String getId();

	public String getName();

	public IUnit getUnit();
}
