package de.ralvalix.ita.util;

import static org.junit.Assert.*;

import com.sytavia.blueline.IDocument;
import com.sytavia.blueline.ISerClassFactory;
import com.sytavia.blueline.ISession;
import com.sytavia.blueline.IValueDescriptor;

import de.ralvilor.bluelineimpl.Document;
import de.ralvilor.bluelineimpl.DocumentServer;
import de.ralvilor.bluelineimpl.Folder;
import de.ralvilor.bluelineimpl.RALVILORClassFactory;
import de.ralvilor.bluelineimpl.StandIns;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Date;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * DeleteIntermediateVersions and CheckRecordDefinitions from their main. DeleteIntermediateVersions
 * reaches the servers on the fixed ports 2000 and 2005, so the stand-ins listen there.
 */
public class RecordToolsTest {

  private static StandIns standIns;

  private static DocumentServer server;

  private static ISession session;

  private static File dir;

  @BeforeClass
  public static void start() throws Exception {
    // Started before the server object, whose connection string carries the same two port numbers.
    standIns = new StandIns(2000, 2005);
    server = new DocumentServer("localhost|localhost|2000|2005|SYSTEM");
    // The session logs in as admin with secret, the same credentials that the ini files hand to
    // the tools.
    session = server.createSession(server.login(server.getSystem("TEST"), "admin", "secret".toCharArray()));
    // Every ini, id and log file of the tests lives in this one directory, so each call of
    // deleteIntermediateVersions rewrites div.ini and ids.txt.
    dir = Files.createTempDirectory("recordtools").toFile();
  }

  @AfterClass
  public static void stop() throws Exception {
    server.logout(session);
    standIns.stop();
  }

  /** A document of the given type in versions 0 .. count-1; the ids by version. */
  private static String[] versions(String name, int type, int count) throws Exception {
    // Version 0 is created fresh by getDocumentInstance, and each later one is derived from the
    // previous doc by getNewDocumentVersion, so all of them form one version chain.
    ISerClassFactory factory = new RALVILORClassFactory();
    String[] ids = new String[count];
    IDocument doc = null;
    for (int i = 0; i < count; i++) {
      doc = i == 0 ? ((RALVILORClassFactory) factory).getDocumentInstance("INTUITIV", new Date(), "0000", "0001", session, type)
          : server.getNewDocumentVersion(doc, session);
      // Each version gets the Name descriptor anew; the log later shows this value in the third
      // cell of the version's row.
      IValueDescriptor key = factory.getValueDescriptorInstance(server.getDescriptorByName("Name", session)[0]);
      key.addValue(name);
      doc.addDescriptor(key);
      // Version 0 holds the text "first", and each later version holds a link element to version
      // 0's id; CheckRecordDefinitions reports that link as an existing linked doc.
      String text = i == 0 ? "first" : "<link to_id=\"" + ids[0] + "\"/>";
      doc.addPartDocument(factory.getDocumentPartInstance(factory.getFDEInstance(2), text.getBytes()), 0);
      ((Document) doc).allowFolderHandling();
      server.archiveDocument(doc, session);
      ids[i] = doc.getDocumentID().getID();
    }
    return ids;
  }

  private static int versionCount(String id) throws Exception {
    // Resolves the id to its folder and counts every version found from the current one, so
    // version 0's id still counts the whole chain after deletions.
    return server.searchAllVersions(((Folder) server.getDocument4ID(id, session)).getCurrentVersion(), session)
        .getDocuments().length;
  }

  /** Runs main with the lines as ini file and doc-id file and the answer on the console. */
  private static String deleteIntermediateVersions(String ini, String ids, String answer) throws Exception {
    // The file names are fixed inside the shared directory, so each call overwrites the previous
    // call's files.
    File iniFile = new File(dir, "div.ini");
    Files.write(iniFile.toPath(), ini.getBytes());
    File idFile = new File(dir, "ids.txt");
    Files.write(idFile.toPath(), ids.getBytes());
    // main reads the answer as if it were typed and prints into console; the finally block
    // restores both streams even if main throws, so later tests print normally.
    InputStream in = System.in;
    PrintStream out = System.out;
    ByteArrayOutputStream console = new ByteArrayOutputStream();
    System.setIn(new ByteArrayInputStream(answer.getBytes()));
    System.setOut(new PrintStream(console));
    try {
      DeleteIntermediateVersions.main(new String[] {iniFile.getPath(), idFile.getPath()});
    } finally {
      System.setIn(in);
      System.setOut(out);
    }
    return console.toString();
  }

  private static String ini() {
    // A # comment line, then six KEY=VALUE lines. LogFile is div.html, and the tests read
    // div.html.txt and div.html.bad beside it.
    return "# run of the test\nServerName=localhost\nSystemName=TEST\nUserName=admin\nPassword=secret\nTmpDir="
        + dir + "\nLogFile=" + new File(dir, "div.html") + "\n";
  }

  private static String read(String name) throws Exception {
    return new String(Files.readAllBytes(new File(dir, name).toPath()));
  }

  @Test
  public void deletesIntermediateVersionsOnYes() throws Exception {
    // Four versions 0..3, with only version 1's id in the id file; answering yes deletes versions
    // 1 and 2, which leaves two.
    String[] folder = versions("DIV folder", 2, 4);
    deleteIntermediateVersions(ini(), folder[1] + "\n", "yes\n");
    assertEquals(2, versionCount(folder[0]));
    assertTrue(read("div.html").contains("<td>delete</td>"));
    // The .txt file lists the ids that were handled, and .bad lists those whose folder had
    // intermediate versions; here both hold version 1's id.
    assertEquals(folder[1] + "\n", read("div.html.txt"));
    assertEquals(folder[1] + "\n", read("div.html.bad"));
  }

  @Test
  public void choiceOfVersions() throws Exception {
    String[] four = versions("Four", 2, 4);
    String[] two = versions("Two", 2, 2);
    String[] document = versions("Document", 0, 1);
    // without "yes" nothing is deleted; versions 1 and 2 would be, 0 and 3 are kept
    deleteIntermediateVersions(ini(), four[2] + "\n" + four[0] + "\n" + four[2] + "\n" + two[1] + "\n" + document[0]
        + "\n", "no\n");
    // The answer "no" leaves all four versions in place.
    assertEquals(4, versionCount(four[0]));
    String html = read("div.html");
    for (int v = 0; v < 4; v++) {
      // With versions 0..3, the first and the last are kept and 1 and 2 are marked; each row gives
      // version, action, Name and id.
      String action = v == 0 || v == 3 ? "keep" : "would delete";
      assertTrue(html.contains("<td>" + v + "</td>\n<td>" + action + "</td>\n<td>Four</td>\n<td>" + four[v] + "</td>"));
    }
    // four[0] is reported as already processed by way of four[2], the id that handled its folder;
    // the repeated four[2] is a duplicate; the type 0 document is not a folder.
    assertTrue(html.contains("Already processed folder when using " + four[2]));
    assertTrue(html.contains("DocId double, nothing to do."));
    assertTrue(html.contains("Document is not a folder."));
    // a folder of two versions keeps both and is not bad
    assertEquals(four[2] + "\n" + two[1] + "\n", read("div.html.txt"));
    assertEquals(four[2] + "\n", read("div.html.bad"));
  }

  @Test
  public void iniFileAndUsageErrors() throws Exception {
    String ini = ini();
    // Each case breaks one ini rule: a key set twice, an empty value, a value holding a second
    // '=', and a required key replaced by an unknown one.
    String[][] cases = {
        {ini + "ServerName=other\n", "MultipleDefinition of ServerName in ini-file."},
        {ini + "Password=\n", "Wrong format in ini-file: Password=. Format is KEY=VALUE"},
        {ini + "LogFile=a=b\n", "Wrong format in ini-file: LogFile=a=b. Format is KEY=VALUE"},
        {ini.replace("SystemName=TEST\n", "Unknown=1\n"), "Missing SystemName in IniFile."},
    };
    for (int i = 0; i < cases.length; i++) {
      String console = deleteIntermediateVersions(cases[i][0], "", "");
      // The console text is the assertion message, so a failure shows what the tool actually
      // printed.
      assertTrue(console, console.contains("Error during operation: \n" + cases[i][1]));
    }
    PrintStream out = System.out;
    ByteArrayOutputStream console = new ByteArrayOutputStream();
    System.setOut(new PrintStream(console));
    try {
      // With one argument the tool prints its usage; with a missing ini file it prints that the
      // file does not exist.
      DeleteIntermediateVersions.main(new String[] {new File(dir, "div.ini").getPath()});
      DeleteIntermediateVersions.main(new String[] {new File(dir, "none.ini").getPath(), "ids.txt"});
    } finally {
      System.setOut(out);
    }
    assertTrue(console.toString().contains("Usage: java de.ralvalix.ita.util.DeleteIntermediateVersions [iniFile] [docIDFile]."));
    assertTrue(console.toString().contains("Initialisation-File " + new File(dir, "none.ini").getPath() + " does not exist."));
  }

  @Test
  public void checkRecordDefinitionsLogsVersionsAndLinks() throws Exception {
    // Besides the usual keys, the ini adds ArchivePort, SeratioPort and RecordId, which is version
    // 0's id of a two-version record.
    String[] record = versions("Record", 2, 2);
    File ini = new File(dir, "crd.ini");
    File log = new File(dir, "crd.log");
    Files.write(ini.toPath(), ("ServerName=localhost\nSystemName=TEST\nUserName=admin\nPassword=secret\nTmpDir=" + dir
        + "\nLogFile=" + log + "\nArchivePort=2000\nSeratioPort=2005\nRecordId=" + record[0] + "\n").getBytes());
    CheckRecordDefinitions.main(new String[] {ini.getPath()});
    String text = new String(Files.readAllBytes(log.toPath()));
    // The version number is written with five digits, followed by that version's id and the Name
    // value in quotes under descriptor 1000.
    assertTrue(text.contains("********************* Version: 00001\nID: " + record[1] + "\n   Descriptor 1000: \"Record\""));
    assertTrue(text.contains("  Linked doc \"" + record[0] + "\" is existing"));
    // part 0 of each version is saved in the working directory
    for (int v = 0; v < 2; v++) {
      // The file name is built from record[0] for both versions: ':' and '-' become '_', then a
      // five-digit version suffix follows. The files are deleted after reading so they do not pile
      // up in the working directory.
      File part = new File(record[0].replaceAll(":", "_").replaceAll("-", "_") + "_0000" + v);
      assertEquals(v == 0 ? "first" : "<link to_id=\"" + record[0] + "\"/>", new String(Files.readAllBytes(part.toPath())));
      part.delete();
    }
  }
}
