package de.ralvilor.shared.archiv.filter;

import com.sytavia.blueline.BlueLineException;
import com.sytavia.blueline.IDocumentPart;
import com.sytavia.blueline.IFDE;
import com.sytavia.blueline.ISerClassFactory;

import de.ralvilor.bluelineimpl.interfaces.IInternalFaksimFDE;

import java.io.File;

/**
 * Imports a TIFF file, one faksim part a page. A file of one page becomes the part unchanged; the
 * pages of a multi-page file become single-page TIFFs as in MTiff2STiff.
 */
public class TiffImportFilter extends MTiff2STiff {

	private ISerClassFactory factory;

	private File source;

	public TiffImportFilter(ISerClassFactory factory) {
		super(factory);
		this.factory = factory;
	}

	public void init(File source) throws BlueLineException {
		super.init(source);
		this.source = (countPages == 1) ? source : null;
	}

	/**
	 * Gives the pages in order, then null.
	 */
	public IDocumentPart getNextDocumentPart() throws BlueLineException {
		if (source == null)
			return super.getNextDocumentPart();
		IFDE fde = factory.getFDEInstance(1);
		((IInternalFaksimFDE) fde).setImageSize((int) source.length());
		IDocumentPart part = factory.getDocumentPartInstance(fde, source);
		close();
		return part;
	}

	public void close() {
		source = null;
		super.close();
	}
}
