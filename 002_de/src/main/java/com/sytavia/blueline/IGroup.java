/*
 * A group identified by its GUID string and its system ID.
 */
package com.sytavia.blueline;

public interface IGroup {

	public String getGUID();

	public String getSystemID();
}
