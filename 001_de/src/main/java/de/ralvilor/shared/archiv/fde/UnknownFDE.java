package de.ralvilor.shared.archiv.fde;

import de.ralvilor.bluelineimpl.interfaces.IDescriptorValueTransformator;

/**
 * FDE of a kind this client does not know. The bytes are kept as they came and are sent back
 * unchanged.
 */
public class UnknownFDE extends FDE {

	private byte[] rawFDE;

	public UnknownFDE(byte[] fde, IDescriptorValueTransformator transformator) {
		rawFDE = fde;
	}

	public int getFDEType() {
		return -1;
	}

	public byte[] getRawFDE(IDescriptorValueTransformator transformator) {
		return rawFDE;
	}
}
