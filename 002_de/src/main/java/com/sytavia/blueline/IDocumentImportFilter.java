/*
 * Call init with a file, then getNextDocumentPart until null, then close.
 */
package com.sytavia.blueline;

import java.io.File;

public interface IDocumentImportFilter {

	public void init(File source) throws BlueLineException;

	public IDocumentPart getNextDocumentPart() throws BlueLineException;

	public void close();
}
