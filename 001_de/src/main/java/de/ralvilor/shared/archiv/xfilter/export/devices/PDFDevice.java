package de.ralvilor.shared.archiv.xfilter.export.devices;

import com.sytavia.blueline.ISerClassFactory;

/**
 * Output device of the export filter that produces PDF.
 */
public class PDFDevice {

	private String serverKey;

	private ISerClassFactory factory;

	public PDFDevice(String serverKey, ISerClassFactory factory) {
		this.serverKey = serverKey;
		this.factory = factory;
	}
}
