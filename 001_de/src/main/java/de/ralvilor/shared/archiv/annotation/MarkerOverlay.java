/*
 * Represents a marker shadow between two points as a binary overlay record. The byte-array
 * constructor parses a record, and getRawData writes one back in the same field order: length,
 * type, version, start, end, colour, reserve. Public setters check edit permission, then call the
 * private setters, which also clear the up-to-date flag. The parsing constructor calls the private
 * setters directly, so loading a record needs no permission.
 */
package de.ralvilor.shared.archiv.annotation;

import com.sytavia.blueline.IMarkerOverlay;
import com.sytavia.blueline.security.BLSecurityException;

import de.ralvilor.shared.archiv.util.Tools;

import java.awt.Color;
import java.awt.Point;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class MarkerOverlay extends AbstractColorOverlay implements IMarkerOverlay
{
	private Point start;
	private Point end;



	public MarkerOverlay()
	{
		super();
		// The default colour is Color(0), an RGB value of zero. Start and end stay null, so
		// isValid is false until both are set.
		setInternalColor(new Color(0));
	}



	public MarkerOverlay( byte[] data, int pos)
	{
		// Skips the 4-byte length and the 2-byte type that getRawData writes first, so pos must
		// point at the first byte of the record.
		pos	+=	6;
		setVersion(Tools.twoByteToInt(data,pos));pos	+=	2;
		setInternalStartPosition(new Point(Tools.fourByteToInt(data,pos),Tools.fourByteToInt(data,pos+4)));pos	+=	8;
		setInternalEndPosition(new Point(Tools.fourByteToInt(data,pos),Tools.fourByteToInt(data,pos+4)));pos	+=8;
		// readColor consumes the colour bytes that getRawData writes right after the end point.
		pos	=	readColor(data,pos);		
	}
	
	public boolean isValid()
	{
		return ((start!=null) && (end!=null));
	}
	
	/**
	 * Returns null on IOException. Both start and end must be non-null, as isValid checks, because
	 * their coordinates are read directly.
	 */
	public byte[] getRawData()
	{
		ByteArrayOutputStream baos = null;
		
		try{
		baos = new ByteArrayOutputStream();
		// 	OVERLAY Header
		baos.write(Tools.getNBytes4IntIF(0x3a, 4)); 					// Overlay length
		baos.write(Tools.getNBytes4IntIF(getObjectType(), 2));			// Overlay Type
		baos.write(Tools.getNBytes4IntIF(getVersion(), 2));
		baos.write(Tools.getNBytes4IntIF(start.x, 4));
		baos.write(Tools.getNBytes4IntIF(start.y, 4));
		baos.write(Tools.getNBytes4IntIF(end.x, 4));
		baos.write(Tools.getNBytes4IntIF(end.y, 4));
		baos.write(getRawColor());
		baos.write(RESERVE);
		
		baos.close();
		}catch (IOException e) { System.err.println(e); return null;}
		return baos.toByteArray();		
	}
	
	
	private void setInternalStartPosition(Point startPosition)
	{
		setUp2Date(false);
		this.start = startPosition;
	}
	
	/**
	 * Setzt die Startkoordinate des Markierschattens.
	 * @param startPosition
	 */
	public void setStartPosition(Point startPosition) throws BLSecurityException
	{
		canEditAnnotations();
		setInternalStartPosition(startPosition);
	}

	/**
	 * 
	 * @see com.sytavia.blueline.IMarkerOverlay#getStartPosition()
	 */
	public Point getStartPosition()
	{
		return start;
	}

	private void setInternalEndPosition(Point endPosition)
	{
		setUp2Date(false);
		end = endPosition;
	}
	
	/**
	 * Setzt die Endkoordinate des Markierschattens.
	 * @param endPosition
	 */
	public void setEndPosition(Point endPosition) throws BLSecurityException
	{
		canEditAnnotations();
		setInternalEndPosition(endPosition);
	}

	/**
	 * 
	 * @see com.sytavia.blueline.IMarkerOverlay#getEndPosition()
	 */
	public Point getEndPosition()
	{
		return end;
	}

	public int getBlockLength()
	{
		return -1;
	}

	public int getObjectType()
	{
		return 1;
	}
	
	
}
