package de.ralvilor.shared.archiv.filter;

import com.sytavia.blueline.BlueLineException;
import com.sytavia.blueline.IDocumentImportFilter;
import com.sytavia.blueline.IDocumentPart;
import com.sytavia.blueline.ISerClassFactory;

import de.ralvilor.shared.archiv.fde.FileFDE;

import java.io.File;
import java.util.Date;

/**
 * Imports any file as one file part. The FDE gets the name, size and date of the file, and its
 * extension as short format description.
 */
public class FileImportFilter implements IDocumentImportFilter {

	private ISerClassFactory factory;

	private File source;

	public FileImportFilter(ISerClassFactory factory) {
		this.factory = factory;
	}

	public void init(File source) throws BlueLineException {
		this.source = source;
	}

	/**
	 * The first call gives the part, every later one null.
	 */
	public IDocumentPart getNextDocumentPart() throws BlueLineException {
		if (source == null)
			return null;
		FileFDE fde = (FileFDE) factory.getFDEInstance(3);
		fde.setLongFileName(source.getName());
		fde.setFileSize(source.length());
		fde.setFileDate(new Date(source.lastModified()));
		fde.fillShortFormatDescWithPossibleValue();
		IDocumentPart part = factory.getDocumentPartInstance(fde, source);
		source = null;
		return part;
	}

	public void close() {
		source = null;
	}
}
