package de.ralvilor.shared.archiv.fde;

import com.sytavia.blueline.FormatException;
import com.sytavia.blueline.IFDE;

import de.ralvilor.bluelineimpl.interfaces.IDescriptorValueTransformator;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;

/**
 * Format description (FDE) of a document part, as the archive sends it after the document
 * description. The first two bytes give the kind: 01 00 faksim, "01" ascii, "05" formatted
 * text, 03 00 file, 04 00 overlay layer; an empty FDE has no bytes at all.<BR>
 * Type numbers (getFDEType): -1 unknown, 1 faksim, 2 ascii, 3 file, 4 overlay layer, 5 empty,
 * 6 formatted text.<BR>
 * Text fields are written as one length byte followed by the text in the archive character set,
 * the same form the descriptors use.
 */
public abstract class FDE implements IFDE, Serializable {

	/**
	 * @return the type number of this FDE
	 */
	public abstract int getFDEType();

	/**
	 * @param transformator character set transformator for the text fields, may be null
	 * @return the FDE as it is sent to the archive
	 */
	public abstract byte[] getRawFDE(IDescriptorValueTransformator transformator) throws FormatException;

	/**
	 * Writes one text field: the length byte, then the text. A null text is written as length 0.
	 * More than 255 bytes do not fit the length byte, so the text is cut there.
	 */
	protected static void writeText(ByteArrayOutputStream out, String text,
			IDescriptorValueTransformator transformator) throws FormatException {
		byte[] buffer;
		if (text == null)
			buffer = new byte[0];
		else if (transformator != null)
			buffer = transformator.getArchiveByteRepresentation(text);
		else
			buffer = text.getBytes();
		int len = Math.min(buffer.length, 255);
		out.write(len);
		out.write(buffer, 0, len);
	}

	/**
	 * Reads the text field at pos. A field of length 0 or beyond the end of the FDE gives null.
	 */
	protected static String readText(byte[] fde, int pos, IDescriptorValueTransformator transformator)
			throws FormatException {
		if (pos >= fde.length)
			return null;
		int len = Math.min(fde[pos] & 0xff, fde.length - pos - 1);
		if (len == 0)
			return null;
		byte[] buffer = new byte[len];
		System.arraycopy(fde, pos + 1, buffer, 0, len);
		if (transformator != null)
			return transformator.getArchiveStringRepresentation(buffer);
		else
			return new String(buffer);
	}

	/**
	 * @return the position behind the text field at pos
	 */
	protected static int skipText(byte[] fde, int pos) {
		if (pos >= fde.length)
			return pos;
		return pos + 1 + (fde[pos] & 0xff);
	}
}
