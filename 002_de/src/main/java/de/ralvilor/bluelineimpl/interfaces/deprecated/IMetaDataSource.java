/*
 * Deprecated source that lists its managed types, reports whether it can handle a descriptor, and
 * reads or writes metadata for a descriptor.
 */
package de.ralvilor.bluelineimpl.interfaces.deprecated;

import java.io.InputStream;

@Deprecated
public interface IMetaDataSource {

	String[] getManagedTypes();
	boolean canHandle(IMetaDataDescriptor desc);
	IMetaDataDescriptor getMetaDataDescriptorInstance();

	/**
	 * Returns an array, so one descriptor can match several metadata items.
	 */
	IMetaData[] getMetaData(IMetaDataDescriptor desc);
	void setMetaData(IMetaDataDescriptor desc, InputStream data);

}
