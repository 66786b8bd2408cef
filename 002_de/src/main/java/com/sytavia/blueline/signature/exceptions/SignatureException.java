package com.sytavia.blueline.signature.exceptions;

import com.sytavia.blueline.BlueLineException;

/**
 * Signature data could not be read or a digest could not be computed.
 */
public class SignatureException extends BlueLineException {

	public SignatureException(String msg) {
		super(msg);
	}

	public SignatureException(Exception e) {
		super(e);
	}
}
