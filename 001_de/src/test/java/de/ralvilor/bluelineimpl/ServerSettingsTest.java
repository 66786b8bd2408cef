/*
 * Checks that a DocumentServer built from settings in each supported form reaches the same
 * servers. It also checks how ItaProperties and BLConfig read sections, keys and the
 * pipe-separated init string, and that init picks the authenticator class from the archive
 * server's reported version. ports runs after the inherited startStandIns and holds the two ports
 * that the tests compare against.
 */
package de.ralvilor.bluelineimpl;

import static org.junit.Assert.*;

import com.sytavia.blueline.IProperties;

import de.ralvalix.ita.net.ConnectionFactory;
import de.ralvilor.bluelineimpl.authentication.Authenticator437;
import de.ralvilor.bluelineimpl.authentication.Authenticator439;
import de.ralvilor.bluelineimpl.authentication.AuthenticatorUntil435;
import de.ralvilor.bluelineimpl.authentication.AuthenticatorUntil436;
import de.ralvilor.bluelineimpl.config.BLConfig;
import de.ralvilor.shared.properties.ItaProperties;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.nio.file.Files;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.archive.ArchiveServer;

/**
 * A DocumentServer from settings in every form; the settings rules and init's choice of
 * the authenticator by the archive server's version.
 */
public class ServerSettingsTest extends WithStandIns {

  private static int archivPort;

  private static int seratioPort;

  @BeforeClass
  public static void ports() throws Exception {
    archivPort = standIns.archive.getPort();
    seratioPort = Integer.parseInt(standIns.settings().getProperty("Global", "SeratioPort"));
  }

  @Test
  public void everyFormReachesTheStandIns() throws Exception {
    RALVILORClassFactory factory = new RALVILORClassFactory();
    // A minimal ini with only the two host names and two ports.
    String ini = "[Global]\nArchivServerName=localhost\nArchivPort=" + archivPort
        + "\nSeratioServerName=localhost\nSeratioPort=" + seratioPort + "\n";
    File file = File.createTempFile("blueline", ".ini");
    file.deleteOnExit();
    Files.write(file.toPath(), ini.getBytes());
    IProperties fromFile = factory.getPropertiesInstance(file.getPath());

    // Six routes are compared: a stream, a file path, a copy of those properties with false, the
    // ItaProperties, the init string "archive host|seratio host|archive port|seratio port" and the
    // constructor with a system database name.
    DocumentServer[] servers = {
        (DocumentServer) factory.getDocumentServerInstance(new ByteArrayInputStream(ini.getBytes())),
        (DocumentServer) factory.getDocumentServerInstance(fromFile),
        (DocumentServer) factory.getDocumentServerInstance(factory.getPropertiesInstance(fromFile), false),
        (DocumentServer) factory.getDocumentServerInstance(standIns.settings()),
        (DocumentServer) factory.getDocumentServerInstance("localhost|localhost|" + archivPort + "|" + seratioPort),
        new DocumentServer("localhost", archivPort, "localhost", seratioPort, "SYSTEM")};
    for (DocumentServer server : servers) {
      assertEquals(archivPort, server.getArchiveServerPort());
      assertEquals(seratioPort, server.getSeratioServerPort());
      assertEquals("0001", server.getSystem("TEST").getId());
      // At the default archive version, every route must pick Authenticator439.
      assertEquals(Authenticator439.class, server.authenticator.getClass());
    }
  }

  /** An SSL connection to a peer that never answers gives up after the read timeout. */
  @Test(timeout = 20000)
  public void sslConnectionKeepsTheReadTimeout() throws Exception {
    // Port 0 gives a free port; the socket accepts but never writes, so the SSL handshake gets no
    // answer, and the 20000 ms test limit ends the run if nothing times out.
    ServerSocket silent = new ServerSocket(0);
    try {
      ConnectionFactory.getInstance().setUseSSL("localhost", silent.getLocalPort(), true);
      ConnectionFactory.getInstance().openSocketConnection("localhost", silent.getLocalPort(), 500, -1);
      fail("handshake without an answer");
    } catch (SocketTimeoutException e) {
      // expected
    } finally {
      silent.close();
    }
  }

  @Test
  public void settingsSectionsKeysAndInitStringPositions() throws Exception {
    // The text tests the parser: a key before any section goes under "", lines starting with ; or
    // # and lines without = are skipped, blanks around key and value are trimmed, only the first =
    // splits (A=B), and section names are case-sensitive.
    ItaProperties props = new ItaProperties(new ByteArrayInputStream(("Top = 1\n; note\n# note\n"
        + "[Global]\n ArchivServerName = archiv \nno pair\nSysDBName=A=B\n[Archiv]\nUseSSL=yes\nEthFix=1\n").getBytes()));
    assertEquals("1", props.getProperty("", "Top"));
    assertEquals("A=B", props.getProperty("Global", "SysDBName"));
    assertNull(props.getProperty("global", "SysDBName"));
    String key = BLConfig.init(props);
    // With no ArchivPort given, the key joins the server name and the default port 2000.
    assertEquals("archiv_2000", key);
    assertEquals("seratio", BLConfig.getSeratio(key).getServerName());
    assertEquals(2005, BLConfig.getSeratio(key).getPort());
    // "yes" does not count as true for UseSSL, while "1" does for EthFix.
    assertFalse(BLConfig.getArchiv(key).isUseSSL());
    assertTrue(BLConfig.getArchiv(key).isEthFix());

    // position 5 blank keeps the default system database; 8 is TmpDir; 9 goes to [Logging]
    File tmp = Files.createTempDirectory("blueline").toFile();
    tmp.deleteOnExit();
    // Position 9 sets the root logger's level for the whole JVM, so the old level is saved here
    // and restored in finally.
    Level level = Logger.getRootLogger().getLevel();
    try {
      DocumentServer server = new DocumentServer("localhost|localhost|" + archivPort + "|" + seratioPort
          + "| | |form.ini|" + tmp.getPath() + "|ERROR|more");
      // The key follows the same name_port pattern as "archiv_2000" above.
      assertEquals("localhost_" + archivPort, server.getServerKey());
      assertEquals("SYSTEM", server.getSystemDBName());
      assertEquals(tmp.getPath(), BLConfig.getGlobal(server.getServerKey()).getTmpDir());
      assertEquals(Level.ERROR, Logger.getRootLogger().getLevel());
    } finally {
      Logger.getRootLogger().setLevel(level);
    }
  }

  @Test
  public void initPicksTheAuthenticatorByServerVersion() throws Exception {
    String[] versions = {"3.9", "4.34", "4.35", "4.36", "4.37.0", "4.37.1", "4.38", "4.39", "4.40", "5.0"};
    // Up to 4.35 gives Until435; 4.36 and 4.37.0 give Until436; 4.37.1 and 4.38 give 437; 4.39 and
    // later give 439, so the patch number decides within 4.37.
    Class[] expected = {AuthenticatorUntil435.class, AuthenticatorUntil435.class, AuthenticatorUntil435.class,
        AuthenticatorUntil436.class, AuthenticatorUntil436.class, Authenticator437.class, Authenticator437.class,
        Authenticator439.class, Authenticator439.class, Authenticator439.class};
    try {
      for (int i = 0; i < versions.length; i++) {
        standIns.archive.setVersion(versions[i]);
        assertEquals(versions[i], expected[i], standIns.documentServer().authenticator.getClass());
      }
    } finally {
      // Reset so that later servers in this class see the default version.
      standIns.archive.setVersion(ArchiveServer.DEFAULT_VERSION);
    }
  }
}
