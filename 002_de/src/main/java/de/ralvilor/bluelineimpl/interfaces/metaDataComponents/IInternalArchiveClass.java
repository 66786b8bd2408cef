/*
 * Adds two read-only checks to an archive class: whether dynamic groups are allowed in security
 * entries, and whether they are used there.
 */
package de.ralvilor.bluelineimpl.interfaces.metaDataComponents;

import com.sytavia.blueline.metaDataComponents.IArchiveClass;

public interface IInternalArchiveClass extends IArchiveClass {

	boolean areDynamicGroupsAllowedInSecurityEntries();
	boolean areDynamicGroupsUsedInSecurityEntries();

}
