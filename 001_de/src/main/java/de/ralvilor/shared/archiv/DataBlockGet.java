/*
 * Builds the request block for fetching one page of a document. The constructor fills a
 * DefaultHeader with opcode 1, subopcode 0, the document date and a page-specific primary key. It
 * then appends descriptors in a fixed order: system, intuitive key, character set, optional
 * representation number, user descriptors, database key, document date and, for RMDB requests, the
 * retention descriptor. getBlock serializes the header.
 */
package de.ralvilor.shared.archiv;

import com.sytavia.blueline.FormatException;

import de.ralvilor.bluelineimpl.interfaces.IDescriptorValueTransformator;
import de.ralvilor.shared.archiv.util.Tools;
import de.ralvalix.ita.order.RetentionManagement;

public class DataBlockGet
{
	private DefaultHeader header;
  private int clientID;
	private int orderID;
  private IDescriptorValueTransformator transformer; 

	public DataBlockGet (DocumentID docID, UserDescription user, SystemDB system, IntuitivID intuKey, int page, RepresentationDescription repDesc, IDescriptorValueTransformator transformer, boolean fromRMDB)
	{
		this.clientID=user.getClientID();
    // Each instance draws its order ID from the user once, and the client and order IDs go into
    // the header.
    this.orderID=user.getNextOrderID();
    this.transformer = transformer;
    this.header = new DefaultHeader(clientID, orderID);
		header.setOpCode((byte)1);
		header.setZOpCode((byte)0);
		header.setDocDate(docID.getDocumentDate());
		header.setPKey(Tools.getPKey4Page(docID, page));

		addArchivDescriptor(system);
		addArchivDescriptor(intuKey);
		String clientSite = transformer.getCharSet();
    addArchivDescriptor(new ArchivDescriptor("D0146", clientSite));
    if (repDesc != null)
    addArchivDescriptor(repDesc.getRepresentationNumberDescriptor());

		ArchivDescriptor[] descList = user.getDescriptorList();
		for (int i=0; i<descList.length; i++)
			addArchivDescriptor(descList[i]);

    addArchivDescriptor (docID.getDatabaseKey());
    addArchivDescriptor (docID.getDocumentDateDescriptor());

    if (fromRMDB)
      addArchivDescriptor(RetentionManagement.DESCRIPTOR);
	}

	public byte[] getBlock() throws FormatException
	{
		byte[] rawHeader = header.getRawData();
		byte[] out = new byte[2+rawHeader.length];

		// The two-byte length prefix counts itself, so a 100-byte header yields a prefix of 102
		// and a 102-byte block.
		System.arraycopy(Tools.getBytes4IntIF((rawHeader.length+2)), 0, out, 0, 2);
		System.arraycopy(rawHeader, 0, out, 2, rawHeader.length);
		return out;
	}

	private void addArchivDescriptor(ArchivDescriptor desc)
	{
		// A descriptor with several values becomes one header entry per value, each converted
		// through the transformer.
		int size = desc.getValueSize();
		for (int i=0; i<size; i++)
		{
			header.addArchivDescriptor(desc.getItaClassicBuffer(i, transformer));
		}
	}

	public int getClientID()
	{
		return clientID;
	}

	public int getOrderID()
	{
		return orderID;
	}
}
