package de.ralvilor.bluelineimpl.evita.security.impl;

import static org.junit.Assert.*;

import com.sytavia.blueline.IDatabase;
import com.sytavia.blueline.security.ISecurityManager;

import de.ralvilor.bluelineimpl.DocumentServer;
import de.ralvilor.bluelineimpl.Session;
import de.ralvilor.bluelineimpl.WithSession;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Rights of a session answered from the SWASM_* rows of the stand-in's seed, and the
 * rules they rest on. The test that drops a table runs last, as the table stays dropped.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RightsTest extends WithSession {

  @Test
  public void rightsOfTheSession() throws Exception {
    ISecurityManager rights = server.getSecurityManager();
    IDatabase db = session.getDatabaseByName(session.getSystem(), "INTUITIV");
    assertTrue(rights.hasRight(session, db, 4L));
    assertTrue(rights.hasRight(session, "Databases", "INTUITIV", 4L));
    assertTrue(server.isKeyChangeAllowed(session));
    assertFalse(session.canUseMenuItem("ID_NotGiven"));
  }

  @Test
  public void highestBitOfARight() throws Exception {
    // bit fields as KnownRight and Right write them: Long.toHexString of a value with the top bit
    seratioConnection().executeUpdate("INSERT INTO SWASM_RIGHT (SWASM_RIGHT_BITFIELD, SWASM_RIGHT_NAME,"
        + " SWASM_RIGHT_PARENT) VALUES ('0x8000000000000000', 'Top', '1')");
    seratioConnection().executeUpdate("INSERT INTO SWASM_ENTRY (SWASM_ENTRY_MASK, SWASM_ENTRY_TYPE,"
        + " SWASM_ENTRY_PARENT, SWASM_ENTRY_IDENTIFIER) VALUES ('0xffffffffffffffff', '1', 'O1', '0001')");
    try {
      DocumentServer next = standIns.documentServer();
      Session nextSession = (Session) standIns.login(next);
      assertTrue(next.getSecurityManager().hasRight(nextSession, "Systems", "TEST", 4L));
    } finally {
      seratioConnection().executeUpdate("DELETE FROM SWASM_RIGHT WHERE SWASM_RIGHT_NAME = 'Top'");
      seratioConnection().executeUpdate("DELETE FROM SWASM_ENTRY WHERE SWASM_ENTRY_MASK = '0xffffffffffffffff'");
    }
  }

  @Test
  public void rightBitMasks() {
    // WB1: 0x1 allowed, 0x2 denied, 0x4 only in a row of type 2
    Session admin = (Session) session;
    assertTrue(admin.checkWorkBasketRight("WB1", 1L));
    assertFalse(admin.checkWorkBasketRight("WB1", 2L));
    assertFalse(admin.checkWorkBasketRight("WB1", 3L));
    assertFalse(admin.checkWorkBasketRight("WB1", 4L));
    assertFalse(admin.checkWorkBasketRight("WB1", 8L));
  }

  @Test
  public void tableMissingGrantsAll() throws Exception {
    seratioConnection().executeUpdate("DROP TABLE SWASM_ENTRY");
    DocumentServer next = standIns.documentServer();
    assertTrue(((Session) standIns.login(next)).canUseMenuItem("ID_NotGiven"));
  }
}
