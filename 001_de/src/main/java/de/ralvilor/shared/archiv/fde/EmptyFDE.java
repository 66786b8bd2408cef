package de.ralvilor.shared.archiv.fde;

import de.ralvilor.bluelineimpl.interfaces.IDescriptorValueTransformator;

/**
 * FDE of a part without data; it is sent with length 0.
 */
public class EmptyFDE extends FDE {

	public EmptyFDE() {
	}

	public int getFDEType() {
		return 5;
	}

	public byte[] getRawFDE(IDescriptorValueTransformator transformator) {
		return new byte[0];
	}
}
