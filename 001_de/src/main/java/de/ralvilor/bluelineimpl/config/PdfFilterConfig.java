/*
 * Reads the PDF export settings of [Filter] once in the constructor; ExportFilterConfig creates it
 * and hands it out through getPdfFilter.
 */
package de.ralvilor.bluelineimpl.config;

import de.ralvilor.shared.properties.ItaProperties;

/**
 * PDF export settings of section [Filter]: UsePDFHost, PdfHostName, PdfHostPort,
 * NewPdfExportFilter.
 */
public class PdfFilterConfig {

	private boolean usePDFHost;

	private String pdfHostName;

	private int pdfHostPort;

	private boolean newPdfExportFilter;

	PdfFilterConfig(ItaProperties props) {
		this.usePDFHost = BLConfig.getBoolean(props, FilterConfig.SECTION, "UsePDFHost");
		// Host name and port are read even when UsePDFHost is off; unset values give null and 0.
		this.pdfHostName = BLConfig.getString(props, FilterConfig.SECTION, "PdfHostName", null);
		// A PdfHostPort that is no number throws NumberFormatException out of the constructor.
		this.pdfHostPort = BLConfig.getInt(props, FilterConfig.SECTION, "PdfHostPort", 0);
		this.newPdfExportFilter = BLConfig.getBoolean(props, FilterConfig.SECTION,
				"NewPdfExportFilter");
	}

	public boolean usePDFHost() {
		return usePDFHost;
	}

	public String getPdfHostName() {
		return pdfHostName;
	}

	public int getPdfHostPort() {
		return pdfHostPort;
	}

	public boolean isNewPdfExportFilter() {
		return newPdfExportFilter;
	}
}
