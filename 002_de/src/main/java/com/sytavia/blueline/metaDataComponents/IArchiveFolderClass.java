package com.sytavia.blueline.metaDataComponents;

/**
 * An archive folder class of the meta data.
 */
public interface IArchiveFolderClass {

	public String getName();

	public String getDisplayNameRule();

	public String getDisplayTypeRule();
}
