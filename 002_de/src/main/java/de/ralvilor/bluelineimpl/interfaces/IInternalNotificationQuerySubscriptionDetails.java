/*
 * Adds extended-from and extended-where string accessors to the public subscription details; only
 * the extended-where pair is not deprecated.
 */
package de.ralvilor.bluelineimpl.interfaces;

import com.sytavia.blueline.notification.INotificationQuerySubscriptionDetails;

public interface IInternalNotificationQuerySubscriptionDetails
  extends INotificationQuerySubscriptionDetails {
	@Deprecated
	public String getExtendedFrom();
	@Deprecated
	public void setExtendedFrom(String paramString);
	public String getExtendedWhere();
	public void setExtendedWhere(String paramString);
}
