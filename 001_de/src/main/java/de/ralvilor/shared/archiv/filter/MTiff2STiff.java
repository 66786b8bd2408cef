package de.ralvilor.shared.archiv.filter;

import com.sytavia.blueline.BlueLineException;
import com.sytavia.blueline.IDocumentImportFilter;
import com.sytavia.blueline.IDocumentPart;
import com.sytavia.blueline.IFDE;
import com.sytavia.blueline.ISerClassFactory;

import de.ralvilor.bluelineimpl.interfaces.IInternalFaksimFDE;
import de.ralvilor.shared.archiv.exception.InputException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

/**
 * Imports a multi-page TIFF: every page becomes a single-page TIFF in a faksim part of its own.
 * A page is written with the metadata it was read with, so it keeps its compression and
 * resolution.
 */
public class MTiff2STiff implements IDocumentImportFilter {

	private ISerClassFactory factory;

	private ImageInputStream in;

	private ImageReader reader;

	protected int countPages;

	private int actPage;

	public MTiff2STiff(ISerClassFactory factory) {
		this.factory = factory;
	}

	public void init(File source) throws BlueLineException {
		try {
			in = ImageIO.createImageInputStream(source);
			reader = ImageIO.getImageReadersByFormatName("tiff").next();
			reader.setInput(in);
			countPages = reader.getNumImages(true);
			actPage = 0;
		} catch (IOException e) {
			throw new InputException(e);
		}
	}

	/**
	 * Gives the pages in order, then null.
	 */
	public IDocumentPart getNextDocumentPart() throws BlueLineException {
		if ((reader == null) || (actPage >= countPages))
			return null;
		byte[] page;
		try {
			IIOImage image = reader.readAll(actPage, null);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageOutputStream imageOut = ImageIO.createImageOutputStream(out);
			ImageWriter writer = ImageIO.getImageWritersByFormatName("tiff").next();
			writer.setOutput(imageOut);
			// the default parameters take the compression from the page's metadata
			writer.write(null, image, writer.getDefaultWriteParam());
			writer.dispose();
			imageOut.close();
			page = out.toByteArray();
		} catch (IOException e) {
			throw new InputException(e);
		}
		actPage++;
		IFDE fde = factory.getFDEInstance(1);
		((IInternalFaksimFDE) fde).setImageSize(page.length);
		return factory.getDocumentPartInstance(fde, page);
	}

	public void close() {
		if (reader != null) {
			reader.dispose();
			reader = null;
		}
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
			}
			in = null;
		}
	}
}
