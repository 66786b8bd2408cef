package de.ralvilor.shared.archiv.fde;

import de.ralvilor.bluelineimpl.interfaces.IDescriptorValueTransformator;
import de.ralvilor.bluelineimpl.interfaces.IInternalFaksimFDE;
import de.ralvilor.shared.archiv.util.Tools;

import java.io.ByteArrayOutputStream;

/**
 * FDE of a faksim part (an image page): 01 00, the image size as 4 bytes low byte first, then
 * the raw data of the FDE, which is kept as it came.
 */
public class FaksimFDE extends FDE implements IInternalFaksimFDE {

	private int imageSize;

	private byte[] rawData = new byte[0];

	public FaksimFDE() {
	}

	/**
	 * An FDE shorter than 6 bytes leaves the image size 0.
	 */
	public FaksimFDE(byte[] fde, IDescriptorValueTransformator transformator) {
		if (fde.length >= 6) {
			imageSize = (int) Tools.bytesToLongIF(fde, 2);
			rawData = new byte[fde.length - 6];
			System.arraycopy(fde, 6, rawData, 0, rawData.length);
		}
	}

	public int getFDEType() {
		return 1;
	}

	public byte[] getRawFDE(IDescriptorValueTransformator transformator) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0x01);
		out.write(0x00);
		out.write(Tools.getBytes4LongIF(imageSize, new byte[4], 0), 0, 4);
		out.write(rawData, 0, rawData.length);
		return out.toByteArray();
	}

	public void setImageSize(int imageSize) {
		this.imageSize = imageSize;
	}

	public void setRawData(byte[] rawData) {
		this.rawData = rawData;
	}
}
