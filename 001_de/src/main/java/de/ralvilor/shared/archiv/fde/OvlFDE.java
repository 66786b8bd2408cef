package de.ralvilor.shared.archiv.fde;

import de.ralvilor.bluelineimpl.interfaces.IDescriptorValueTransformator;

/**
 * FDE of an overlay layer: only the type, 04 00.
 */
public class OvlFDE extends FDE {

	public OvlFDE() {
	}

	public int getFDEType() {
		return 4;
	}

	public byte[] getRawFDE(IDescriptorValueTransformator transformator) {
		return new byte[] { 0x04, 0x00 };
	}
}
