package de.ralvilor.shared.archiv.filter;

import com.sytavia.blueline.BlueLineException;
import com.sytavia.blueline.IDocumentImportFilter;
import com.sytavia.blueline.IDocumentPart;
import com.sytavia.blueline.ISerClassFactory;

import java.io.File;

/**
 * Gives one empty part, without data. The file passed to init is not read.
 */
public class EmptyImportFilter implements IDocumentImportFilter {

	private ISerClassFactory factory;

	private boolean partPending;

	public EmptyImportFilter(ISerClassFactory factory) {
		this.factory = factory;
	}

	public void init(File source) throws BlueLineException {
		partPending = true;
	}

	/**
	 * The first call after init gives the part, every later one null.
	 */
	public IDocumentPart getNextDocumentPart() throws BlueLineException {
		if (!partPending)
			return null;
		partPending = false;
		return factory.getDocumentPartInstance(factory.getFDEInstance(5), new byte[0]);
	}

	public void close() {
		partPending = false;
	}
}
