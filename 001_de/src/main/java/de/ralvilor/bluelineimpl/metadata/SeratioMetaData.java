/*
 * Pairs a descriptor with a byte array of meta data content and serves the content as a stream;
 * deletion isn't supported.
 */
package de.ralvilor.bluelineimpl.metadata;

import com.sytavia.blueline.MetaDataException;

import de.ralvilor.bluelineimpl.interfaces.deprecated.IMetaData;
import de.ralvilor.bluelineimpl.interfaces.deprecated.IMetaDataDescriptor;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class SeratioMetaData implements IMetaData
{
	protected IMetaDataDescriptor desc;
	protected byte[] data;
	
	public SeratioMetaData(IMetaDataDescriptor desc, byte[] data)
	{
		this.desc = desc;
		this.data = data;
	}
	
	@Override
	public InputStream getData() throws MetaDataException
	{
		// Each call wraps the array in a new stream, so every caller reads from the first byte and
		// no read position is shared.
		return new ByteArrayInputStream(data);
	}

	@Override
	public IMetaDataDescriptor getMetaDataDescriptor()
	{
		return desc;
	}

	@Override
	public boolean deleteData() throws MetaDataException
	{
		// Every call fails, so the data can't be removed through this type.
		throw new MetaDataException("Not implemented.");
	}

}
