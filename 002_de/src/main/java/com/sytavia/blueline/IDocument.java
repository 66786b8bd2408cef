/*
 * An archive document: descriptor values, representations holding parts addressed by
 * representation number and part number, ID and version data, creator and document creator,
 * retention data and checkout lock info. Values go in through addDescriptor and parts through
 * addPartDocument, and both are read back with the get methods; representation and part numbers
 * that do not exist may raise BlueLineException.
 */
package com.sytavia.blueline;

import com.sytavia.blueline.lock.ILockInfo;

import java.util.Date;

public interface IDocument {

	public IValueDescriptor[] getDescriptorList();

	public IRepresentation[] getRepresentationList();

	public void addDescriptor(IValueDescriptor desc) throws BlueLineException;

	/**
	 * The examples and tests add every part to representation 0 before calling archiveDocument.
	 */
	public void addPartDocument(IDocumentPart part, int repNo) throws BlueLineException;

	public IRepresentation getRepresentation(int repNo) throws BlueLineException;

	public ICreator getCreator();

	public ICreator getDocumentCreator();

	public IDocumentPart getPartDocument(int repNo, int partNo) throws BlueLineException;

	public int getRepresentationCount();

	/**
	 * ImportFilterTest reads this count on an archived document to check that all pages came back.
	 */
	public int getPartDocumentCount(int repNo) throws BlueLineException;

	public IValueDescriptor getDescriptor(IDescriptor desc) throws BlueLineException;

	public IDocumentID getDocumentID();

	public int getVersionNumber();

	public String getVersionNo();

	public String getClassID();

	public IRepresentation addRepresentation(String type, String description) throws BlueLineException;

	public String getVersionKey();

	public String getDisplayName();

	public String getDisplayType();

	public String getRetentionRuleId();

	public Date getRetentionBaseDate() throws BlueLineException;

	public boolean isRetentionHold();

	public boolean isRemoved();

	public ILockInfo getCheckOutInfo() throws BlueLineException;

	public boolean isIndexOnly();

	public IValueDescriptor[] getInternalDescriptorList();
}
