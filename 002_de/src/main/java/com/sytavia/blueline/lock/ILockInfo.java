/*
 * Read-only view of a lock: the holder's user, role and unit ids, the checkout path, the version
 * key and a description.
 */
package com.sytavia.blueline.lock;

/**
 * Check-out (lock) information of a document.
 */
public interface ILockInfo {

	public String getLocalCheckoutPath();

	public String getRoleID();

	public String getTeilBestand();

	public String getUnitID();

	public String getUserID();

	public String getVersionKey();

	public String getDescription();
}
