/*
 * Holds the [Filter] settings as one ExportFilterConfig built in the constructor;
 * ExportFilterConfig and PdfFilterConfig read that section through SECTION.
 */
package de.ralvilor.bluelineimpl.config;

import de.ralvilor.shared.properties.ItaProperties;

/**
 * Section [Filter]: the settings of the document filters.
 */
public class FilterConfig {

	static final String SECTION = "Filter";

	private ExportFilterConfig exportFilter;

	FilterConfig(ItaProperties props) {
		this.exportFilter = new ExportFilterConfig(props);
	}

	public ExportFilterConfig getExportFilter() {
		return exportFilter;
	}
}
