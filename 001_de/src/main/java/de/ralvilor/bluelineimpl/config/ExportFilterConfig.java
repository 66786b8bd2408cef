package de.ralvilor.bluelineimpl.config;

import de.ralvilor.shared.properties.ItaProperties;

/**
 * Export filter settings of section [Filter]: UseXFilter and the PDF filter.
 */
public class ExportFilterConfig {

	private boolean useXFilter;

	private PdfFilterConfig pdfFilter;

	ExportFilterConfig(ItaProperties props) {
		this.useXFilter = BLConfig.getBoolean(props, FilterConfig.SECTION, "UseXFilter");
		this.pdfFilter = new PdfFilterConfig(props);
	}

	public boolean isUseXFilter() {
		return useXFilter;
	}

	public PdfFilterConfig getPdfFilter() {
		return pdfFilter;
	}
}
