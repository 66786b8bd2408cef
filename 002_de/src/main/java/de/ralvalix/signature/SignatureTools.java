/*
 * Reads signer details out of CMS (PKCS#7) signature data and computes digests over streams, with
 * the BouncyCastle provider registered when the class loads. getSignerInformations parses the
 * signature, matches each signer to its certificate in the embedded store and fills a SignerInfo
 * with issuer CN, hex serial number, subject, digest and signature algorithm OIDs, RSA key length
 * and validity dates. The fullDate flag set at construction decides whether those dates keep their
 * time or are cut to midnight. Static helpers read a file into bytes and extract the signing time
 * attribute.
 */
package de.ralvalix.signature;

import com.sytavia.blueline.signature.ISignatureTools;
import com.sytavia.blueline.signature.ISignerInformation;
import com.sytavia.blueline.signature.exceptions.SignatureException;

import de.ralvalix.tools.BluelineUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.bouncycastle.asn1.ASN1UTCTime;
import org.bouncycastle.asn1.DERUTCTime;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.x500.style.X500NameTokenizer;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.jcajce.provider.asymmetric.x509.CertificateFactory;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.Store;

/**
 * SignatureTools for BouncyCastle
 */
public class SignatureTools implements ISignatureTools {

  public static final String DIGEST_PROVIDER = "SUN";

  static {
    // Registers the BouncyCastle provider once, when the class loads. SHA1 digests still request
    // DIGEST_PROVIDER by name.
    Security.addProvider(new BouncyCastleProvider());
  }

  private static final Log log = BluelineUtils.getLog(SignatureTools.class);
	/**
	 * False by default, so the validity dates in signer information are cut to the start of their
	 * day.
	 */
	private boolean fullDate = false;

  public SignatureTools() {
    super();
  }
  
  public SignatureTools(boolean fullDate) {
    super();
    this.fullDate = fullDate;
  }
  
  /**
   * Formats the date as yyyyMMdd and parses it back, which drops the time of day and yields
   * midnight of that day in the JVM default time zone; 17:42:10 becomes 00:00:00 of the same day.
   */
  private Date normalizeDate(Date date) {
  	if (fullDate) return date;
  	
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		try {
			date = sdf.parse(sdf.format(date));
		} catch (ParseException e) {
		}
  	return date;
  }


	public static final String HASH_ALGO_STR_SHA1 = "SHA1";
	public static final String HASH_ALGO_STR_RIPEMD160 = "RIPEMD160";
	
  /**
   * Getinformations about the signers of signature sigdata.
   */
  @Override
  public ISignerInformation[] getSignerInformations(byte[] sigdata) {
    // Gets one entry per signer whose certificate is found; a signer with no matching certificate
    // is left out, so the result can be shorter than the signer count, or empty.
    final ArrayList<SignerInfo> v = new ArrayList<SignerInfo>();

    try {

      // Creates the SignedData-Object
      final CMSSignedData cmssigned = new CMSSignedData(new ByteArrayInputStream(sigdata));

      // Get SignerInfos from the CMSSignedData object
      final SignerInformationStore sinfos = cmssigned.getSignerInfos();
      final Store<X509CertificateHolder> cs = cmssigned.getCertificates();

      final Collection<SignerInformation> c = sinfos.getSigners();
      final Iterator<SignerInformation> it = c.iterator();

      // Generate SignerInfos for each signature
      while (it.hasNext()) {

        final SignerInformation signer = it.next();
        // Matches certificates in the embedded store by the signer's id; only the first match is
        // used.
        final Collection<X509CertificateHolder> ccollect = cs.getMatches(signer.getSID());

        final Iterator<X509CertificateHolder> certit = ccollect.iterator();
        if (certit.hasNext()) {
        	final SignerInfo sinfo = new SignerInfo();

          final X509CertificateHolder cert = certit.next();          
          // ISSUER
          String issuerName = cert.getIssuer().toString();
          // Keeps the value of the last CN= token, or the whole issuer DN string if there is none;
          // for example CN=Sub CA,O=Org,C=DE gives Sub CA.
          final X500NameTokenizer issuerTokens = new X500NameTokenizer(issuerName);
          while (issuerTokens.hasMoreTokens()) {
            final String token = issuerTokens.nextToken();            
            if (token != null && token.startsWith("CN=")) {
              issuerName = token.substring(3);
            }
          }
          sinfo.setIssuer(issuerName);
         
          // SERIALNUMBER
          BigInteger serialNumber = cert.getSerialNumber();
          // Reads a negative serial as a 128-bit two's complement value: flipping the low 128 bits
          // of the magnitude and adding one gives 2^128 minus it, so -1 becomes 32 hex F digits.
          if (serialNumber.compareTo(BigInteger.ZERO) < 0) {
            BigInteger x = new BigInteger("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF", 16);
            serialNumber = serialNumber.abs().xor(x);
            serialNumber = serialNumber.add(BigInteger.ONE);
          }
          final String sernum = serialNumber.toString(16).toUpperCase();
          sinfo.setSerialNumber(sernum);
          
          // SUBJECT
          final String subjectDN = cert.getSubject().toString();
          sinfo.setSubjectDN(subjectDN);
          final String subjectCN = getSubjectCN(cert.getSubject().toString());

          // HASHALGORITHM
          sinfo.setHashAlgorithm(signer.getDigestAlgOID());

          // SIGALGORITHM
          sinfo.setSignatureAlgorithm(cert.getSignatureAlgorithm().getAlgorithm().getId());

          // SIGALGORITHMINFO
          try
          {
            // Re-parses the certificate's encoding as a JCA X509Certificate to reach the public
            // key; only RSA keys set the algorithm info, and a failure here is logged while the
            // signer is still added.
            CertificateFactory certFactory = new CertificateFactory();
            InputStream in = new ByteArrayInputStream(cert.getEncoded());
            X509Certificate x509cert = (X509Certificate) certFactory.engineGenerateCertificate(in);
            PublicKey pk = x509cert.getPublicKey();
            if(pk instanceof RSAPublicKey)
            {
              RSAPublicKey key = (RSAPublicKey)pk;
              BigInteger val = key.getModulus();
              // Bit length from the count of hex digits, so it rounds up to a multiple of four: a
              // 2048-bit modulus has 512 digits and gives 2048, and a 2047-bit one gives 2048 too.
              int length = val.toString(16).length() * 4;
              sinfo.setSignatureAlgorithmInfo(String.valueOf(length));
            }

          }catch(Exception t)
          {
            log.error("Cannot identify signture algorithm info due to", t);
          }

          // With no CN in the subject, the full subject DN is reported as the CN.
          if (subjectCN != null)
            sinfo.setSubjectCN(subjectCN);
          else
            sinfo.setSubjectCN(subjectDN);

          // ValidFrom / ValidTo
          sinfo.setValidFrom(normalizeDate(cert.getNotBefore()));
          sinfo.setValidTo(normalizeDate(cert.getNotAfter()));

          v.add(sinfo);
        }
      }

    } catch (final Exception e) {
      // Any failure, including unparsable or null sigdata, is wrapped in SignatureException and no
      // partial result is returned.
      throw new SignatureException(e);
    }

    final ISignerInformation[] result = new ISignerInformation[v.size()];
    v.toArray(result);
    return result;

  }

  /**
   * Computes the digest of the filestreams using hashAlgo.
   */
  @Override
  public byte[] computeDigest(InputStream[] data, int hashAlgo) {

    // Code 0 selects SHA1 from the SUN provider and 1 selects RIPEMD160 from BouncyCastle; any
    // other value throws before a stream is read.
    String hashAlgoStr;
    String provider = DIGEST_PROVIDER;
    switch (hashAlgo) {
    case 0:
      hashAlgoStr = HASH_ALGO_STR_SHA1;
      break;
    case 1:
      hashAlgoStr = HASH_ALGO_STR_RIPEMD160;
      provider = BouncyCastleProvider.PROVIDER_NAME;
      break;
    default:
      throw new SignatureException("Unknown HashAlgo:" + hashAlgo);
    }

    MessageDigest md = null;
    try {
      md = MessageDigest.getInstance(hashAlgoStr, provider);

      // Hashes the streams in array order into one digest; each is read to its end but not closed,
      // so the caller keeps ownership, and an empty array yields the digest of empty input.
      for (int i = 0; i < data.length; i++) {
        final InputStream inputStream = data[i];
        final byte[] buffer = new byte[1024];
        int length;
        while ((length = inputStream.read(buffer)) != -1) {
          md.update(buffer, 0, length);
        }
      }

    } catch (final Exception e) {
      throw new SignatureException(e);
    }
    return md.digest();
  }

  /**
   * Returns the text after the first CN= up to the next comma or the end, so CN=Server,O=Org gives
   * Server; null or a DN without CN= gives null.
   */
  public String getSubjectCN(String subDN) {
    String result = null;
    if (subDN != null && subDN.indexOf("CN=") > -1) {
      result = subDN.substring(subDN.indexOf("CN=") + 3);
      if (result.indexOf(',') > -1)
        result = result.substring(0, result.indexOf(','));
    }
    return result;
  }

  /**
   * Reads the whole file into memory in 1 KB chunks; try-with-resources closes both streams even
   * if reading throws.
   */
  public static byte[] file2byte(final File f) throws IOException {
    try (
      FileInputStream fileStream = new FileInputStream(f);
      BufferedInputStream in = new BufferedInputStream(fileStream);
        ) {
      final ByteArrayOutputStream out = new ByteArrayOutputStream();
      final byte[] buffer = new byte[1024];
      int len = 0;
      while ((len = in.read(buffer)) != -1) {
        out.write(buffer, 0, len);
      }
      out.close();
      in.close();
      return out.toByteArray();
    }
  }

  /**
   * Returns the signing time from the signed attributes, or null if none is found; when several
   * signers or values carry one, the last UTCTime read wins.
   */
  public static Date getCreationDateFromSignature(byte[] signature) {

    Date creationDate = null;
    try {
      final CMSSignedData cmsSignedData = new CMSSignedData(signature);
      final SignerInformationStore sis = cmsSignedData.getSignerInfos();
      if (sis == null) {
        return null;
      }
      final Collection<SignerInformation> signers = sis.getSigners();
      if (signers == null) {
        return null;
      }

      for (final SignerInformation signerInformation : signers) {
        final AttributeTable signedAttr = signerInformation.getSignedAttributes();
        final Attribute signingTime = signedAttr.get(CMSAttributes.signingTime);

        if (signingTime != null) {
          final Enumeration<?> en = signingTime.getAttrValues().getObjects();
          while (en.hasMoreElements()) {
            final Object obj = en.nextElement();
            if (obj instanceof ASN1UTCTime) {
              final ASN1UTCTime asn1Time = (ASN1UTCTime) obj;
              creationDate = asn1Time.getDate();
            }
            else if (obj instanceof DERUTCTime) {
              final DERUTCTime derTime = (DERUTCTime) obj;
              creationDate = derTime.getDate();
            }
          }
        }

      }

    } catch (CMSException | ParseException | RuntimeException e) {
      // A parse failure, or a signer without signed attributes, whose null table throws
      // NullPointerException, ends the search, and the date found so far, possibly null, is still
      // returned.
      log.info("Reading creationTime from signature failed", e);
    }
    return creationDate;
  }
}
