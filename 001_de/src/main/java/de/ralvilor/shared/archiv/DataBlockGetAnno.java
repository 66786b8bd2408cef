/*
 * Builds the first request block for an annotation of a document page. Unlike the page fetch, the
 * header's primary key is left empty and the page-specific key is sent as a K$! descriptor. It is
 * followed by the A$" flag, database key, document date, character set, intuitive key and, if
 * given, the representation number as A0102. getBlock serializes the header with a two-byte length
 * prefix that counts itself.
 */
package de.ralvilor.shared.archiv;

import com.sytavia.blueline.FormatException;

import de.ralvilor.bluelineimpl.interfaces.IDescriptorValueTransformator;
import de.ralvilor.shared.archiv.util.Tools;

/**
*datablock for a first request for an annotation.
*/
public class DataBlockGetAnno
{
	private DefaultHeader header;
  private int clientID;
	private int orderID;
  IDescriptorValueTransformator transformator;

	public DataBlockGetAnno (UserDescription user, DocumentID docID, IntuitivID intuKey,
                           RepresentationDescription repDesc, int page, IDescriptorValueTransformator transformator)
	{
		this.clientID = user.getClientID();
    this.orderID = user.getNextOrderID();
    this.transformator = transformator;
    this.header = new DefaultHeader(clientID, orderID);
		header.setOpCode((byte)1);
		header.setZOpCode((byte)0);
		header.setDocDate(docID.getDocumentDate());
		header.setPKey("");
    addArchivDescriptor(new ArchivDescriptor("K$!", getPKey4Page(docID, page)));
    addArchivDescriptor(new ArchivDescriptor("A$\"", "N"));
    addArchivDescriptor (docID.getDatabaseKey());
    addArchivDescriptor (docID.getDocumentDateDescriptor());
    addArchivDescriptor (new ArchivDescriptor("D0146", transformator.getCharSet()));
    addArchivDescriptor (intuKey);
    if (repDesc != null)
      addArchivDescriptor(new ArchivDescriptor("A0102", repDesc.getRepresentationNumberAsString()));
	}

	public byte[] getBlock() throws FormatException
	{
		byte[] rawHeader = header.getRawData();
		byte[] out = new byte[2+rawHeader.length];

		System.arraycopy(Tools.getBytes4IntIF((rawHeader.length+2)), 0, out, 0, 2);
		System.arraycopy(rawHeader, 0, out, 2, rawHeader.length);
		return out;
	}

  private String getPKey4Page(DocumentID id, int page)
  {
    String pKey = id.getPrimaryKey();

    // Falls back to the plain primary key when there is no page key or its trimmed length is not
    // 8.
    if (id.getPageKey() == null)
      return pKey;

    String pageKey = id.getPageKey().getStringValues()[0];

    if (pageKey.trim().length() != 8)
      return pKey;

    // Characters 1 to 3 of the page key give the counter's offset in the primary key and the
    // characters from 5 on give its length; characters 0 and 4 are not read.
    int pageCounterPos = Integer.parseInt (pageKey.substring(1, 4));
    int pageCounterLen = Integer.parseInt (pageKey.substring(5));

    String firstPrimKeyFix = pKey.substring(0, pageCounterPos);
    String lastPrimKeyFix = pKey.substring(pageCounterPos + pageCounterLen);
    StringBuffer pageNumber = new StringBuffer();
    pageNumber.append (Integer.toString(page));

    //pageSuffix mit fuehrenden Nullen auffuellen
    while (pageCounterLen > pageNumber.length())
      pageNumber.insert(0, '0');

    // Example: page key X005X003 over primary key ABCDE001XYZ and page 12 keeps ABCDE, pads 12 to
    // 012 and keeps XYZ, giving ABCDE012XYZ; a page number longer than the counter is inserted
    // whole, so the key grows.
    return firstPrimKeyFix + pageNumber.toString() + lastPrimKeyFix;
  }

	private void addArchivDescriptor(ArchivDescriptor desc)
	{
		int size = desc.getValueSize();
		for (int i=0; i<size; i++)
		{
			header.addArchivDescriptor(desc.getItaClassicBuffer(i, transformator));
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
