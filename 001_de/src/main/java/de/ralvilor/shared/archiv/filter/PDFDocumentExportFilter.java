package de.ralvilor.shared.archiv.filter;

import com.sytavia.blueline.IDocumentFilter;

/**
 * Export filter to PDF (the newer one).
 */
public class PDFDocumentExportFilter implements IDocumentFilter {

	private String serverKey;

	public PDFDocumentExportFilter(String serverKey) {
		this.serverKey = serverKey;
	}
}
