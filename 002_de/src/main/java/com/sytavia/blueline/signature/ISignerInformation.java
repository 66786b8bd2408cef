/*
 * Read-only certificate view of one signer; the issuer, serial, subject CN and algorithms are
 * strings, while the validity bounds are Dates.
 */
package com.sytavia.blueline.signature;

import java.util.Date;

/**
 * Certificate details of one signer of signature data.
 */
public interface ISignerInformation {

	public String getIssuer();

	public String getSerialNumber();

	public String getSubjectCN();

	public String getHashAlgorithm();

	public String getSignatureAlgorithm();

	public String getSignatureAlgorithmInfo();

	public Date getValidFrom();

	public Date getValidTo();
}
