/*
 * Drives the document API end to end through the server and session from WithSession. It builds
 * documents with descriptors and parts, archives them, reads them back by id, updates keys and
 * parts, and creates and numbers versions. It also handles folder documents, folder definition
 * ids, part data spanning several blocks, and the checks that refuse empty values, empty
 * representations and bad retention dates. The Name, Nummer and Datum descriptors are looked up
 * once before the tests and used by the newDocument, value and part helpers, which build
 * unarchived objects through one shared factory. Each test archives its own documents and compares
 * what getDocument4ID returns.
 */
package de.ralvilor.bluelineimpl;

import static org.junit.Assert.*;

import com.sytavia.blueline.BlueLineException;
import com.sytavia.blueline.EmptyValueException;
import com.sytavia.blueline.IAsciiFDE;
import com.sytavia.blueline.IDescriptor;
import com.sytavia.blueline.IDocument;
import com.sytavia.blueline.IDocumentHitList;
import com.sytavia.blueline.IDocumentPart;
import com.sytavia.blueline.IFileFDE;
import com.sytavia.blueline.IValueDescriptor;

import de.ralvilor.bluelineimpl.config.BLConfig;
import de.ralvilor.shared.archiv.DocumentID;
import de.ralvilor.shared.archiv.fde.AsciiFDE;
import de.ralvilor.shared.archiv.fde.FileFDE;
import de.ralvilor.shared.properties.ItaProperties;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Random;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Create, archive, read, update and version documents, and folders, against
 * the stand-ins; then the rules they rest on.
 */
public class DocumentTest extends WithSession {

  private static RALVILORClassFactory factory = new RALVILORClassFactory();

  /**
   * Set by descriptors() before any test runs; each field holds the first descriptor the server
   * returns for that name.
   */
  private static IDescriptor name;

  private static IDescriptor number;

  private static IDescriptor date;

  /**
   * Turns the yyyyMMdd strings used for retention and document dates into Date values at midnight,
   * in the default time zone.
   */
  private static SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

  @BeforeClass
  public static void descriptors() throws Exception {
    name = server.getDescriptorByName("Name", session)[0];
    number = server.getDescriptorByName("Nummer", session)[0];
    date = server.getDescriptorByName("Datum", session)[0];
  }

  /**
   * Creates an unarchived document of the given type, TeilBestand INTUITIV, dated now. A null
   * nameValue leaves out the Name descriptor. An empty string is still added, which is how the
   * Exception4EmptyDesc check below is reached.
   */
  private static IDocument newDocument(int type, String nameValue) throws Exception {
    IDocument doc = factory.getDocumentInstance("INTUITIV", new Date(), "0000", "0001", session, type);
    if (nameValue != null)
      doc.addDescriptor(value(name, nameValue));
    return doc;
  }

  private static IValueDescriptor value(IDescriptor desc, String value) throws Exception {
    IValueDescriptor v = factory.getValueDescriptorInstance(desc);
    v.addValue(value);
    return v;
  }

  /**
   * Builds a part of the given FDE type holding the platform-default bytes of data. Type 5 with an
   * empty string gives a zero-length part, as the folder versions use.
   */
  private static IDocumentPart part(int fdeType, String data) throws Exception {
    return factory.getDocumentPartInstance(factory.getFDEInstance(fdeType), data.getBytes());
  }

  private static String id(IDocument doc) {
    return doc.getDocumentID().getID();
  }

  /** Parts of every FDE kind in two representations, the descriptors and retention. */
  @Test
  public void archiveAndReadBack() throws Exception {
    IDocument doc = newDocument(0, "Doc A");
    // getDescriptor returns the Name descriptor just added, so this second addValue appends Doc B
    // to it instead of making a second descriptor.
    doc.getDescriptor(name).addValue("Doc B");
    doc.addDescriptor(value(number, "42"));
    doc.addDescriptor(value(date, "20240131"));
    ((Document) doc).setRetentionRuleId("R1");
    ((Document) doc).setRetentionBaseDate(sdf.parse("20200101"));
    ((Document) doc).setRetentionHold(true);
    // Types 2 and 3 are cast to their classes to set the extra fields. The read-back checks the
    // formular id and the short format description.
    AsciiFDE ascii = (AsciiFDE) factory.getFDEInstance(2);
    ascii.setFormularID("0001");
    FileFDE file = (FileFDE) factory.getFDEInstance(3);
    file.setLongFileName("Bericht.pdf");
    file.setFileSize(4);
    // With the long name Bericht.pdf, this is expected to leave PDF as the short format
    // description, which the read-back asserts for this file part.
    file.fillShortFormatDescWithPossibleValue();
    // The last argument of addPartDocument is the representation index. Parts go to 0 until
    // addRepresentation adds representation 1, so the layout becomes faksim page and ascii, then
    // %PDF, formatted and an empty part.
    doc.addPartDocument(part(1, "faksim page"), 0);
    doc.addPartDocument(factory.getDocumentPartInstance(ascii, "ascii".getBytes()), 0);
    doc.addRepresentation("PDF", "Second");
    doc.addPartDocument(factory.getDocumentPartInstance(file, "%PDF".getBytes()), 1);
    doc.addPartDocument(part(6, "formatted"), 1);
    doc.addPartDocument(part(5, ""), 1);
    server.archiveDocument(doc, session);

    IDocument back = server.getDocument4ID(id(doc), session);
    assertArrayEquals(new String[] {"Doc A", "Doc B"}, back.getDescriptor(name).getStringValues());
    assertArrayEquals(new String[] {"42"}, back.getDescriptor(number).getStringValues());
    assertArrayEquals(new String[] {"20240131"}, back.getDescriptor(date).getStringValues());
    assertEquals("R1", ((Document) back).getRetentionRuleId());
    assertEquals(sdf.parse("20200101"), ((Document) back).getRetentionBaseDate());
    assertTrue(((Document) back).isRetentionHold());
    assertEquals("0001", back.getDocumentCreator().getUserID());
    assertEquals("0001", back.getDocumentCreator().getSystemID());
    // data and types mirror the layout built above: row r is representation r and column p is the
    // part index.
    String[][] data = {{"faksim page", "ascii"}, {"%PDF", "formatted", ""}};
    int[][] types = {{1, 2}, {3, 6, 5}};
    assertEquals(2, back.getRepresentationCount());
    for (int r = 0; r < 2; r++) {
      assertEquals(data[r].length, back.getPartDocumentCount(r));
      for (int p = 0; p < data[r].length; p++) {
        IDocumentPart got = back.getPartDocument(r, p);
        assertEquals(types[r][p], got.getFDE().getFDEType());
        assertEquals(data[r][p], new String(got.getRawData()));
      }
    }
    assertEquals("0001", ((IAsciiFDE) back.getPartDocument(0, 1).getFDE()).getFormularID());
    assertEquals("PDF", ((IFileFDE) back.getPartDocument(1, 0).getFDE()).getShortFormatDescription());
    Representation rep = (Representation) back.getRepresentation(1);
    // getDocumentPart fetches one part without the document object, by document id, user
    // description, part index 1 and the representation description. Index 1 of representation 1 is
    // the formatted part.
    IDocumentPart direct = server.getDocumentPart((DocumentID) back.getDocumentID(),
        ((Session) session).getUserDescription(), 1, rep.getRepresentationDescription());
    assertEquals("formatted", new String(direct.getRawData()));
  }

  /** Get by id in all forms; getDocumentsByIds falls back to one lookup per id. */
  @Test
  public void getById() throws Exception {
    IDocument doc = archive(server, session, "ById", 0);
    String id = id(doc);
    assertEquals(id, id(server.getDocument4ID(doc.getDocumentID(), session)));
    assertEquals(id, id(server.getDocument4ID(session, id, 1)));
    assertEquals(id, id(server.getDocument4LockInfoString(id, session)));
    assertEquals(id, ((InformationObject) server.getInformationObjectByID(id, session)).getId());
    assertEquals(1, server.getDocumentsByIds(Arrays.asList(id), session).getDocuments().length);
    // an unknown id fails the list order; the lookups one by one leave it out
    String missing = id.replace("I00002", "I00009");
    assertNull(server.getDocument4ID(missing, session));
    // The missing id is listed before the real one. The result shows that the real document still
    // comes back and that the missing one leaves neither a gap nor a null entry.
    IDocument[] docs = server.getDocumentsByIds(Arrays.asList(missing, id), session).getDocuments();
    assertEquals(1, docs.length);
    assertEquals(id, id(docs[0]));
  }

  /** updateDocument: a key changes, one is deleted; a new part is added. */
  @Test
  public void updateKeysAndDocument() throws Exception {
    // Keys are changed on the read copy back and sent with updateDocumentKeys. The new part is
    // added to the original doc and sent with updateDocument. The final read shows After and no
    // Nummer although doc still holds Before and 7, so updateDocument leaves those keys as
    // updateDocumentKeys set them.
    IDocument doc = newDocument(0, "Before");
    doc.addDescriptor(value(number, "7"));
    doc.addPartDocument(part(2, "one"), 0);
    server.archiveDocument(doc, session);
    IDocument back = server.getDocument4ID(id(doc), session);
    back.getDescriptor(name).setValues(new String[] {"After"});
    // An empty value array removes the Nummer key, so after the update the descriptor is absent on
    // read, not empty.
    back.getDescriptor(number).setValues(new String[0]);
    server.updateDocumentKeys(back, session);
    doc.addPartDocument(part(2, "two"), 0);
    server.updateDocument(doc, session);

    back = server.getDocument4ID(id(doc), session);
    assertArrayEquals(new String[] {"After"}, back.getDescriptor(name).getStringValues());
    assertNull(back.getDescriptor(number));
    assertEquals(2, back.getPartDocumentCount(0));
    assertEquals("two", new String(back.getPartDocument(0, 1).getRawData()));
  }

  /** A new version is archived and found by the version searches. */
  @Test
  public void versions() throws Exception {
    IDocument v0 = archive(server, session, "Version 0", 0);
    IDocument v1 = server.getNewDocumentVersion(v0, session);
    v1.addDescriptor(value(name, "Version 1"));
    v1.addPartDocument(part(2, "v1"), 0);
    server.archiveDocument(v1, session);

    IDocument[] all = server.searchAllVersions(v0, session).getDocuments();
    assertEquals(2, all.length);
    // end lies one day (86,400,000 ms) ahead, so the range from the epoch covers both versions
    // archived just now.
    Date end = new Date(System.currentTimeMillis() + 86400000L);
    assertEquals(2, server.searchAllVersions(session, id(v0), new Date(0), end, 1).getDocuments().length);
    IDocument latest = server.searchLatestVersion(v0, session);
    assertEquals(id(v1), id(latest));
    assertEquals("v1", new String(latest.getPartDocument(0, 0).getRawData()));
    assertEquals(1, server.searchLatestVersion(session, id(v0), new Date(0), end, 1).getVersionNumber());
    // Both null-version lookups start from the latest version and lead back to v0's id.
    assertEquals(id(v0), id(server.getDocumentNullVersion(latest, session)));
    assertEquals(id(v0), server.getNullVersionID(session, latest));
  }

  /** The Folder wrapper of a folder document, and the folder definition ids. */
  @Test
  public void folders() throws Exception {
    // Each folder version has allowFolderHandling called and an empty type-5 part added before it
    // is archived, so no representation is left without a part.
    IDocument v0 = newDocument(2, "Folder 0");
    ((Document) v0).allowFolderHandling();
    v0.addPartDocument(part(5, ""), 0);
    server.archiveDocument(v0, session);
    IDocument v1 = server.getNewDocumentVersion(v0, session);
    v1.addDescriptor(value(name, "Folder 1"));
    ((Document) v1).allowFolderHandling();
    v1.addPartDocument(part(5, ""), 0);
    server.archiveDocument(v1, session);

    // Reading version 1 of a folder returns a Folder wrapper whose id is version 0's, while
    // getCurrentVersion and the descriptors come from version 1.
    IDocument folder = server.getDocument4ID(id(v1), session);
    assertTrue(folder instanceof Folder);
    assertEquals(id(v0), id(folder));
    assertEquals(id(v1), id(((Folder) folder).getCurrentVersion()));
    assertArrayEquals(new String[] {"Folder 1"}, folder.getDescriptorList()[0].getStringValues());
    // Archiving the wrapper itself must throw a BlueLineException; the empty catch accepts any
    // message.
    try {
      server.archiveDocument(folder, session);
      fail();
    } catch (BlueLineException e) {
    }

    // Folder definition ids are accepted as a DocumentID or a plain string and are listed in the
    // order added. Adding x1 while X1 is held is refused.
    server.addFolderDefinitionID(session, v0.getDocumentID());
    server.addFolderDefinitionID(session, "X1");
    assertEquals(Arrays.asList(id(v0), "X1"), server.getFolderDefinitionIDs(session));
    try {
      server.addFolderDefinitionID(session, "x1");
      fail();
    } catch (BlueLineException e) {
    }
    // Removing both ids one at a time leaves an empty list rather than null.
    server.deleteFolderDefinitionID(session, v0.getDocumentID());
    assertEquals(Arrays.asList("X1"), server.getFolderDefinitionIDs(session));
    server.deleteFolderDefinitionID(session, "X1");
    assertTrue(server.getFolderDefinitionIDs(session).isEmpty());
  }

  /** Parts over one block (1,916 bytes), from bytes, a stream and a file, come back whole. */
  @Test
  public void multiBlockParts() throws Exception {
    // Sizes sit around the 1,916-byte first block: one byte below it, exactly at it and one byte
    // above. 1916 + 1910, and that plus one, probe the boundary the test assumes for a second
    // block, and 100,000 bytes spans many blocks.
    int[] sizes = {1915, 1916, 1917, 1916 + 1910, 1916 + 1910 + 1, 100000};
    // The fixed seed 9 gives the same bytes on every run, so a failure can be repeated.
    Random random = new Random(9);
    IDocument doc = newDocument(0, "Blocks");
    byte[][] data = new byte[sizes.length][];
    for (int i = 0; i < sizes.length; i++) {
      data[i] = new byte[sizes[i]];
      random.nextBytes(data[i]);
      doc.addPartDocument(factory.getDocumentPartInstance(factory.getFDEInstance(1), data[i]), 0);
    }
    // The file part holds a copy of data[3] and the stream part holds data[5]. Both are appended
    // after the six byte-array parts, at indices 6 and 7.
    File file = File.createTempFile("multiBlock", ".bin");
    file.deleteOnExit();
    FileOutputStream out = new FileOutputStream(file);
    out.write(data[3]);
    out.close();
    doc.addPartDocument(factory.getDocumentPartInstance(factory.getFDEInstance(1), file), 0);
    doc.addPartDocument(factory.getDocumentPartInstance(factory.getFDEInstance(1),
        new ByteArrayInputStream(data[5])), 0);
    server.archiveDocument(doc, session);

    IDocument back = server.getDocument4ID(id(doc), session);
    for (int i = 0; i < sizes.length; i++)
      assertArrayEquals("part " + i, data[i], back.getPartDocument(0, i).getRawData());
    assertArrayEquals(data[3], back.getPartDocument(0, sizes.length).getRawData());
    assertArrayEquals(data[5], back.getPartDocument(0, sizes.length + 1).getRawData());
  }

  /** A new version counts on from the newest version, even when made from an older one. */
  @Test
  public void versionNumbering() throws Exception {
    IDocument v0 = archive(server, session, "Numbering", 0);
    // The version number also comes back as a five-digit zero-padded string, so 2 is 00002.
    assertEquals("00000", v0.getVersionNo());
    IDocument v1 = server.getNewDocumentVersion(v0, session);
    v1.addPartDocument(part(2, "v1"), 0);
    server.archiveDocument(v1, session);
    // v2 is made from v0 again, yet gets number 2 because v1 is already archived. It keeps v0's
    // version key like every version.
    IDocument v2 = server.getNewDocumentVersion(v0, session);
    assertEquals(2, v2.getVersionNumber());
    assertEquals("00002", v2.getVersionNo());
    assertEquals(v0.getVersionKey(), v2.getVersionKey());
    v2.addPartDocument(part(2, "v2"), 0);
    server.archiveDocument(v2, session);
    IDocument[] all = server.searchAllVersions(v0, session).getDocuments();
    assertEquals(3, all.length);
    // searchAllVersions returns the versions in ascending order, so index i holds version i.
    for (int i = 0; i < all.length; i++)
      assertEquals(i, all[i].getVersionNumber());
  }

  /** Empty values and representations, the release status, and the retention base date rules. */
  @Test
  public void emptyDescriptorAndRetentionDateChecks() throws Exception {
    // an empty value is not sent, unless the settings make it an error
    IDocument doc = newDocument(0, "");
    doc.addPartDocument(part(2, "x"), 0);
    server.archiveDocument(doc, session, false);
    // The empty Name value was not sent, so the document reads back with no Name descriptor at
    // all.
    assertNull(server.getDocument4ID(id(doc), session).getDescriptor(name));
    ItaProperties settings = standIns.settings();
    settings.setProperty("Archiv", "Exception4EmptyDesc", "1");
    // BLConfig.init is a static call that changes the configuration for everything after it. The
    // finally block restores the default settings whether or not the exception comes, so later
    // tests do not treat empty values as errors.
    BLConfig.init(settings);
    try {
      newDocument(0, "");
      fail();
    } catch (EmptyValueException e) {
    } finally {
      BLConfig.init(standIns.settings());
    }
    // no part at all, or an empty representation before a filled one
    doc = newDocument(0, "Empty");
    // The first attempt fails with no part at all. After representation 1 gets a part, the
    // still-empty representation 0 makes the second attempt fail the same way.
    assertArchiveFails(doc, "empty representations");
    doc.addRepresentation("Standard", "Standard");
    doc.addPartDocument(part(2, "x"), 1);
    assertArchiveFails(doc, "empty representations");
    try {
      // Archiving once more the document the helper has just archived, with the extra arguments
      // true and 1, must throw.
      server.archiveDocument(archive(server, session, "Status", 0), session, true, 1);
      fail();
    } catch (BlueLineException e) {
    }

    // base date of an archived document: not earlier, not removed
    doc = newDocument(0, "Retention");
    ((Document) doc).setRetentionBaseDate(sdf.parse("20200101"));
    doc.addPartDocument(part(2, "x"), 0);
    server.archiveDocument(doc, session);
    Document back = (Document) server.getDocument4ID(id(doc), session);
    try {
      // The setter of an archived document itself refuses a base date one day earlier, and refuses
      // null, before any server call.
      back.setRetentionBaseDate(sdf.parse("20191231"));
      fail();
    } catch (BlueLineException e) {
    }
    try {
      back.setRetentionBaseDate(null);
      fail();
    } catch (BlueLineException e) {
    }
    // a new version needs a base date, not before the old one, and a document date not before it
    Document version = (Document) server.getNewDocumentVersion(back, session);
    version.addPartDocument(part(2, "v1"), 0);
    // The new version starts without a base date. One earlier than the old version's base date
    // also fails, and an equal one passes that check.
    assertArchiveFails(version, "must be defined");
    version.setRetentionBaseDate(sdf.parse("20191231"));
    assertArchiveFails(version, "base date for the new version");
    version.setRetentionBaseDate(sdf.parse("20200101"));
    // The document date is saved here so it can be put back once the earlier date has failed.
    Date date = version.getDocumentID().getDocumentDate();
    version.setDocumentDate(sdf.parse("20191231"));
    assertArchiveFails(version, "document date");
    version.setDocumentDate(date);
    server.archiveDocument(version, session);
    assertEquals(1, server.searchLatestVersion(back, session).getVersionNumber());
  }

  /**
   * Only checks that the message contains the given text. The full message is the assertion's
   * failure text, so a mismatch shows what the server said.
   */
  private static void assertArchiveFails(IDocument doc, String message) {
    try {
      server.archiveDocument(doc, session);
      fail();
    } catch (BlueLineException e) {
      assertTrue(e.getMessage(), e.getMessage().indexOf(message) >= 0);
    }
  }
}
