/*
 * Checks what the shared server reads from the Seratio database: systems, databases and
 * descriptors, found by name or id, and the internal descriptors. It expects repeated lookups to
 * return the same objects. highestDescriptorVersion writes rows through the server's own Seratio
 * connection and removes them again in finally. The last two tests pass Nummer values through the
 * descriptor value converter with the logged-in session.
 */
package de.ralvilor.bluelineimpl;

import static org.junit.Assert.*;

import com.sytavia.blueline.IDescriptor;
import com.sytavia.blueline.ISession;
import com.sytavia.blueline.ISystem;

import java.util.Arrays;

import org.junit.Test;

/**
 * Systems, databases and descriptors from the Seratio stand-in; the internal descriptors.
 */
public class SystemsTest extends WithSession {

  @Test
  public void systemsDatabasesAndDescriptors() throws Exception {
    ISystem system = server.getSystem("TEST");
    assertEquals("0001", system.getId());
    assertSame(system, server.getSystems()[0]);
    // The system lookup is case-sensitive: "test" gives null.
    assertNull(server.getSystem("test"));

    assertTrue(Arrays.asList(server.getDatabaseNames(system, session)).contains("INTUITIV"));
    assertEquals(server.getDatabaseNames(system, session).length, server.getDatabases(system, session).length);
    assertEquals("INTUITIV", server.getDatabase(system, session, "0001").getDatabaseName());
    // Lookup by id and by name must return the same object.
    assertSame(server.getDatabase(system, session, "0001"), server.getDatabaseByName(system, session, "INTUITIV"));

    IDescriptor name = server.getDescriptorByName("Name", session)[0];
    assertEquals("1000", name.getId());
    assertSame(name, server.getDescriptor("1000", session));
    // "10001" is no descriptor, though "1000" + version "1" + system "0001" begins with it
    assertNull(server.getDescriptor("10001", session));
    assertTrue(Arrays.asList(server.getDescriptors(session)).contains(name));
    // The descriptors with and without a session must have the same count.
    assertEquals(server.getDescriptors(session).length, server.getDescriptors().length);

    IDescriptor[] internal = server.getInternalDescriptors(session);
    // 12 internal descriptors are expected, the first being DocumentDate.
    assertEquals(12, internal.length);
    assertSame(internal[0], server.getInternalDescriptor(session, "DocumentDate"));
    assertTrue(internal[0].isInternal());
  }

  /** Of a descriptor cached in versions 9 and 10, version 10 is the current one. */
  @Test
  public void highestDescriptorVersion() throws Exception {
    for (String version : new String[] {"9", "10"}) {
      // Inserts descriptor 1009 in versions "9" and "10"; as text "9" sorts above "10", so
      // expecting "10" shows the versions are compared as numbers.
      seratioConnection().executeUpdate("INSERT INTO [0200] ([90000201], [90000202], [90000207], [90000208],"
          + " [90000212], [90000213], [90000215], [90000216], [90000218]) VALUES ('1009', '0001', '" + version
          + "', 'Y', '*10*#', '10', 'Y', 'N', 'Stufe')");
    }
    try {
      // A new server and session, so the descriptors are read after the inserts.
      DocumentServer next = standIns.documentServer();
      ISession nextSession = standIns.login(next);
      assertEquals("10", ((Descriptor) next.getDescriptor("1009", nextSession)).getVersion());
      assertEquals("10", ((Descriptor) next.getDescriptorByName("Stufe", nextSession)[0]).getVersion());
    } finally {
      // Deleted in finally so descriptor 1009 does not stay in the database for later tests.
      seratioConnection().executeUpdate("DELETE FROM [0200] WHERE [90000201] = '1009'");
    }
  }

  @Test
  public void descriptorValueConverterTakesTheLoggedInSession() throws Exception {
    IDescriptor number = server.getDescriptorByName("Nummer", session)[0];
    String filed = server.getDescriptorValueConverter().convertValueToFilingFormat(session, number, "42");
    // Whitespace and leading zeros are stripped first, so this only checks the number itself.
    assertEquals("42", filed.trim().replaceFirst("^0+", ""));
  }

  @Test
  public void filedNumberPassesValidation() throws Exception {
    IDescriptor number = server.getDescriptorByName("Nummer", session)[0];
    String filed = server.getDescriptorValueConverter().convertValueToFilingFormat(session, number, "42");
    // Here the filed text must be exactly "42", and validation must accept it.
    assertEquals("42", filed);
    assertTrue(server.getDescriptorValueConverter().validateDescriptorValue(session, number, filed));
  }
}
