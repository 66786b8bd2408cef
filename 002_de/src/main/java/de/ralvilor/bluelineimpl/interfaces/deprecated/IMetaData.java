/*
 * Deprecated metadata item that exposes its data as a stream, can delete that data and has a
 * deprecated descriptor.
 */
package de.ralvilor.bluelineimpl.interfaces.deprecated;

import java.io.InputStream;

@Deprecated
public interface IMetaData {

	InputStream getData();
	boolean deleteData();

	@Deprecated
	IMetaDataDescriptor getMetaDataDescriptor();


}
