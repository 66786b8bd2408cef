/*
 * Holds a text comment with position, color, font properties, alignment, rotation and lines of
 * text, and converts it from and to a record whose length depends on the text. init reads the
 * record field by field in the order getRawData writes it, so the two must change together. Public
 * setters run the edit check before storing the value.
 */
package de.ralvilor.shared.archiv.annotation;

import com.sytavia.blueline.ICommentOverlay;
import com.sytavia.blueline.security.BLSecurityException;

import de.ralvilor.shared.archiv.util.Tools;

import java.awt.Color;
import java.awt.Point;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Verwaltung eines Kommentars
 */
public class CommentOverlay extends AbstractColorOverlay implements	ICommentOverlay {
	
	/**
	 * Width of the font name field in the record: up to 31 name bytes followed by a 0 byte.
	 */
	private final static int TEXT_LEN = 32;
	/**
	 * Size of the reserved block skipped before the text, equal to the length of RESERVE that
	 * getRawData writes.
	 */
	private final static int RESERVED_LEN = 30;
	
	
	
	private Point start;
	private String fontName;
	
	private int fontSize = 10;
	private int fontWeight = 400;
	private boolean underLine = false;
	private boolean italic = false;
	private boolean strikeOut = false;
	private int alignment = 0;
	private String[] text;
	private int rotation = 0;

	
	/**
	 * A new comment is black, but isValid stays false until position, font name and text are set.
	 */
	public CommentOverlay() {
		super();
		setInternalColor(new Color(0,0,0));
	} 
	
	public CommentOverlay(byte[] buffer , int pos) {
		this.init(buffer,pos);
	}
	
	public boolean isValid() {
		return start != null && fontName != null && text != null;
	}
	
	/**
	 * After skipping the 6-byte length and type it reads the version, start point, color, font
	 * size, 32-byte font name, weight, three flag bytes, alignment, a 2-byte text length and 30
	 * reserved bytes, then the text.
	 */
	protected void init(byte[] buffer , int pos) {
		pos += 6; // Länge & Objekt-Typ übersprungen

		setVersion(Tools.twoByteToInt(buffer, pos));
		pos += 2;
		
		setInternalStartPosition(
				new Point(Tools.fourByteToInt(buffer, pos),
						Tools.fourByteToInt(buffer, pos+4))
			);
			pos+=8;
		
		
		pos = readColor(buffer , pos); // -> pos + 4
		setInternalFontSize(Tools.twoByteToInt(buffer, pos));
		pos+=2;
		// trim also strips the 0 padding, since it removes every char up to the space code.
		setInternalFontName(new String(buffer,pos,TEXT_LEN,StandardCharsets.ISO_8859_1).trim());
		pos+=TEXT_LEN;
		setInternalFontWeight(Tools.twoByteToInt(buffer, pos));
		pos+=2;
		setInternalItalic(Tools.oneByteToInt(buffer, pos) > 0);
		// Each flag byte counts as true when nonzero; the pre-increments step through the italic,
		// underline and strike-out bytes in turn.
		setInternalUnderline(Tools.oneByteToInt(buffer, ++pos) > 0);
		setInternalStrikeOut(Tools.oneByteToInt(buffer, ++pos) > 0);
		
		pos++;
		setInternalAlignment(Tools.oneByteToInt(buffer, pos));
		pos++;
		// This length includes the terminating 0, which translateStr drops.
		int textLen = Tools.twoByteToInt(buffer, pos);
		
		pos += 2 + RESERVED_LEN; // Textlänge & Reserviert
		
		setInternalText(translateStr(buffer, pos , textLen));
	} 
	
	private void setInternalStartPosition(Point startPosition) {
		setUp2Date(false);
		this.start = startPosition;
	}
	
	public void setStartPosition(Point startPosition) throws BLSecurityException {
		canEditAnnotations();
		setInternalStartPosition(startPosition);
	}

	public Point getStartPosition() {
		return start;
	}
	



	private void setInternalFontName(String font) {
		setUp2Date(false);
		this.fontName = font;
	}
	
	public void setFontName(String font) throws BLSecurityException  {
		canEditAnnotations();
		setInternalFontName(font);
	}

	public String getFontName() {
		return fontName;
	} 
	
	 

	private void setInternalFontWeight(int weight) {
		setUp2Date(false);
		this.fontWeight = weight;
	}
	
	public void setFontWeight(int weight) throws BLSecurityException {
		canEditAnnotations();
		setInternalFontWeight(weight);
	}

	
	public int getFontWeight() {
		return fontWeight;
	}
	 

	public boolean getUnderline() {
		return underLine;
	}
	
	private void setInternalUnderline(boolean underline) {
		setUp2Date(false);
		this.underLine = underline;
	}
	
	public void setUnderline(boolean underline) throws BLSecurityException {
		canEditAnnotations();
		setInternalUnderline(underline);
	}

	
	public boolean getStrikeOut() {
		return strikeOut;
	}

	private void setInternalStrikeOut(boolean strikeout) {
		setUp2Date(false);
		this.strikeOut = strikeout;
	}
	
	public void setStrikeOut(boolean strikeout) throws BLSecurityException  {
		canEditAnnotations();
		setInternalStrikeOut(strikeout);
	}

	public int getAlignment() {
		return alignment;
	}
	
	private void setInternalAlignment(int alignment) {
		setUp2Date(false);
		this.alignment = alignment;
	}
	
	public void setAlignment(int alignment) throws BLSecurityException  {
		canEditAnnotations();
		setInternalAlignment(alignment);
	}

	
	public String[] getText() {
		// Falls back to one empty line, so getRawData still writes an empty text and its 0
		// terminator.
		return text == null ?	new String[] {""} : text;
	}
	
	private void setInternalText(String[] text) {
		setUp2Date(false);
		this.text = text;
	}
	
	 
	public void setText(String[] text) throws BLSecurityException  {
		canEditAnnotations();
		setInternalText(text);
	}
	

	
	 
	public int getBlockLength() {
		return -1;
	}
	

	public int getObjectType() {
		return 2;
	}
	
	private void setInternalFontSize(int fontSize) {
		setUp2Date(false);
		this.fontSize = fontSize;
	}
	
	public void setFontSize(int fontSize) throws BLSecurityException {
		canEditAnnotations();
		setInternalFontSize(fontSize);
	}

	
	public int getFontSize() {
		return fontSize;
	}

	private void setInternalItalic(boolean italic) {
		setUp2Date(false);
		this.italic = italic;
	}
	
	public void setItalic(boolean italic) throws BLSecurityException {
		canEditAnnotations();
		setInternalItalic(italic);
	}

	
	public boolean isItalic() {
		return italic;
	}
	
	/**
	 * The length field is the 92 header bytes plus text and terminator: 8 length, type and
	 * version, 8 point, 4 color, 2 size, 32 font name, 2 weight, 4 flag and alignment, 2 text
	 * length and 30 reserved. Lines "Hi" and "Yo" give 6 text bytes and a length of 99.
	 */
	public byte[] getRawData() {
		ByteArrayOutputStream out = null;
		try {
			out = new ByteArrayOutputStream();
			byte[] rawText = getBytes4Text(getText());
			// 92 Byte Kopfdaten + Text + Null
			out.write(Tools.getNBytes4IntIF(
					92 + rawText.length + 1, 4));

			out.write(Tools.getNBytes4IntIF(getObjectType(), 2));
			out.write(Tools.getNBytes4IntIF(getVersion(), 2));

			out.write(Tools.getNBytes4IntIF(start.x, 4));
			out.write(Tools.getNBytes4IntIF(start.y, 4));

			out.write(getRawColor());
			out.write(Tools.getNBytes4IntIF(getFontSize(), 2));
			// The name is cut or padded with 0 chars to 31 bytes, and the next 0 byte completes
			// the 32-byte field; "Arial" becomes 5 bytes followed by 27 zeros.
			out.write(getRawStrWithLen(getFontName(), TEXT_LEN - 1));
			out.write(new byte[] { 0 });

			out.write(Tools.getNBytes4IntIF(getFontWeight(), 2));
			if (isItalic()) {
				out.write(new byte[] { 1 });
			} else {
				out.write(new byte[] { 0 });
			}

			if (getUnderline()) {
				out.write(new byte[] { 1 });
			} else {
				out.write(new byte[] { 0 });
			}

			if (getStrikeOut()) {
				out.write(new byte[] { 1 });
			} else {
				out.write(new byte[] { 0 });
			}
			out.write(new byte[]{(byte) getAlignment()});
			// Counts the terminator written after the text, matching the length init hands to
			// translateStr.
			out.write(Tools.getNBytes4IntIF(rawText.length + 1, 2));

			// Reserviert
			out.write(RESERVE);

			out.write(rawText);
			// TEXT Ende
			out.write(new byte[] { 0 });
			out.close();
		} catch (IOException e) {
			// A write error is printed and null returned instead of an exception.
			System.err.println(e);
			return null;
		}
		return out.toByteArray();
	}

	/**
	 * Rotation is kept only in this object: getRawData does not write it and init does not read
	 * it.
	 */
	@Override
	public int getRotation() {		
		return rotation;
	}

	@Override
	public void setRotation(int rotationAngle) throws BLSecurityException {
		canEditAnnotations();
		rotation = rotationAngle;
	}
	
	
	
	
}
