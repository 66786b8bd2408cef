package com.sytavia.blueline.signature;

import com.sytavia.blueline.signature.exceptions.SignatureException;

import java.io.InputStream;

/**
 * Reads signer information from signature data and computes digests.
 */
public interface ISignatureTools {

	public ISignerInformation[] getSignerInformations(byte[] sigdata) throws SignatureException;

	public byte[] computeDigest(InputStream[] data, int hashAlgo) throws SignatureException;
}
