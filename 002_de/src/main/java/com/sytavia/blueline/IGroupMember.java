/*
 * Group member identified by GUID, a type string and its system ID.
 */
package com.sytavia.blueline;

public interface IGroupMember {

	public String getGUID();

	public String getType();

	public String getSystemID();
}
