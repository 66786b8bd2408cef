package de.ralvilor.shared.archiv.filter;

import com.sytavia.blueline.IDocumentFilter;

/**
 * Export filter to PDF by a PDF host.
 */
public class PDFClient implements IDocumentFilter {

	private String host;

	private int port;

	private String tmpDir;

	public PDFClient(String host, int port, String tmpDir) {
		this.host = host;
		this.port = port;
		this.tmpDir = tmpDir;
	}
}
