/*
 * Get/set pairs carry one signature's creation date and its signer's certificate data: subject,
 * serial number, issuer, validity window, and the hash and signature algorithms. The raw signature
 * bytes can only be set here, and that setter is the only method that declares
 * BLSecurityException.
 */
package com.sytavia.blueline.signature;

import com.sytavia.blueline.security.BLSecurityException;

import java.util.Date;

/**
 * A signature stored with a document, with the details of the signer's certificate.
 */
public interface ISignature {

	public void setSignature(byte[] signature) throws BLSecurityException;

	public Date getCreationDate();

	public void setCreationDate(Date creationDate);

	public String getSubjectName();

	public void setSubjectName(String subjectName);

	public String getSerialNumber();

	public void setSerialNumber(String serialNumber);

	public String getIssuerName();

	public void setIssuerName(String issuerName);

	public Date getCertificationValidFrom();

	public void setCertificationValidFrom(Date certificationValidFrom);

	public Date getCertificationValidTo();

	public void setCertificationValidTo(Date certificationValidTo);

	public String getHashAlgorithm();

	public void setHashAlgorithm(String hashAlgorithm);

	public String getSignatureAlgorithm();

	public void setSignatureAlgorithm(String signatureAlgorithm);

	/**
	 * Extra algorithm detail is kept as a free string beside the algorithm name.
	 */
	public String getSignatureAlgorithmInfo();

	public void setSignatureAlgorithmInfo(String signatureAlgorithmInfo);
}
