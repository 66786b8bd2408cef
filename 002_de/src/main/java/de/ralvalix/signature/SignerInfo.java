/*
 * Mutable bean implementing ISignerInformation, filled one field at a time through its setters.
 * Every field starts null, and each getter returns the field exactly as last set, so a value that
 * was never set reads as null. No setter validates or converts its argument. Setters may be called
 * in any order or more than once, and the last call wins.
 */
package de.ralvalix.signature;

import com.sytavia.blueline.signature.ISignerInformation;

import java.util.Date;

/**
 * Certificate details of one signer, filled by SignatureTools.getSignerInformations.
 */
public class SignerInfo implements ISignerInformation {

  private String issuer = null;
  private String serialNumber = null;
  private String subjectDN = null;
  private String subjectCN = null;
  private String hashAlgorithm = null;
  private String signatureAlgorithm = null;
  private String signatureAlgorithmInfo = null;
  /**
   * Dates are held by reference, so a caller that later changes the Date it passed in also changes
   * what getValidFrom or getValidTo returns.
   */
  private Date validFrom = null;
  private Date validTo = null;

  public SignerInfo() {
    super();
  }

  @Override
  public String getIssuer() {
    return issuer;
  }

  public void setIssuer(String issuer) {
    this.issuer = issuer;
  }

  @Override
  public String getSerialNumber() {
    return serialNumber;
  }

  public void setSerialNumber(String serialNumber) {
    this.serialNumber = serialNumber;
  }

  /**
   * Independent of subjectCN: neither setSubjectDN nor setSubjectCN touches the other field.
   */
  public void setSubjectDN(String subjectDN) {
    this.subjectDN = subjectDN;
  }

  @Override
  public String getSubjectCN() {
    return subjectCN;
  }

  public void setSubjectCN(String subjectCN) {
    this.subjectCN = subjectCN;
  }

  @Override
  public String getHashAlgorithm() {
    return hashAlgorithm;
  }

  public void setHashAlgorithm(String hashAlgorithm) {
    this.hashAlgorithm = hashAlgorithm;
  }

  @Override
  public String getSignatureAlgorithm() {
    return signatureAlgorithm;
  }

  public void setSignatureAlgorithm(String signatureAlgorithm) {
    this.signatureAlgorithm = signatureAlgorithm;
  }

  @Override
  public String getSignatureAlgorithmInfo() {
    return signatureAlgorithmInfo;
  }

  public void setSignatureAlgorithmInfo(String signatureAlgorithmInfo) {
    this.signatureAlgorithmInfo = signatureAlgorithmInfo;
  }

  @Override
  public Date getValidFrom() {
    return validFrom;
  }

  public void setValidFrom(Date validFrom) {
    this.validFrom = validFrom;
  }

  @Override
  public Date getValidTo() {
    return validTo;
  }

  public void setValidTo(Date validTo) {
    this.validTo = validTo;
  }
}
