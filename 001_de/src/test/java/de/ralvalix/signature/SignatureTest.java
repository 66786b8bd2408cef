/*
 * Tests signature handling on the shared WithSession server. A CMS signature made by sign is read
 * by the default signature manager, and the fields it yields are checked again after a document
 * carrying the signature is archived and reloaded. The tests also check that a class named in the
 * settings replaces the manager, that signatures without signer data are refused, and the digest
 * the signature tool computes.
 */
package de.ralvalix.signature;

import static org.junit.Assert.*;

import com.sytavia.blueline.IDescriptor;
import com.sytavia.blueline.ISerClassFactory;
import com.sytavia.blueline.signature.ISignature;
import com.sytavia.blueline.signature.ISignatureManager;
import com.sytavia.blueline.signature.ISignerInformation;
import com.sytavia.blueline.signature.exceptions.SignatureException;

import de.ralvilor.bluelineimpl.Document;
import de.ralvilor.bluelineimpl.DocumentServer;
import de.ralvilor.bluelineimpl.RALVILORClassFactory;
import de.ralvilor.bluelineimpl.Representation;
import de.ralvilor.bluelineimpl.WithSession;
import de.ralvilor.shared.archiv.signatures.Signature;
import de.ralvilor.shared.properties.ItaProperties;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.junit.Test;

/**
 * The signature manager, signer information of a CMS signature and signatures stored with
 * a document.
 */
public class SignatureTest extends WithSession {

  /**
   * Fixed validity bounds of the test certificate; the tests compare them only as yyyyMMdd days.
   */
  private static final Date FROM = new Date(1700000000000L);

  private static final Date TO = new Date(1800000000000L);

  /** A signature manager configured by class name ([Signature] SignatureManager). */
  public static class Configured extends SignatureManager {
  }

  /** A detached CMS signature of data by a self-signed 2048-bit RSA certificate. */
  static byte[] sign(byte[] data, boolean withCertificate) throws Exception {
    KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
    gen.initialize(2048);
    KeyPair keys = gen.generateKeyPair();
    X500Name name = new X500Name("CN=Signer One,O=Test");
    // The same signer signs both the certificate and the CMS data, so the certificate is
    // self-signed even though its issuer name "Test CA" differs from its subject.
    ContentSigner signer = new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate());
    X509CertificateHolder cert = new JcaX509v3CertificateBuilder(new X500Name("CN=Test CA,O=Test"),
        BigInteger.valueOf(0x1A2B), FROM, TO, name, keys.getPublic()).build(signer);
    CMSSignedDataGenerator cms = new CMSSignedDataGenerator();
    cms.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
        .build(signer, cert));
    // Without the certificate in the store, the signature carries no signer certificate; the
    // refusal test builds its rejected case this way.
    if (withCertificate) {
      cms.addCertificates(new JcaCertStore(Collections.singletonList(cert)));
    }
    // The false argument makes the signature detached: it holds only the signature, not the data.
    return cms.generate(new CMSProcessableByteArray(data), false).getEncoded();
  }

  @Test
  public void signerInformationComesBackWithTheDocument() throws Exception {
    ISignatureManager manager = server.getSignatureManager();
    // With no setting for it, the server uses SignatureManager itself.
    assertEquals(SignatureManager.class, manager.getClass());
    byte[] signature = sign("page 0".getBytes(), true);
    ISignerInformation info = manager.getSignatureTool().getSignerInformations(signature)[0];
    SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
    assertEquals("Test CA", info.getIssuer());
    // The serial comes back as upper-case hex with no prefix, the algorithms come back as dotted
    // OIDs, and the algorithm info is the 2048-bit key size.
    assertEquals("1A2B", info.getSerialNumber());
    assertEquals("Signer One", info.getSubjectCN());
    assertEquals("2.16.840.1.101.3.4.2.1", info.getHashAlgorithm());
    assertEquals("1.2.840.113549.1.1.11", info.getSignatureAlgorithm());
    assertEquals("2048", info.getSignatureAlgorithmInfo());
    assertEquals(day.format(FROM), day.format(info.getValidFrom()));
    assertEquals(day.format(TO), day.format(info.getValidTo()));

    ISerClassFactory factory = new RALVILORClassFactory();
    Document doc = (Document) document(server, session, "SignatureTest", 0);
    doc.addPartDocument(factory.getDocumentPartInstance(factory.getFDEInstance(2), "page 0".getBytes()), 0);
    Date signDate = new Date();
    ((Representation) doc.getRepresentation(0)).addSignature(server.getSignatureInstance(0, 1, signature, signDate));
    server.archiveDocument(doc, session);

    // Reloading by id reads the signature from the archive, not from the in-memory document.
    Document back = (Document) server.getDocument4ID(doc.getDocumentID(), session);
    ISignature[] sigs = ((Representation) back.getRepresentation(0)).getSignatures();
    assertEquals(1, sigs.length);
    assertEquals("Signer One", sigs[0].getSubjectName());
    assertEquals("Test CA", sigs[0].getIssuerName());
    assertEquals("1A2B", sigs[0].getSerialNumber());
    assertEquals("2.16.840.1.101.3.4.2.1", sigs[0].getHashAlgorithm());
    assertEquals("1.2.840.113549.1.1.11", sigs[0].getSignatureAlgorithm());
    assertEquals("2048", sigs[0].getSignatureAlgorithmInfo());
    assertEquals(day.format(TO), day.format(sigs[0].getCertificationValidTo()));
    // The creation date is the signDate passed in when the signature instance was built.
    assertEquals(day.format(signDate), day.format(sigs[0].getCreationDate()));
    // The raw CMS bytes come back unchanged.
    assertArrayEquals(signature, ((Signature) sigs[0]).getSignature());

    ItaProperties props = standIns.settings();
    props.setProperty("Signature", "SignatureManager", Configured.class.getName());
    DocumentServer configured = (DocumentServer) factory.getDocumentServerInstance(props);
    assertEquals(Configured.class, configured.getSignatureManager().getClass());
  }

  @Test
  public void signaturesWithoutSignerInformationAreRefused() throws Exception {
    ISerClassFactory factory = new RALVILORClassFactory();
    // Bytes that are no CMS at all, and a valid CMS signature without its certificate: each must
    // throw SignatureException, and reaching fail() means one of them was accepted.
    byte[][] refused = {"no signature".getBytes(), sign("page 0".getBytes(), false)};
    for (byte[] signature : refused) {
      try {
        factory.getSignatureInstance(new SignatureTools(), 0, 1, signature, new Date());
        fail();
      } catch (SignatureException e) {
      }
    }
  }

  @Test
  public void ripemd160Digest() throws Exception {
    byte[] d = server.getSignatureManager().getSignatureTool().computeDigest(
        new InputStream[] {new ByteArrayInputStream("abc".getBytes("US-ASCII"))}, 1);
    // The 20-byte digest is shown as a positive number padded by %040x to 40 hex digits, so
    // leading zero bytes would not be lost.
    assertEquals("8eb208f7e05d987a9b044a8e98c6b087f15a0bfc", String.format("%040x", new BigInteger(1, d)));
  }
}
