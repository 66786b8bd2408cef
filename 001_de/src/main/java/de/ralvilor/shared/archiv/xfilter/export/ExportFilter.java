package de.ralvilor.shared.archiv.xfilter.export;

import com.sytavia.blueline.IDocumentFilter;

import de.ralvilor.shared.archiv.xfilter.export.devices.PDFDevice;

/**
 * Export filter (XFilter) that writes through an output device.
 */
public class ExportFilter implements IDocumentFilter {

	private String serverKey;

	private PDFDevice device;

	public ExportFilter(String serverKey, PDFDevice device) {
		this.serverKey = serverKey;
		this.device = device;
	}
}
