/*
 * Holds an arrow annotation with start and end points, line width, arrowhead size and color, and
 * converts it from and to a fixed 64-byte record. The byte constructor reads the fields in the
 * same order getRawData writes them, each through a setInternal method, while the public setters
 * first run the edit permission check.
 */
package de.ralvilor.shared.archiv.annotation;

import com.sytavia.blueline.IArrowOverlay;
import com.sytavia.blueline.security.BLSecurityException;

import de.ralvilor.shared.archiv.util.Tools;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Verwaltung der Daten eines Pfeils
 */
public class ArrowOverlay extends AbstractColorOverlay implements IArrowOverlay {
	
	private Point start;
	private Point end;
	private int lineWidth = 2;
	
	private Dimension dimHead;
	
	/**
	 * A new arrow is black with width 2, but isValid stays false until start, end and arrowhead
	 * size are set.
	 */
	public ArrowOverlay() {
		super();
		setInternalColor(new Color(0,0,0));
	}
	
	public boolean isValid() {
		return start != null && end != null && dimHead != null;
	}
	
	/**
	 * From pos: 4-byte length and 2-byte type skipped, then a 2-byte version, start x and y and
	 * end x and y at 4 bytes each, a 2-byte width, the arrowhead at 2 plus 2 bytes, and 4 color
	 * bytes; the 30 reserved bytes after them are not read.
	 */
	public ArrowOverlay(byte[] buffer , int pos) { // 64
		pos += 6;	// Länge & Objekt Typ
		setVersion(Tools.twoByteToInt(buffer, pos));
		pos+=2;
		setInternalStartPosition(
			new Point(Tools.fourByteToInt(buffer, pos),
						Tools.fourByteToInt(buffer, pos+4))
		);
		pos+=8;
		setInternalEndPosition(
			new Point(Tools.fourByteToInt(buffer, pos),
						Tools.fourByteToInt(buffer, pos+4))
		);
		
		pos+=8;
		setInternalLineWidth(Tools.twoByteToInt(buffer, pos));
		pos+=2;
		// The value at pos is the height and the one at pos+2 the width, matching the order
		// getRawData writes them in.
		setInternalArrowheadDimension(new Dimension(Tools.twoByteToInt(buffer, pos+2),Tools.twoByteToInt(buffer, pos)));
		pos += 4;	// ArrowHead Height & Width
		
		pos = readColor(buffer , pos); // -> pos + 4
		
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
	



	private void setInternalEndPosition(Point endPosition) {
		setUp2Date(false);
		this.end = endPosition;
	}
	
	public void setEndPosition(Point endPosition) throws BLSecurityException {
		canEditAnnotations();
		setInternalEndPosition(endPosition);
	}

	public Point getEndPosition() {
		return end;
	}

	



	private void setInternalLineWidth(int dots) {
		setUp2Date(false);
		this.lineWidth = dots;
	}
	
	public void setLineWidth(int dots) throws BLSecurityException {
		canEditAnnotations();
		setInternalLineWidth(dots);
	}

	public int getLineWidth() {
		return lineWidth;
	}
	
	

	private void setInternalArrowheadDimension(Dimension dim) {
		setUp2Date(false);
		this.dimHead = dim;
}
	
	public void setArrowheadDimension(Dimension dim) throws BLSecurityException {
		canEditAnnotations();
		setInternalArrowheadDimension(dim);
	}

	/**
	 * Größe der Pfeil-Spitze
	 * Breite= width
	 * Höhe= height
	 */
	public Dimension getArrowheadDimension() {
		return dimHead;
	}
	
	public int getBlockLength() {
		return -1;
	}

	public int getObjectType() {
		return 4;
	}

	/**
	 * The length 64 is 8 for length, type and version, 16 for the two points, 2 for the width, 4
	 * for the arrowhead, 4 for the color and 30 reserved.
	 */
	public byte[] getRawData() {
		ByteArrayOutputStream out = null;
		try {
			out = new ByteArrayOutputStream();

			out.write(Tools.getNBytes4IntIF(64, 4));
			out.write(Tools.getNBytes4IntIF(getObjectType() , 2));
			out.write(Tools.getNBytes4IntIF(getVersion(), 2));

			out.write(Tools.getNBytes4IntIF(start.x, 4));
			out.write(Tools.getNBytes4IntIF(start.y, 4));
			out.write(Tools.getNBytes4IntIF(end.x, 4));
			out.write(Tools.getNBytes4IntIF(end.y, 4));

			out.write(Tools.getNBytes4IntIF(getLineWidth(), 2));
			
			// Dimension returns doubles, so both sizes are rounded to whole numbers before being
			// written as 2 bytes each.
			out.write(Tools.getNBytes4IntIF((int) Math.round(getArrowheadDimension().getHeight()), 2));
			out.write(Tools.getNBytes4IntIF((int) Math.round(getArrowheadDimension().getWidth()), 2));
			out.write(getRawColor());
			// Reserviert
			out.write(RESERVE);

			out.close();
		} catch (IOException e) {
			System.err.println(e);
			return null;
		}
		return out.toByteArray();

		
	}

}
