/*
 * Adds read-only copy-record settings to an archive folder class: whether copying is offered, the
 * target class ID, and whether global nodes and retention properties are copied.
 */
package de.ralvilor.bluelineimpl.interfaces.metaDataComponents;

import com.sytavia.blueline.metaDataComponents.IArchiveFolderClass;

public interface IInternalArchiveFolderClass extends IArchiveFolderClass {

	boolean isCopyRecordOffered();
	boolean isCopyGlobalNodesAsLocalNodesInCopyRecord();
	String getTargetArchiveFolderClassIDInCopyRecord();
	boolean isCopyRetentionPropertiesInCopyRecord();
}
