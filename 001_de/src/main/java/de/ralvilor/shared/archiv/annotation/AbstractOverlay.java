/*
 * Base of the overlays, holding the format version, a changed flag and the layer used for edit
 * permission checks, plus helpers for the byte format. Subclasses fill their fields through
 * setInternal methods that clear up2Date, while their public setters first call
 * canEditAnnotations. translateStr and getBytes4Text convert between stored text bytes and arrays
 * of lines, and getRawStrWithLen builds fixed-width string fields.
 */
package de.ralvilor.shared.archiv.annotation;

import com.sytavia.blueline.IOverlay;
import com.sytavia.blueline.IOverlayLayer;
import com.sytavia.blueline.security.BLSecurityException;

import de.ralvilor.bluelineimpl.security.IWatchDog;

import java.nio.charset.StandardCharsets;
import java.util.Vector;

public abstract class AbstractOverlay implements IOverlay {

	/**
	 * Thirty bytes written as the reserved block of each serialized overlay; their length is part
	 * of every record size the subclasses write, such as the 64 bytes of an arrow.
	 */
	protected final static byte[] RESERVE = new byte[] {   0, 0, 0, 0, 0, 0, 0, 0,							
														   0, 0, 0, 0, 0, 0, 0, 0, 															   
														   0, 0, 0, 0, 0, 0, 0, 0,
														   0, 0, 0, 0, 0, 0
														   };
	private int version;
	
	/**
	 * Starts true, and every setInternal call clears it, including those made while parsing.
	 */
	private boolean up2Date = true; // Erst zu false wenn sich die Daten von außen ändern!!!
	
	private IWatchDog watchDog;
	
	private IOverlayLayer layer;
	
	public AbstractOverlay() {
		version = 257;
	}
	
	public abstract boolean isValid();
	
	public boolean isUp2Date() {
		return up2Date;
	}
	
	public void setUp2Date (boolean up2Date) {
		this.up2Date = up2Date;
	}
	
	public int getBlockLength() {
		return -1;
	}
	

	public abstract int getObjectType(); 

	public int getVersion() {
		return version;
	}
	public void setVersion(int version) {
		setUp2Date(false);
		this.version = version;
	}	
	
	/**
	 * Copies len bytes from pos and splits them at 0x0A into lines, dropping 0x0D and 0 bytes;
	 * unlisted bytes become the char with the same unsigned value. The last line is always added,
	 * so the result has at least one entry: a b CR LF c d 0 gives {"ab","cd"}.
	 */
	public String[] translateStr(byte[] org, int pos , int len) {
		
		byte[] buffer = new byte[len];
		System.arraycopy(org, pos, buffer, 0, len);
		StringBuffer strBuffer = new StringBuffer();
		Vector vresult = new Vector();
		
		for (int i = 0; i < buffer.length; i++) {
			
			// Umlaute im DOS-Zeichensatz auf ISO-8859-1 abbilden
			switch (buffer[i]) {
				case (byte) 0x84 :
					strBuffer.append('ä');
					break;
				case (byte) 0x94 :
					strBuffer.append('ö');
					break;
				case (byte) 0x81 :
					strBuffer.append('ü');
					break;
				case (byte) 0xE1 :
					strBuffer.append('ß');
					break;
				case (byte) 0x8E :
					strBuffer.append('Ä');
					break;
				case (byte) 0x99 :
					strBuffer.append('Ö');
					break;
				case (byte) 0x9A :
					strBuffer.append('Ü');
					break;
				case 0x0a: // New Line
					vresult.addElement(strBuffer.toString());
					strBuffer = new StringBuffer();
					break;
				case 0x0d:
					break;
				case 0 :
					break;// Text endet mit Null
				default:
					strBuffer.append((char) (buffer[i] & 0xFF));
			}
		}
		
		vresult.addElement(strBuffer.toString());
		String[] result = new String[vresult.size()];
		vresult.copyInto(result);
		
		return result;
	}
	public abstract byte[] getRawData();

	/**
	 * Returns exactly len bytes, one per char: longer values are cut and shorter ones padded with
	 * 0 chars, so "ab" with len 4 gives a, b, 0, 0.
	 */
	protected byte[] getRawStrWithLen(String val , int len) {
		if (val.length() > len)
			return val.substring(0, len).getBytes(StandardCharsets.ISO_8859_1);
		else {
			StringBuffer buffer = new StringBuffer();
			buffer.append(val);
			int diff = len - buffer.length();
			for (int i = 0; i < diff ; i++) {
				buffer.append((char) 0);
			}
			return buffer.toString().getBytes(StandardCharsets.ISO_8859_1);
		}
		
	}

	/**
	 * Joins the lines with CR LF and no trailing break, which translateStr splits back into the
	 * same lines; an empty array gives zero bytes.
	 */
	protected byte[] getBytes4Text(String[] text) {
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < text.length; i++) {
			if (i == 0) { 
				buffer.append(text[i]);
			} else {
				buffer.append("\r\n"); // Ordentliche Neue Zeile
				buffer.append(text[i]);
			}
		}
		return buffer.toString().getBytes(StandardCharsets.ISO_8859_1);
	} 

	public IWatchDog getWatchDog() {
		return watchDog;
	}

	public void setWatchDog(IWatchDog watchDog, IOverlayLayer layer) {
		this.watchDog = watchDog;
		this.layer = layer;
	}
	/**
	 * Consults the layer only when up2Date is true and a layer is set; since the setInternal
	 * methods clear up2Date, a newly built or parsed overlay skips the check until
	 * setUp2Date(true) is called.
	 */
	protected void canEditAnnotations() throws BLSecurityException {
		if (this.up2Date && this.layer != null) { // Sonst Erzeugung 
			layer.canEditAnnotations(null);
		} 

	}
}
