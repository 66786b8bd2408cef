/*
 * Adds an RGB color to an overlay, set either through the edit-checked public setter or the
 * internal path used while parsing; both mark the overlay as changed.
 */
package de.ralvilor.shared.archiv.annotation;

import com.sytavia.blueline.security.BLSecurityException;

import de.ralvilor.shared.archiv.util.Tools;

import java.awt.Color;

public abstract class AbstractColorOverlay extends AbstractOverlay {
	
	private Color color;
	
	protected void setInternalColor(Color color) {
		setUp2Date(false);
		this.color = color;
	}
	
	public void setColor(Color color) throws BLSecurityException {
		canEditAnnotations();
		setInternalColor(color);
	}
	
	/**
	 * Builds the color from the unsigned bytes at pos, pos+1 and pos+2, skips the fourth byte and
	 * returns pos+4 so the caller can read the next field.
	 */
	protected int readColor(byte[] buffer, int pos) {
		setInternalColor(new Color(Tools.oneByteToInt(buffer, pos),
					Tools.oneByteToInt(buffer, pos + 1),
					Tools.oneByteToInt(buffer, pos + 2))
			); // Red, Green. Blue , Null
		return pos + 4;
	}
	
	public Color getColor() {
		return color;
	}

	public byte[] getRawColor() {
		byte[] result = new byte[4];
		result[0] = (byte) color.getRed();
		result[1] = (byte) color.getGreen();
		result[2] = (byte) color.getBlue();

		result[3] = 0x00;
		return result;
		
	}
	
	
}
