/*
 * Runs every login case once per entry of VERSIONS, setting that version on standIns.archive and
 * building a new DocumentServer each pass. It covers char-array logins that return tickets, String
 * logins that return sessions, logins with a role and with an old session id, and logouts.
 * Refusals are checked either through the ticket's state code or through AuthenticationException.
 * A last test logs in through a server built with FastSeratioInit set.
 */
package de.ralvilor.bluelineimpl;

import static org.junit.Assert.*;

import com.sytavia.blueline.AuthenticationException;
import com.sytavia.blueline.ISession;
import com.sytavia.blueline.ISystem;
import com.sytavia.blueline.ITicket;
import com.sytavia.blueline.UnknownClassException;

import de.ralvilor.bluelineimpl.authentication.Ticket;
import de.ralvilor.shared.properties.ItaProperties;

import org.junit.Test;

/**
 * Login in each form, createSession and logout through each authenticator (the archive
 * stand-in reports the version that selects it); wrong passwords and unknown users.
 */
public class LoginTest extends WithStandIns {

  private static final String[] VERSIONS = {"4.35", "4.36", "4.37.1", "4.39.0"};

  @Test
  public void loginFormsThroughEachAuthenticator() throws Exception {
    for (String version : VERSIONS) {
      standIns.archive.setVersion(version);
      // The server is built after setVersion within each pass, so it is created for the version
      // just set.
      DocumentServer server = standIns.documentServer();
      ISystem system = server.getSystem("TEST");

      ITicket ticket = server.login(system, "admin", "secret".toCharArray());
      ISession session = server.createSession(ticket);
      assertEquals(version, "admin", session.getUser().getLogin());
      server.logout(session);
      // Logging out the session invalidates the ticket it was created from.
      assertFalse(version, ticket.isValid());

      ISession direct = server.login(system, "admin", "secret");
      assertTrue(version, direct.isValid());
      // The String-password overload returns a session directly. logout is given the ticket behind
      // it, reached through the Session cast.
      server.logout(((Session) direct).getTicket());

      // The fourth argument names the role. A role the user does not hold, Other, still yields a
      // ticket, but with state 101 instead of an exception.
      ITicket withRole = server.login(system, "tester", "secret".toCharArray(), "Admin");
      assertEquals(version, "Admin", server.createSession(withRole).getCurrentRole().getName());
      server.logout(withRole);
      assertEquals(version, 101, ((Ticket) server.login(system, "tester", "secret".toCharArray(), "Other")).getState());

      // a session made with an old session id takes that id, and logout leaves it alone
      Session resumed = (Session) server.login(system, "admin", "secret", "4711");
      // The session id passed as the string 4711 comes back as the int client id 4711.
      assertEquals(version, 4711, resumed.getClientID());
      server.logout(resumed);
      assertTrue(version, resumed.isValid());
    }
  }

  @Test
  public void wrongPasswordAndUnknownUser() throws Exception {
    for (String version : VERSIONS) {
      standIns.archive.setVersion(version);
      DocumentServer server = standIns.documentServer();
      ISystem system = server.getSystem("TEST");
      // With the char-array form, a wrong password and an unknown user both give a ticket with
      // state 5. The String forms throw AuthenticationException instead, with a different message
      // for the plain form and the session-id form.
      ITicket wrong = server.login(system, "admin", "wrong".toCharArray());
      assertEquals(version, 5, ((Ticket) wrong).getState());
      assertEquals(version, 5, ((Ticket) server.login(system, "nobody", "secret".toCharArray())).getState());
      try {
        server.login(system, "admin", "wrong");
        fail(version);
      } catch (AuthenticationException e) {
        assertEquals("Ticket is not valid", e.getMessage());
      }
      try {
        server.login(system, "nobody", "secret", "4711");
        fail(version);
      } catch (AuthenticationException e) {
        assertEquals("Could not validate User/Password", e.getMessage());
      }
      try {
        // A ticket with state 5 can neither open a session nor be logged out.
        server.createSession(wrong);
        fail(version);
      } catch (AuthenticationException e) {
      }
      try {
        server.logout(wrong);
        fail(version);
      } catch (AuthenticationException e) {
      }
    }
    try {
      // A null system is refused with UnknownClassException; this is checked once, after the loop.
      standIns.documentServer().login(null, "admin", "secret".toCharArray());
      fail();
    } catch (UnknownClassException e) {
    }
  }

  @Test
  public void loginWithFastSeratioInit() throws Exception {
    standIns.archive.setVersion("4.35");
    ItaProperties settings = standIns.settings();
    // FastSeratioInit goes into the Seratio section of the settings, and this server is built
    // straight from the factory, not through standIns.documentServer().
    settings.setProperty("Seratio", "FastSeratioInit", "1");
    DocumentServer server = (DocumentServer) new RALVILORClassFactory().getDocumentServerInstance(settings);
    ITicket ticket = server.login(server.getSystem("TEST"), "admin", "secret".toCharArray());
    assertTrue(ticket.isValid());
    server.logout(ticket);
  }
}
