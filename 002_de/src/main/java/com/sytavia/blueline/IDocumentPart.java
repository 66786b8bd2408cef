/*
 * A part's format entry and raw bytes, as an array or a stream.
 */
package com.sytavia.blueline;

import java.io.InputStream;

public interface IDocumentPart {

	public IFDE getFDE() throws FormatException;

	public byte[] getRawData();

	public InputStream getRawDataAsStream() throws BlueLineException;
}
