/*
 * Builds the single request block for a server-info query from the given descriptors, using opcode
 * 7 and subopcode 12.
 */
package de.ralvilor.shared.archiv;

import com.sytavia.blueline.FormatException;

import de.ralvilor.shared.archiv.util.Tools;

public class DataBlockGetServerInfo
{
	private static final int OP_CODE=7;
	private static final int ZOP_CODE=12;
	private static final int MAX_BLOCKSIZE = 1916;

	/**
	 * Shared by every instance: its client ID is assigned once when the class loads, and each
	 * constructor takes the next order ID from it.
	 */
	private static UserDescription dummyUserDesc=new UserDescription();
	static
	{
		dummyUserDesc.setClientID(UserDescription.nextStaticClientID());
	}

	private DefaultHeader header;

	private byte[] selectBuffer;

	private int countBlocks;
	private int blockCounter=0;

	private int lastSelectPos=0;


	public DataBlockGetServerInfo(ArchivDescriptor[] descs)
	{

		header=new DefaultHeader(dummyUserDesc.getClientID(), dummyUserDesc.getNextOrderID());
		header.setOpCode((byte)OP_CODE);
		header.setZOpCode((byte)ZOP_CODE);

		for (int i=0; i<descs.length; i++)
		{
			addArchivDescriptor(descs[i]);
		}

		// wieviele DataBloecke?
		header.getSize();
		countBlocks=1;
	}

	private void addArchivDescriptor(ArchivDescriptor desc)
	{
		int size=desc.getValueSize();
		for (int i=0; i<size; i++)
		{
			// Each value of a descriptor becomes its own header entry, built with a null
			// transformer.
			header.addArchivDescriptor(desc.getItaClassicBuffer(i, null));
		}
	}

	public byte[] getBlock() throws FormatException
	{
		// Ist ein Aufruf zuviel?
		if (countBlocks==blockCounter)
			return null;

		byte[] rawHeader = header.getRawData();
		byte[] out = new byte[2+rawHeader.length];
		System.arraycopy(Tools.getBytes4IntIF((rawHeader.length+2)), 0, out, 0, 2);
		System.arraycopy(rawHeader, 0, out, 2, rawHeader.length);
		blockCounter++;

		return out;
	}

}
