/*
 * Holds a document part in memory as an IFDE plus a byte array, given directly or read to the end
 * of a stream. Overlay methods do nothing and report no layers, both XML descriptions are null,
 * and the fulltext flag is refused with NotImplementedException.
 */
package de.ralvilor.shared.archiv;

import com.sytavia.blueline.BlueLineException;
import com.sytavia.blueline.FormatException;
import com.sytavia.blueline.IDocumentPart;
import com.sytavia.blueline.IFDE;
import com.sytavia.blueline.IOverlayLayer;
import com.sytavia.blueline.NotImplementedException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DummyDocumentPart implements IDocumentPart {

	private IFDE fde;
	private byte rawData[];

	public DummyDocumentPart(IFDE fde, byte[] rawData) {
		this.fde = fde;
		this.rawData = rawData;
	}

	/**
	 * Copies the stream in 1024-byte reads until end of stream and closes it, also on failure; an
	 * IOException becomes BlueLineException.
	 */
	public DummyDocumentPart(IFDE fde, InputStream in) throws BlueLineException {
		this.fde = fde;

		byte buffer[] = new byte[1024];
		int len;
		ByteArrayOutputStream out;
		try {
			out = new ByteArrayOutputStream();

			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}

			out.close();
			in.close();
		} catch (IOException e) {
			throw new BlueLineException(e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}

		this.rawData = out.toByteArray();

	}

	public IFDE getFDE() throws FormatException {
		return fde;
	}

	public void setFDE(IFDE fde) throws com.sytavia.blueline.BlueLineException {
		this.fde = fde;
	}

	/**
	 * Returns the stored array itself, so changes the caller makes show up in later reads.
	 */
	public byte[] getRawData() {
		return rawData;
	}

	public void setRawData(byte[] rawData) {
		this.rawData = rawData;
	}

	public void addOverlayLayer(IOverlayLayer ovLayer) throws BlueLineException {
	}

	public IOverlayLayer getOverlayLayer(int ovNo) throws BlueLineException {
		return null;
	}

	public int getOverlayLayerCount() throws BlueLineException {
		return 0;
	}

	public int getCompleteOverlayLayerCount() throws BlueLineException {
		return 0;
	}

	public void removeOverlayLayer(int ovNo) throws BlueLineException {
	}

	public void removeAllOverlayLayers() throws BlueLineException {
	}

	public String getDescriptionAsXML() {
		return null;
	}

	public String getPartDescriptionAsXML() {
		return getDescriptionAsXML();
	}

	/**
	 * Each call gives a fresh stream that starts at the beginning of the same array.
	 */
	public InputStream getRawDataAsStream() throws BlueLineException {
		return new ByteArrayInputStream(rawData);
	}

	public boolean isFulltext() throws BlueLineException {
		throw new NotImplementedException(
				"This feature is not supported on this platform. A fulltext descriptor must be set.");
	}

	public void setFulltext(boolean fulltext) throws BlueLineException {
		throw new NotImplementedException(
				"This feature is not supported on this platform. A fulltext descriptor must be set.");

	}

}
