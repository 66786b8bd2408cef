/*
 * Supplies the bytes to be stored, either from an in-memory array or from a file whose stream is
 * opened in the constructor, and hands them out in consecutive chunks through fillArray. srcPos
 * counts the bytes handed out in both modes, and close matters only in file mode.
 */
package de.ralvilor.shared.archiv;

import de.ralvilor.shared.archiv.exception.InputException;
import de.ralvilor.shared.util.Tools;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class RawData4Put
{
	protected byte[] rawData;
	protected File rawInFile;
	protected boolean useByteArray;
	protected BufferedInputStream in;
	protected int srcPos;

	public RawData4Put(byte[] rawDat)
	{
		rawData = rawDat;
		useByteArray = true;
		srcPos = 0;
	}

	public RawData4Put(File fileName) throws InputException
	{
		rawInFile = fileName;
		useByteArray = false;
		srcPos = 0;

		try
		{
			in = new BufferedInputStream(new FileInputStream(rawInFile));
		}
		catch (FileNotFoundException e)
		{
			throw new InputException(e);
		}
	}

	public int getLength() throws InputException
	{
		// In file mode the length comes from the file system and is cast to int.
		return useByteArray ? rawData.length : (int) rawInFile.length();
	}
	
	public byte[] fillArray(byte[] destData,int destPos,int length) throws InputException
	{
		try
		{
			if (useByteArray)
			{
					// In array mode srcPos is the read offset; in file mode the stream's own
					// position advances and srcPos only keeps count.
					System.arraycopy(rawData,srcPos,destData,destPos,length);
			}
			else
				Tools.readBlock(in,destData,destPos,length);

			srcPos += length;
		}
		catch (IOException e)
		{
			throw new InputException(e);
		}

		return destData;
	}
	
	public int getDataPosition()
	{
		return srcPos;
	}

	public void close() throws InputException
	{
		try
		{
			if (in != null)
			{
			  in.close();
			  in = null;
			}
		}
		catch (IOException e)
		{
			throw new InputException(e);
		}
	}
	
}
