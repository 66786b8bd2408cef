/*
 * Security object that also reports the name of its database.
 */
package com.sytavia.blueline;

import com.sytavia.blueline.security.ISecurityObject;

public interface IDatabase extends ISecurityObject {

	public String getDatabaseName();
}
