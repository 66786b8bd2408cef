/*
 * One meta data file at root/application/type/instance.meta, built either from a descriptor that
 * must have all three parts, as used before writing, or from an existing file whose path yields
 * the descriptor. getFileReference rebuilds the path from root and descriptor on each call, so
 * reading, writing and deleting address the same file.
 */
package de.ralvilor.bluelineimpl.metadata;

import com.sytavia.blueline.MetaDataException;

import de.ralvilor.bluelineimpl.interfaces.deprecated.IMetaData;
import de.ralvilor.bluelineimpl.interfaces.deprecated.IMetaDataDescriptor;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FSMetaData

implements IMetaData
{

	/**
	 * Appended to instance names for file names, stripped again when parsing a file, and used by
	 * FSDefaultMetaDataSource to match files.
	 */
	protected static String DEFAULT_EXTENSION = ".meta";

	private IMetaDataDescriptor desc;

	private File metaDataDir;

	/**
	 * @param metaDataDir root directory of meta data
	 * @param desc the descriptor for this meta data instance
	 */
	public FSMetaData(File metaDataDir, IMetaDataDescriptor desc)
			throws MetaDataException {
		this.metaDataDir = metaDataDir;
		// Check number of parts (all three)
		if (desc.getApplication() == null || desc.getType() == null
				|| desc.getInstance() == null) {
			// Reports the first missing part in the order application, type, instance; with only
			// type missing, "Type not set" is thrown.
			if (desc.getApplication() == null)
				throw new MetaDataDescriptorNotValid("Application not set");
			if (desc.getType() == null)
				throw new MetaDataDescriptorNotValid("Type not set");
			if (desc.getInstance() == null)
				throw new MetaDataDescriptorNotValid("Instance not set");
		}
		this.desc = desc;
	}

	/**
	 * Strips as many characters as the extension has without checking them; /m/app/t/x.meta gives
	 * instance x, type t, application app and root /m.
	 */
	public FSMetaData(File metaFile) {
		String instance = metaFile.getName().substring(0,
				metaFile.getName().length() - DEFAULT_EXTENSION.length());
		File typeDir = metaFile.getParentFile();
		File applicationDir = typeDir.getParentFile();
		metaDataDir = applicationDir.getParentFile();
		desc = new SimpleMetaDataDescriptor(applicationDir.getName(),
				typeDir.getName(), instance);
	}

	public boolean deleteData() {
		File ref = getFileReference();
		// Returns false rather than throwing when the file is absent or cannot be removed.
		return ref.delete();
	}

	public InputStream getData() throws MetaDataException {
		try {
			// The caller must close the returned stream; a missing file becomes MetaDataException.
			return new BufferedInputStream(new FileInputStream(
					getFileReference()));
		} catch (FileNotFoundException e) {
			throw new MetaDataException(e);
		}
	}

	protected void writeData(InputStream in) throws MetaDataException {
		File dir = new File(metaDataDir, desc.getApplication() + File.separator
				+ desc.getType());
		// FileOutputStream does not create parent directories, so application/type is created
		// first.
		if (!dir.isDirectory()) {
			if (!dir.mkdirs()) {
				throw new MetaDataException("Can't create directory:"
						+ dir.getAbsolutePath());
			}
		}
		// Nested finally blocks close output before input, both even on failure; any IOException,
		// including from close, becomes MetaDataException.
		try {
			try {
				BufferedOutputStream out = new BufferedOutputStream(
						new FileOutputStream(getFileReference()));
				try {
					int len = 0;
					// Copies in 2048-byte chunks until read returns -1, overwriting any existing
					// file.
					byte[] buffer = new byte[2048];
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new MetaDataException(e);
		}
	}

	protected File getFileReference() {
		// A relative root resolves against the current working directory at call time.
		return new File(metaDataDir.getAbsolutePath() + File.separator
				+ desc.getApplication() + File.separator
				+ desc.getType() + File.separator
				+ desc.getInstance() + FSMetaData.DEFAULT_EXTENSION);
	}

	public IMetaDataDescriptor getMetaDataDescriptor() {
		return desc;
	}

}
