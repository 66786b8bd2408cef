/*
 * Represents a text note anchored at one point, with a creation date, creator name, ANSI flag and
 * text lines, and converts it to and from a binary overlay record. The byte-array constructor
 * walks the record field by field with a moving offset. getRawData writes the same fields in the
 * same order, so the two must change together. Public setters check edit permission and then call
 * private setters, which clear the up-to-date flag; parsing uses only the private setters.
 */
package de.ralvilor.shared.archiv.annotation;

import com.sytavia.blueline.BlueLineException;
import com.sytavia.blueline.INoteOverlay;
import com.sytavia.blueline.security.BLSecurityException;

import de.ralvilor.shared.archiv.util.Tools;

import java.awt.Point;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Klasse, um einen Notizabschnitt darzustellen.
 */
public class NoteOverlay extends AbstractOverlay implements INoteOverlay
{
	protected static final byte[] RESERVE_NOTE = new byte[]{0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
	private static final int RESERVED_LEN = 29;   // Länge des reservierten Bereiches

	/**
	 * Covers the 30-byte creator field plus the zero separator that getRawData writes after it, so
	 * one skip passes over both.
	 */
	private static final int CREATOR_LEN = 31;	// Länge des Creatornamens zum Parsen des Overlays	
	
	private Point start;
	private Date date;
	private String creator;
	private String[] text;
	private boolean ansi;

	private SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyyMMdd");
	private SimpleDateFormat timeFormatter = new SimpleDateFormat("HHmmss");
	
	
	public NoteOverlay()
	{
		super();
		// A new note is stamped with the current time. Start and text stay null, so isValid is
		// false until both are set.
		date = new Date();
		creator = "Unknown";
		ansi    = true;
	}

	public NoteOverlay( byte[] data, int pos) throws BlueLineException
	{
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		// Skips the 4-byte length and the 2-byte type of the record header.
		pos		+=	6;
		setVersion(Tools.twoByteToInt(data,pos));pos	+=	2;
		setInternalStartPosition(new Point(Tools.fourByteToInt(data,pos),Tools.fourByteToInt(data,pos+4)));pos	+=	8;
		String dateStr 
		  = new String(data, pos, 8).trim(); 
		// The extra step passes over the zero byte that getRawData writes after the date digits.
		pos		+=	8;pos++;//Trennzeichen
		dateStr += new String(data,pos,6).trim(); pos		+=	6;pos++;
		try {
			// The date and time fields are joined and parsed with one pattern. A malformed value
			// is wrapped in BlueLineException, which ends construction.
			setInternalDate(formatter.parse(dateStr));
		} catch (ParseException e) {
			throw new BlueLineException(e);
		}
		setInternalCreatorName(new String(data,pos,CREATOR_LEN,StandardCharsets.ISO_8859_1).trim()); pos		+=	CREATOR_LEN;
		// The text length is read from two bytes and the next two are skipped. getRawData stores
		// the text byte count plus one for the closing zero.
		int textLen = Tools.twoByteToInt(data,pos);
		pos += 4; // 2 Reserve
		// Only the value 1 counts as ANSI; getRawData writes 2 for a non-ANSI note.
		setInternalANSI(Tools.oneByteToInt(data,pos)==1);
		pos		+=	30;     // ANSI-Byte und reservierter Bereich
		setInternalText(translateStr(data,pos,textLen ));
	}

	public boolean isValid()
	{
		// A note needs an anchor point and at least one text line; the date and creator are not
		// checked.
		return ((start!=null) && (text!=null) && (text.length!=0));
	}
	

	private void setInternalStartPosition(Point startPosition)
	{
		setUp2Date(false);
		start = startPosition;
	}
	
	/* (non-Javadoc)
	 * @see com.sytavia.blueline.INoteOverlay#setStartPosition(java.awt.Point)
	 */
	public void setStartPosition(Point startPosition) throws BLSecurityException
	{
		canEditAnnotations();
		setInternalStartPosition(startPosition);
	}

	/* (non-Javadoc)
	 * @see com.sytavia.blueline.INoteOverlay#getStartPosition()
	 */
	public Point getStartPosition()
	{		
		return start;
	}
	
	private void setInternalDate(Date date)
	{
		setUp2Date(false);
		this.date = date;
	}
	
	/* (non-Javadoc)
	 * @see com.sytavia.blueline.INoteOverlay#setDate(java.util.Date)
	 */
	public void setDate(Date date) throws BLSecurityException
	{
		canEditAnnotations();
		setInternalDate(date);
	}

	/* (non-Javadoc)
	 * @see com.sytavia.blueline.INoteOverlay#getDate()
	 */
	public Date getDate()
	{
		return date;
	}

	
	private void setInternalCreatorName(String name)
	{
		setUp2Date(false);
		creator = name;
	}
	
	/* (non-Javadoc)
	 * @see com.sytavia.blueline.INoteOverlay#setCreatorName(java.lang.String)
	 */
	public void setCreatorName(String name) throws BLSecurityException
	{
		canEditAnnotations();
		setInternalCreatorName(name);
	}

	/* (non-Javadoc)
	 * @see com.sytavia.blueline.INoteOverlay#getCreatorName()
	 */
	public String getCreatorName()
	{
		return creator;
	}

	
	private void setInternalANSI(boolean ansi)
	{
		setUp2Date(false);
		this.ansi = ansi;
	}
	
	/* (non-Javadoc)
	 * @see com.sytavia.blueline.INoteOverlay#setANSI(boolean)
	 */
	public void setANSI(boolean ansi) throws BLSecurityException
	{
		canEditAnnotations();
		setInternalANSI(ansi);
	}

	/* (non-Javadoc)
	 * @see com.sytavia.blueline.INoteOverlay#isANSI()
	 */
	public boolean isANSI()
	{
		return ansi;
	}

	/* (non-Javadoc)
	 * @see com.sytavia.blueline.INoteOverlay#getText()
	 */
	public String[] getText()
	{
		return text;
	}

	private void setInternalText(String[] text)
	{
		setUp2Date(false);
		this.text = text;
	}
	
	
	/* (non-Javadoc)
	 * @see com.sytavia.blueline.INoteOverlay#setText(java.lang.String[])
	 */
	public void setText(String[] text) throws BLSecurityException
	{
		canEditAnnotations();
		setInternalText(text);
	}

	public int getBlockLength()
	{
		return -1;
	}

	public int getObjectType()
	{
		return 3;
	}

	/**
	 * Returns null on IOException, and start must be non-null. A null date is replaced by the
	 * current time, which also clears the up-to-date flag as a side effect of writing.
	 */
	public byte[] getRawData()
	{
		ByteArrayOutputStream baos = null;
		
		try{
		baos = new ByteArrayOutputStream();
		byte[] rawText = getBytes4Text(getText());
		// The fixed fields written below add up to 97 bytes, counting the creator as the 30 bytes
		// its comment gives. The closing zero byte makes 0x62, so the length covers the whole
		// record, header included.
		baos.write(Tools.getNBytes4IntIF(0x62+rawText.length, 4)); 					// Overlay length
		baos.write(Tools.getNBytes4IntIF(getObjectType(), 2));			// Overlay Type
		baos.write(Tools.getNBytes4IntIF(getVersion(), 2));
		baos.write(Tools.getNBytes4IntIF(start.x, 4));
		baos.write(Tools.getNBytes4IntIF(start.y, 4));
		if (date==null) setInternalDate(new Date());

		baos.write(dateFormatter.format(date).getBytes()); 	// Datum 8
		baos.write(new byte[]{0});
		baos.write(timeFormatter.format(date).getBytes());   // Zeit 6
		baos.write(new byte[]{0});
		baos.write(getRawStrWithLen(getCreatorName(),30)); 	// Creator 30
		baos.write(new byte[]{0});

		// Textlänge inklusive Abschlussbyte
		baos.write(Tools.getNBytes4IntIF(rawText.length+1,4));

		if (isANSI()) baos.write(new byte[]{1}); else baos.write(new byte[]{2});

		baos.write(RESERVE_NOTE);
		baos.write(rawText);								// Notiztext		
		// This closing zero is counted both in the record length and in the text length field.
		baos.write(new byte[]{0});	
		
		baos.close();
		}catch (IOException e) { System.err.println(e); return null;}
		return baos.toByteArray();		
	}	
}
