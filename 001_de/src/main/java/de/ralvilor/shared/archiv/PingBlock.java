package de.ralvilor.shared.archiv;

import com.sytavia.blueline.FormatException;

import de.ralvilor.shared.archiv.util.Tools;

/**
 * Request of isAlive: one block with op code 0 (open) and zop code 0 (no operation), no
 * descriptors. The server answers 0x3C/0x62 when it is alive.
 */
public class PingBlock
{
	private static final int OP_CODE=0;
	private static final int ZOP_CODE=0;

	/**
	 * All pings share this one client ID, and each instance takes the next order ID from it.
	 */
	private static UserDescription dummyUserDesc=new UserDescription();
	static
	{
		dummyUserDesc.setClientID(UserDescription.nextStaticClientID());
	}

	private DefaultHeader header;

	private int countBlocks;
	private int blockCounter=0;

	public PingBlock()
	{
		header=new DefaultHeader(dummyUserDesc.getClientID(), dummyUserDesc.getNextOrderID());
		header.setOpCode((byte)OP_CODE);
		header.setZOpCode((byte)ZOP_CODE);

		// There is only ever one block.
		countBlocks=1;
	}

	/**
	 * @return the next block, or null when all blocks have been handed out
	 */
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
