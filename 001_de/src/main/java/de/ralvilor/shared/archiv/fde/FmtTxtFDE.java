package de.ralvilor.shared.archiv.fde;

import de.ralvilor.bluelineimpl.interfaces.IDescriptorValueTransformator;

/**
 * FDE of a formatted text part. It starts with "05"; the bytes read from the archive are kept
 * and sent back unchanged.
 */
public class FmtTxtFDE extends FDE {

	private byte[] rawFDE;

	public FmtTxtFDE() {
		rawFDE = new byte[] { 0x30, 0x35 };
	}

	public FmtTxtFDE(byte[] fde, IDescriptorValueTransformator transformator) {
		rawFDE = fde;
	}

	public int getFDEType() {
		return 6;
	}

	public byte[] getRawFDE(IDescriptorValueTransformator transformator) {
		return rawFDE;
	}
}
