package de.ralvilor.shared.archiv.filter;

import com.sytavia.blueline.BlueLineException;
import com.sytavia.blueline.IDocumentImportFilter;
import com.sytavia.blueline.IDocumentPart;
import com.sytavia.blueline.IFDE;
import com.sytavia.blueline.ISerClassFactory;

import de.ralvilor.bluelineimpl.interfaces.IInternalFaksimFDE;

import java.io.File;

/**
 * Imports a TIFF file as one page: the file becomes one faksim part, unchanged. A multi-page TIFF
 * is split into pages by MTiff2STiff.
 */
public class TiffImportFilter implements IDocumentImportFilter {

	private ISerClassFactory factory;

	private File source;

	public TiffImportFilter(ISerClassFactory factory) {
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
		IFDE fde = factory.getFDEInstance(1);
		((IInternalFaksimFDE) fde).setImageSize((int) source.length());
		IDocumentPart part = factory.getDocumentPartInstance(fde, source);
		source = null;
		return part;
	}

	public void close() {
		source = null;
	}
}
