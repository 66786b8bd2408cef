/*
 * Holds a freehand stroke as a line width, a color and a list of points, and converts it from and
 * to a record that grows by 8 bytes per point. The byte constructor reads the fields in the order
 * getRawData writes them.
 */
package de.ralvilor.shared.archiv.annotation;

import com.sytavia.blueline.IFreehandOverlay;
import com.sytavia.blueline.security.BLSecurityException;

import de.ralvilor.shared.archiv.util.Tools;

import java.awt.Color;
import java.awt.Point;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class FreehandOverlay extends AbstractColorOverlay implements IFreehandOverlay {

	private final static int RESERVED_LEN = 30;
	
	
	private int lineWidth = 2;
	private Point[] points;
	
	public FreehandOverlay() {		
		setInternalColor(new Color(0,0,0));
	}
	
	/**
	 * After the 6-byte length and type: a 2-byte version, 2-byte line width, 4 color bytes, 4-byte
	 * point count and 30 reserved bytes, then x and y of each point at 4 bytes each.
	 */
	public FreehandOverlay(byte[] buffer  , int pos) {
		
		pos+=6;	// Länge & Typ
		
		setVersion(Tools.twoByteToInt(buffer, pos));
		pos += 2;
		setInternalLineWidth (Tools.twoByteToInt(buffer, pos));
		pos += 2;
		pos = readColor(buffer , pos); // -> pos + 4
		
		int pntCnt = Tools.fourByteToInt(buffer, pos);
		 
		pos += 4 + RESERVED_LEN;
		
		// The stored count sizes the array, so a count of 0 yields an empty array that isValid
		// rejects.
		points = new Point[pntCnt];		
		
		for (int i = 0; i < pntCnt; i++) {
			points[i] = new Point(Tools.fourByteToInt(buffer, pos),Tools.fourByteToInt(buffer, pos+4));
			pos+=8;			
		}
		
	}

	public boolean isValid() {
		return this.points != null && points.length != 0;
	}

	private void setInternalLineWidth(int dots) {
		setUp2Date(false);
		this.lineWidth = dots;
	}
	
	public void setLineWidth(int dots)  throws BLSecurityException {
		
		canEditAnnotations();
		setInternalLineWidth(dots);
	}

	
	public int getLineWidth() {						
		return lineWidth;
	}

	
	public int getPointCount() {		
		return points.length;
	}

	
	private void setInternalPointArray(Point[] pointArray) {
		setUp2Date(false);
		this.points = pointArray;
	}
	
	public void setPointArray(Point[] pointArray) throws BLSecurityException {
		canEditAnnotations();
		setInternalPointArray(pointArray);
	}

	 
	public Point[] getPointArray() {		
		return points;
	}

	
	public int getBlockLength() {
		return -1;
	}
	
	public byte[] getRawData() {
		ByteArrayOutputStream out = null;
		try {
			out = new ByteArrayOutputStream();

			// 48 header bytes plus 8 per point: 8 for length, type and version, 2 width, 4 color,
			// 4 count and 30 reserved; three points give 72.
			out.write(Tools.getNBytes4IntIF(4 * 2 + 2 + 4 + 4 + RESERVED_LEN + (8 * points.length), 4));
			
			out.write(Tools.getNBytes4IntIF(getObjectType(),2));
			out.write(Tools.getNBytes4IntIF(getVersion(),2));			
			out.write(Tools.getNBytes4IntIF(getLineWidth(),2));			
			out.write(getRawColor()); // RGB Farbe + Nix

			out.write(Tools.getNBytes4IntIF(points.length, 4));
			
			out.write(RESERVE); // Reserviert
			
			for (int i = 0; i < points.length; i++) {
				out.write(Tools.getNBytes4IntIF(points[i].x, 4));
				out.write(Tools.getNBytes4IntIF(points[i].y, 4));	
			}
			
			out.close();
		} catch (IOException e) {
			// A write error is printed and null returned.
			System.err.println(e);
			return null;
		}
		return out.toByteArray();		
	}

	
	public int getObjectType() {
		return 5;
	}

}
