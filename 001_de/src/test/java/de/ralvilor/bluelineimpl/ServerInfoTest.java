package de.ralvilor.bluelineimpl;

import static org.junit.Assert.*;

import com.sytavia.blueline.IServerInfo;
import com.sytavia.blueline.ISession;

import de.ralvilor.shared.archiv.AbstractServerInfo;

import org.junit.Test;

/**
 * Server info of both types, isAlive, isUpToDate, the table listing, reInit and close.
 */
public class ServerInfoTest extends WithStandIns {

  @Test
  public void serverInfoStateAndTables() throws Exception {
    DocumentServer server = standIns.documentServer();
    AbstractServerInfo all = (AbstractServerInfo) server.getServerInfo();
    assertEquals("4.39.0", all.getServerVersion());
    assertEquals("ANSI1252", all.getServerCharSet());
    IServerInfo version = server.getServerInfo(1);
    assertEquals(4, version.getMajorNumber());
    assertEquals(39, version.getMinorNumber());
    assertEquals(0, version.getPatchNumber());
    assertTrue(server.isAlive());
    assertTrue(server.isUpToDate());

    // only a role of position A (tester's) sees the tables of the data dictionary
    assertEquals("", server.getTablesAsHtml(standIns.login(server)));
    ISession tester = server.login(server.getSystem("TEST"), "tester", "secret");
    String html = server.getTablesAsHtml(tester);
    assertTrue(html, html.contains("System name") && html.contains("TEST"));

    server.reInit();
    assertEquals("0001", server.getSystem("TEST").getId());
    server.close();
    standIns.archive.stop();
    assertFalse(server.isAlive());
  }
}
