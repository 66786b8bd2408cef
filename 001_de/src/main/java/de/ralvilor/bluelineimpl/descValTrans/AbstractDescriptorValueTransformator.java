package de.ralvilor.bluelineimpl.descValTrans;

import com.sytavia.blueline.BlueLineException;
import com.sytavia.blueline.FormatException;

import de.ralvilor.bluelineimpl.interfaces.IDescriptorValueTransformator;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;

/**
 * Common part of the transformators: text is converted with one single byte code page, the same
 * for the archive and for Seratio.<BR>
 * The plain byte conversions write '?' for a character the code page does not have; the "Valid"
 * conversions reject such a text with a FormatException.<BR>
 * The deprecated byte methods take the client side bytes as ISO-8859-1 (one byte a character).
 */
public abstract class AbstractDescriptorValueTransformator implements IDescriptorValueTransformator {

	private static final String CLIENT_CODEPAGE = "ISO-8859-1";

	protected String serverKey;

	/**
	 * Name of the character set as the archive server knows it, e.g. "OEM850".
	 */
	private String charSet;

	/**
	 * Name of the Java code page, e.g. "Cp850".
	 */
	private String codePage;

	protected AbstractDescriptorValueTransformator(String serverKey, String charSet, String codePage) {
		this.serverKey = serverKey;
		this.charSet = charSet;
		this.codePage = codePage;
	}

	public String getArchiveStringRepresentation(byte[] textBytes) throws FormatException {
		return new String(textBytes, Charset.forName(codePage));
	}

	public String getSeratioStringRepresentation(byte[] value) throws FormatException {
		return new String(value, Charset.forName(codePage));
	}

	public byte[] getArchiveByteRepresentation(String textBytes) throws FormatException {
		return textBytes.getBytes(Charset.forName(codePage));
	}

	public byte[] getSeratioByteRepresentation(String value) throws FormatException {
		return value.getBytes(Charset.forName(codePage));
	}

	public byte[] getValidArchiveByteRepresentation(String value) throws FormatException {
		return getValidBytes(value);
	}

	public byte[] getValidSeratioByteRepresentation(String value) throws FormatException {
		return getValidBytes(value);
	}

	/**
	 * Converts without replacement: a character the code page does not have gives a
	 * FormatException.
	 */
	private byte[] getValidBytes(String value) throws FormatException {
		try {
			ByteBuffer buffer = Charset.forName(codePage).newEncoder()
					.onMalformedInput(CodingErrorAction.REPORT)
					.onUnmappableCharacter(CodingErrorAction.REPORT)
					.encode(CharBuffer.wrap(value));
			byte[] bytes = new byte[buffer.remaining()];
			buffer.get(bytes);
			return bytes;
		} catch (CharacterCodingException e) {
			throw new FormatException("Value can't be converted to " + charSet + ": " + value);
		}
	}

	/**
	 * @deprecated not ready for internal characters
	 */
	@Deprecated
	public byte[] to(byte[] arg0) {
		return new String(arg0, Charset.forName(CLIENT_CODEPAGE)).getBytes(Charset.forName(codePage));
	}

	/**
	 * @deprecated not ready for internal characters
	 */
	@Deprecated
	public byte[] from(byte[] arg0) {
		return new String(arg0, Charset.forName(codePage)).getBytes(Charset.forName(CLIENT_CODEPAGE));
	}

	/**
	 * Converts arg2 bytes from arg1 on in place.
	 * 
	 * @deprecated not ready for internal characters
	 */
	@Deprecated
	public void modifyTo(byte[] arg0, int arg1, int arg2) {
		byte[] part = new byte[arg2];
		System.arraycopy(arg0, arg1, part, 0, arg2);
		System.arraycopy(to(part), 0, arg0, arg1, arg2);
	}

	/**
	 * Converts arg2 bytes from arg1 on in place.
	 * 
	 * @deprecated not ready for internal characters
	 */
	@Deprecated
	public void modifyFrom(byte[] arg0, int arg1, int arg2) {
		byte[] part = new byte[arg2];
		System.arraycopy(arg0, arg1, part, 0, arg2);
		System.arraycopy(from(part), 0, arg0, arg1, arg2);
	}

	public String getCharSet() {
		return charSet;
	}

	/**
	 * The code page must be available in this Java runtime.
	 */
	public void checkCharacterSets() throws BlueLineException {
		if (!Charset.isSupported(codePage))
			throw new BlueLineException("Character set " + codePage + " (" + charSet + ") is not supported");
	}
}
