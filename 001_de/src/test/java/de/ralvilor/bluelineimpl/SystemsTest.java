package de.ralvilor.bluelineimpl;

import static org.junit.Assert.*;

import com.sytavia.blueline.IDescriptor;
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
    assertNull(server.getSystem("test"));

    assertTrue(Arrays.asList(server.getDatabaseNames(system, session)).contains("INTUITIV"));
    assertEquals(server.getDatabaseNames(system, session).length, server.getDatabases(system, session).length);
    assertEquals("INTUITIV", server.getDatabase(system, session, "0001").getDatabaseName());
    assertSame(server.getDatabase(system, session, "0001"), server.getDatabaseByName(system, session, "INTUITIV"));

    IDescriptor name = server.getDescriptorByName("Name", session)[0];
    assertEquals("1000", name.getId());
    assertSame(name, server.getDescriptor("1000", session));
    // "10001" is no descriptor, though "1000" + version "1" + system "0001" begins with it
    assertNull(server.getDescriptor("10001", session));
    assertTrue(Arrays.asList(server.getDescriptors(session)).contains(name));
    assertEquals(server.getDescriptors(session).length, server.getDescriptors().length);

    IDescriptor[] internal = server.getInternalDescriptors(session);
    assertEquals(12, internal.length);
    assertSame(internal[0], server.getInternalDescriptor(session, "DocumentDate"));
    assertTrue(internal[0].isInternal());
  }

  @Test
  public void descriptorValueConverterTakesTheLoggedInSession() throws Exception {
    IDescriptor number = server.getDescriptorByName("Nummer", session)[0];
    String filed = server.getDescriptorValueConverter().convertValueToFilingFormat(session, number, "42");
    assertEquals("42", filed.trim().replaceFirst("^0+", ""));
  }

  @Test
  public void filedNumberPassesValidation() throws Exception {
    IDescriptor number = server.getDescriptorByName("Nummer", session)[0];
    String filed = server.getDescriptorValueConverter().convertValueToFilingFormat(session, number, "42");
    assertEquals("42", filed);
    assertTrue(server.getDescriptorValueConverter().validateDescriptorValue(session, number, filed));
  }
}
