package de.ralvilor.bluelineimpl.interfaces.deprecated;

import com.sytavia.blueline.MetaDataException;

import java.io.InputStream;

@Deprecated
public interface IMetaData {

	/**
	 * Gives the data as a stream, plus its removal with a boolean result.
	 */
	InputStream getData() throws MetaDataException;
	boolean deleteData() throws MetaDataException;

	@Deprecated
	IMetaDataDescriptor getMetaDataDescriptor();


}
