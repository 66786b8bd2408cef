package com.sytavia.blueline.metaDataComponents;

/**
 * An archive dialog of the meta data: the database and archive class new documents are filed in.
 */
public interface IArchiveDlg {

	public String getDatabaseID();

	public IArchiveClass getArchiveClass();
}
