/*
 * Stores meta data as files laid out as root/application/type/instance.meta and finds them by
 * walking that tree. init sets the root and only logs when it is not writable. getMetaData picks a
 * starting directory from the descriptor parts that are set and recursively collects matching
 * files as FSMetaData objects, while setMetaData writes a single file through FSMetaData. Because
 * canHandle accepts everything and no types are declared, MetaDataManager reaches this source only
 * as its default source.
 */
package de.ralvilor.bluelineimpl.metadata;

import com.sytavia.blueline.MetaDataException;

import de.ralvilor.bluelineimpl.interfaces.IDescriptorValueTransformator;
import de.ralvilor.bluelineimpl.interfaces.deprecated.IDefaultMetaDataSource;
import de.ralvilor.bluelineimpl.interfaces.deprecated.IMetaData;
import de.ralvilor.bluelineimpl.interfaces.deprecated.IMetaDataDescriptor;

import java.io.File;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Default source for getting meta data connections: FSMetaData
 */
public class FSDefaultMetaDataSource implements IDefaultMetaDataSource {

	/**
	 * Root directory for all meta data
	 */
	protected File metaDataDirectory;

	protected transient Logger logger = Logger.getLogger("blueline.metadata.FSDefaultMetaDataSource");

	private IDescriptorValueTransformator transformator = null;
	private String serverKey;

	/**
	 * initialize the instance
	 * @param initString the meta data directory if FS is used
	 */
	public void init(String initString, IDescriptorValueTransformator transformator, String serverKey) throws MetaDataException {
		metaDataDirectory = new File(initString);
		this.serverKey = serverKey;
		// A non-writable root does not fail init; the problem only appears as a MetaDataException
		// when a later write fails.
		if (!metaDataDirectory.canWrite()) {
			logger.error("Can't write to directory:" + metaDataDirectory.getAbsolutePath());
		}
		this.transformator = transformator;
	}

	/**
	 * An empty array means registerSource would file this source under no type.
	 */
	public String[] getManagedTypes() {
		return new String[0];
	}

	public IMetaData[] getMetaData(final IMetaDataDescriptor desc) throws MetaDataException {
		Vector v = new Vector();
		if (desc.getApplication() == null && desc.getType() == null) {
			v = getAllMetaData(v, metaDataDirectory, (desc.getInstance() == null) ? null : desc.getInstance() + FSMetaData.DEFAULT_EXTENSION);
		} else if (desc.getType() == null) {
			v = getAllMetaData(v, new File(metaDataDirectory, desc.getApplication()), (desc.getInstance() == null) ? null : desc.getInstance() + FSMetaData.DEFAULT_EXTENSION);
		} else if (desc.getApplication()!=null && desc.getType()!=null) {
			v = getAllMetaData(v, new File(new File (metaDataDirectory, desc.getApplication()), desc.getType()), desc.getInstance() == null ? null : desc.getInstance() + FSMetaData.DEFAULT_EXTENSION);
		} else {
			// get all typed directories
			File[] appDirs = metaDataDirectory.listFiles();
			for (int i = 0; appDirs != null && i < appDirs.length; i++) {
				if (appDirs[i].isDirectory() && appDirs[i].canRead()) {
					// Keeps only entries named exactly like the requested type that are readable
					// directories.
					File[] dirList = appDirs[i].listFiles(new FilenameFilter() {
						public boolean accept(File dir, String filename) {
							File f = new File(dir, filename);
							return filename.equals(desc.getType()) && f.isDirectory() && f.canRead();
						}
					});
					for (int j = 0; j < dirList.length; j++) {
						v = getAllMetaData(v, dirList[j], desc.getInstance() == null ? null : desc.getInstance() + FSMetaData.DEFAULT_EXTENSION);
					}
				}
			}
		}
		// Nothing found gives an empty array, not null.
		IMetaData[] mdata = new IMetaData[v.size()];
		v.copyInto(mdata);
		return mdata;
	}

	/**
	 * Depth-first walk that adds matching files to v and returns it; an unreadable or missing dir
	 * leaves v unchanged.
	 */
	protected Vector getAllMetaData(Vector v, File dir, String fileName) {
		if (dir.isDirectory() && dir.canRead()) {
			File[] dirList = dir.listFiles();
			for (int i = 0; i < dirList.length; i++) {
				if (dirList[i].isDirectory() && dirList[i].canRead()) {
					v = getAllMetaData(v, dirList[i], fileName);
				} else if ((fileName == null && dirList[i].getName().endsWith(FSMetaData.DEFAULT_EXTENSION)) || (fileName != null && dirList[i].getName().equals(fileName))) {
					// FSMetaData(File) takes application and type from the file's two nearest
					// parent directories, so a file found deeper than application/type is
					// described by those names.
					v.addElement(new FSMetaData(dirList[i]));
				}
			}
			return v;
		} else {
			return v;
		}
	}

	public void setMetaData(IMetaDataDescriptor desc, InputStream data) throws MetaDataException {
		// The constructor throws unless application, type and instance are set.
		FSMetaData metaData = new FSMetaData(metaDataDirectory, desc);
		// writeData creates missing directories, reads the stream to its end and closes it.
		metaData.writeData(data);
	}

	/**
	 * MetaDataManager maps this descriptor's class back to this source.
	 */
	public IMetaDataDescriptor getMetaDataDescriptorInstance() {
		return new SimpleMetaDataDescriptor();
	}

	public boolean canHandle(IMetaDataDescriptor desc) {
		return true;
	}

	
}
