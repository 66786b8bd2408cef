/*
 * Runs two command-line tools end to end against local servers started once for the class on ports
 * 2000 and 2005. A document with an image and a text part is archived, and FormGen must turn the
 * hit for its key into a two-page PDF. FormGen's error paths are driven by turning its exit into
 * an exception and capturing System.err. DemoSimpleUpload's document is searched for and read back
 * through a server connection. The temporary directory holds the form.ini given to every FormGen
 * call and, by default, its output.
 */
package de.ralvilor.shared.archiv;

import static org.junit.Assert.*;

import com.sytavia.blueline.IDocument;
import com.sytavia.blueline.ISerClassFactory;
import com.sytavia.blueline.ISession;
import com.sytavia.blueline.IValueDescriptor;

import de.ralvilor.bluelineimpl.DocumentServer;
import de.ralvilor.bluelineimpl.RALVILORClassFactory;
import de.ralvilor.bluelineimpl.StandIns;
import de.ralvilor.shared.archiv.demo.DemoSimpleUpload;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.security.Permission;
import java.util.Date;
import java.util.Iterator;

import javax.imageio.ImageIO;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * FormGen and DemoSimpleUpload from their main. Their DocumentServer takes the Seratio server at
 * its default port 2005 and the demo the archive at 2000, so the stand-ins listen there.
 */
public class ArchivToolsTest {

  private static StandIns standIns;

  private static File dir;

  @BeforeClass
  public static void start() throws Exception {
    // The two ports must be those the tools connect to by default; stop() in @AfterClass shuts the
    // servers down.
    standIns = new StandIns(2000, 2005);
    dir = Files.createTempDirectory("archivtools").toFile();
    // A minimal ini holding only a [Form] section, passed to every FormGen run with -f.
    Files.write(new File(dir, "form.ini").toPath(), "[Form]\n".getBytes());
  }

  @AfterClass
  public static void stop() {
    standIns.stop();
  }

  /**
   * Fixed arguments come first and the test's options after them, so calls differ only in their
   * -k, -a and -l values.
   */
  private static String[] formGen(String outDir, String... keys) {
    String[] args = {"-p", "INTUITIV", "-z", "2000010129991231", "-s", "localhost", "-t", "2000", "-o", outDir, "-f",
        new File(dir, "form.ini").getPath()};
    String[] all = new String[args.length + keys.length];
    System.arraycopy(args, 0, all, 0, args.length);
    System.arraycopy(keys, 0, all, args.length, keys.length);
    return all;
  }

  @Test
  public void formGenWritesImageAndTextPages() throws Exception {
    ISerClassFactory factory = new RALVILORClassFactory();
    DocumentServer server = new DocumentServer("localhost|localhost|2000|2005|SYSTEM");
    ISession session = server.createSession(server.login(server.getSystem("TEST"), "admin", "secret".toCharArray()));
    IDocument doc = factory.getDocumentInstance("INTUITIV", new Date(), "0000", "0001", session);
    IValueDescriptor key = factory.getValueDescriptorInstance(server.getDescriptorByName("Name", session)[0]);
    key.addValue("Form 1");
    doc.addDescriptor(key);
    File tiff = new File(dir, "page.tif");
    ImageIO.write(new BufferedImage(200, 100, BufferedImage.TYPE_BYTE_BINARY), "tiff", tiff);
    // Part 0 is a blank 200x100 one-bit TIFF and part 1 a text part; the PDF later has one page
    // for each, in this order.
    doc.addPartDocument(factory.getDocumentPartInstance(factory.getFDEInstance(1), tiff), 0);
    doc.addPartDocument(factory.getDocumentPartInstance(factory.getFDEInstance(2), "Text of the form".getBytes()), 0);
    server.archiveDocument(doc, session);
    server.logout(session);

    File out = Files.createTempDirectory(dir.toPath(), "out").toFile();
    // The key is quoted as one argument holding the value Form 1 that was set above.
    FormGen.main(formGen(out.getPath(), "-k", "\"K1000Form 1\""));
    File[] pdfs = out.listFiles();
    // The output directory is fresh, so exactly one file means one PDF for the single hit.
    assertEquals(1, pdfs.length);
    PDDocument pdf = Loader.loadPDF(pdfs[0]);
    try {
      assertEquals(2, pdf.getNumberOfPages());
      // The first page carries an XObject for the image and the second only text, so the whole
      // extracted text is the form text.
      assertTrue(pdf.getPage(0).getResources().getXObjectNames().iterator().hasNext());
      assertEquals("Text of the form", new PDFTextStripper().getText(pdf).trim());
    } finally {
      pdf.close();
    }
  }

  /** Runs FormGen, which ends the JVM on every error; gives its first line on System.err. */
  private static String formGenError(String... keys) {
    PrintStream err = System.err;
    ByteArrayOutputStream console = new ByteArrayOutputStream();
    System.setErr(new PrintStream(console));
    // The manager allows every permission but turns System.exit into a SecurityException carrying
    // the status, so the test survives FormGen's exit and can check that the status was -1.
    System.setSecurityManager(new SecurityManager() {
      public void checkPermission(Permission perm) {
      }

      public void checkExit(int status) {
        throw new SecurityException("exit " + status);
      }
    });
    try {
      FormGen.main(formGen(dir.getPath(), keys));
      fail("no exit");
    } catch (SecurityException e) {
      assertEquals("exit -1", e.getMessage());
    } finally {
      // These are restored in finally so a failed assertion still leaves later code with the
      // normal error stream and no manager.
      System.setSecurityManager(null);
      System.setErr(err);
    }
    String[] lines = console.toString().split("\n");
    int i = 0;
    // log4j warnings can precede the tool's output; they are skipped so the tool's own first
    // message is returned.
    while (lines[i].startsWith("log4j:")) {
      i++;
    }
    return lines[i];
  }

  @Test
  public void formGenKeys() {
    // the first five characters name the descriptor (-l another number), the rest is the value
    assertEquals("Error:Wrong Key:K1000", formGenError("-k", "K1000"));
    assertEquals("Error:Wrong Key:X1000Form", formGenError("-k", "X1000Form"));
    assertEquals("Error:Wrong Key:K1000Form", formGenError("-k", "K1000Form", "-a", "K1000Form"));
    // -l 3 makes K10 the whole name with no value, while -l 4 lets K1000Nothing pass the key check
    // and only find no hit.
    assertEquals("Error:Wrong Key:K10", formGenError("-l", "3", "-k", "K10"));
    assertEquals("No Hit.", formGenError("-l", "4", "-k", "K1000Nothing"));
    // Without -k the run stops even when -a is given.
    assertEquals("Error:No K-Key set", formGenError("-a", "A1000Form"));
    // A non-numeric -l is reported before any key is checked.
    assertEquals("Error:Wrong DescLen-Parameter", formGenError("-l", "five", "-k", "K1000Form"));
  }

  @Test
  public void demoSimpleUploadArchivesText() throws Exception {
    // The host is the only argument; the search below must find the uploaded document exactly once
    // under SimpleUpload2.
    DemoSimpleUpload.main(new String[] {"localhost"});
    IServerConnection conn = new DocumentServer("localhost|localhost|2000|2005|SYSTEM").getServerConnection();
    UserDescription user = UserDescription.getInstance("0002", "0002", "0002", "0002");
    Query query = new Query("BSP_BESTAND", "2000010129991231");
    query.addKey("K1000", "SimpleUpload2");
    HitList hits = conn.doSearch(query, user);
    assertEquals(1, hits.getCountHits());
    Iterator it = hits.getDocumentDescriptions();
    // The first part of the hit is read back and must be FDE type 2 holding the demo's three lines
    // joined by newlines.
    RepresentationPart part = conn.getRepresentationPart(((DocumentDescription) it.next()).getDocumentID(), user, 0, null, false);
    assertEquals(2, part.getFDE().getFDEType());
    assertEquals("Die erste Zeile des Tests\nDie zweite Zeile des Tests\nDie dritte Zeile des Tests", new String(part.getRawData()));
  }
}
