/*
 * Read-only system, unit, role and user IDs identifying a creator.
 */
package com.sytavia.blueline;

public interface ICreator {

	public String getSystemID();

	public String getUnitID();

	public String getRoleID();

	public String getUserID();
}
