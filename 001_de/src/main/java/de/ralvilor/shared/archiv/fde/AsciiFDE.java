package de.ralvilor.shared.archiv.fde;

import com.sytavia.blueline.FormatException;
import com.sytavia.blueline.IAsciiFDE;

import de.ralvilor.bluelineimpl.interfaces.IDescriptorValueTransformator;

import java.io.ByteArrayOutputStream;

/**
 * FDE of an ascii part: "01", then the formular id, the compression type and the character set,
 * each as a text field (length byte and text).
 */
public class AsciiFDE extends FDE implements IAsciiFDE {

	private String formularID;

	private String compressionType;

	private String characterSet;

	public AsciiFDE() {
	}

	/**
	 * Fields missing at the end of the FDE stay null.
	 */
	public AsciiFDE(byte[] fde, IDescriptorValueTransformator transformator) throws FormatException {
		int pos = 2;
		formularID = readText(fde, pos, transformator);
		pos = skipText(fde, pos);
		compressionType = readText(fde, pos, transformator);
		pos = skipText(fde, pos);
		characterSet = readText(fde, pos, transformator);
	}

	public int getFDEType() {
		return 2;
	}

	public byte[] getRawFDE(IDescriptorValueTransformator transformator) throws FormatException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0x30);
		out.write(0x31);
		writeText(out, formularID, transformator);
		writeText(out, compressionType, transformator);
		writeText(out, characterSet, transformator);
		return out.toByteArray();
	}

	public String getFormularID() {
		return formularID;
	}

	public void setFormularID(String formularID) {
		this.formularID = formularID;
	}

	public String getCompressionType() {
		return compressionType;
	}

	public String getCharacterSet() {
		return characterSet;
	}
}
