package de.ralvilor.shared.archiv.filter;

import com.sytavia.blueline.BlueLineException;
import com.sytavia.blueline.IDocumentImportFilter;
import com.sytavia.blueline.IDocumentPart;
import com.sytavia.blueline.ISerClassFactory;

import java.io.File;

/**
 * Imports a text file as one ascii part.
 */
public class AsciiImportFilter implements IDocumentImportFilter {

	private ISerClassFactory factory;

	private File source;

	public AsciiImportFilter(ISerClassFactory factory) {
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
		IDocumentPart part = factory.getDocumentPartInstance(factory.getFDEInstance(2), source);
		source = null;
		return part;
	}

	public void close() {
		source = null;
	}
}
