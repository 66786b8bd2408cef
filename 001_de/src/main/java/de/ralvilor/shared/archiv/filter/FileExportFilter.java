package de.ralvilor.shared.archiv.filter;

import com.sytavia.blueline.IDocumentFilter;

/**
 * Export filter for file parts.
 */
public class FileExportFilter implements IDocumentFilter {

	public FileExportFilter() {
	}
}
