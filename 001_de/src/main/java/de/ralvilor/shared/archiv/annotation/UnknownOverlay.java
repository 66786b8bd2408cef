/*
 * Keeps an overlay of an unrecognized type as a copy of its raw bytes, always valid, so that the
 * layer can write it back unchanged.
 */
package de.ralvilor.shared.archiv.annotation;

import com.sytavia.blueline.IUnknownOverlay;

public class UnknownOverlay extends AbstractOverlay implements IUnknownOverlay {

    private byte[] data;

	public UnknownOverlay(byte[] data, int pos, int len) {
		this.data = new byte[len];
		System.arraycopy(data, pos, this.data, 0, len);
	}

	public boolean isValid() {
		return true;
	}

	public int getObjectType() {
		return -1;
	}
	
    /**
     * @see de.ralvilor.shared.archiv.annotation.AbstractOverlay#getRawData()
     */
    public byte[] getRawData() {
        return data;
    }

}
