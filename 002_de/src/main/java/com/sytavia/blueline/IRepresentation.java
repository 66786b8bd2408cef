package com.sytavia.blueline;

/**
 * A representation of a document, holding its document parts.
 */
public interface IRepresentation {

	public String getType();

	public String getDescription();

	public int getPartDocumentCount();

	public IDocumentPart getPartDocument(int partNo) throws BlueLineException;

	public void addPartDocument(IDocumentPart part) throws BlueLineException;
}
