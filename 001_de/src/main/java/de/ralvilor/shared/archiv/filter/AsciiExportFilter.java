package de.ralvilor.shared.archiv.filter;

import com.sytavia.blueline.IDocumentFilter;

/**
 * Export filter for ascii parts.
 */
public class AsciiExportFilter implements IDocumentFilter {

	public AsciiExportFilter() {
	}
}
