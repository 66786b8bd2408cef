/*
 * Holds only a server key for a TIFF export filter; no further behavior here.
 */
package de.ralvilor.shared.archiv.filter;

import com.sytavia.blueline.IDocumentFilter;

/**
 * Export filter to TIFF.
 */
public class TiffDocument implements IDocumentFilter {

	private String serverKey;

	public TiffDocument(String serverKey) {
		this.serverKey = serverKey;
	}
}
