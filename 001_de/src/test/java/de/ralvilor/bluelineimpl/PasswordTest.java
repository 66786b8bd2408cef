/*
 * Changes passwords on three server versions and checks which password a new login accepts
 * afterwards. It reads the [1800] table of the database at standIns.seratio's JDBC URL to see
 * whether a session row exists. Each pass puts the passwords back: admin goes from secret to
 * geheim to neu and back to secret through a login carrying a new password, and tester goes to neu
 * and back. Further tests cover a wrong old password, which is handled differently per version,
 * the hashes computed on the client, and a change attempted after the archive has stopped.
 */
package de.ralvilor.bluelineimpl;

import static org.junit.Assert.*;

import com.sytavia.blueline.ChangePasswordException;
import com.sytavia.blueline.ISession;
import com.sytavia.blueline.ISystem;
import com.sytavia.blueline.ITicket;
import com.sytavia.blueline.IUser;

import de.ralvilor.bluelineimpl.authentication.Ticket;
import de.ralvalix.ita.util.HashConverter;
import de.ralvalix.ita.util.PasswordEncrypter;
import de.ralvilor.shared.seratio.Crypt;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.Test;

/**
 * Password changes in the Seratio path (server 4.35), in Seratio with the Login order
 * (4.36) and in the Login order path (4.39), the password state; wrong old passwords and the
 * hashes the client computes.
 */
public class PasswordTest extends WithStandIns {

  @Test
  public void changePasswordInEachPath() throws Exception {
    for (String version : new String[] {"4.35", "4.36", "4.39.0"}) {
      standIns.archive.setVersion(version);
      DocumentServer server = standIns.documentServer();
      ISystem system = server.getSystem("TEST");
      Ticket ticket = (Ticket) server.login(system, "admin", "secret".toCharArray());
      assertTrue(version, server.changePassword(ticket, "secret".toCharArray(), "geheim".toCharArray()));
      // the ticket names the session of the login with the new password
      assertEquals(version, 0, ticket.getState());
      // Only on 4.35 is the ticket's client id found as a row in [1800] while logged in. After
      // logout no version has such a row.
      assertEquals(version, version.equals("4.35"), sessionRow(ticket.getClientID()));
      server.logout(ticket);
      assertFalse(version, sessionRow(ticket.getClientID()));
      // The old password now yields state 5, the same state that a wrong password gives.
      assertEquals(version, 5, ((Ticket) server.login(system, "admin", "secret".toCharArray())).getState());
      Session session = (Session) server.login(system, "admin", "geheim");
      // The String form on Session changes the password again and returns true on success.
      assertTrue(version, session.changePassword("geheim", "neu"));
      // This login form takes the current password neu and sets secret as the new one, so admin
      // starts the next pass with its original password.
      assertTrue(version, server.login(system, "admin", "neu".toCharArray(), "secret".toCharArray()).isValid());

      Session tester = (Session) server.login(system, "tester", "secret");
      assertTrue(version, tester.changePassword("secret", "neu"));
      assertEquals(version, 0, ((Ticket) server.login(system, "tester", "neu".toCharArray())).getState());
      assertEquals(version, 5, ((Ticket) server.login(system, "tester", "secret".toCharArray())).getState());
      // tester is switched back too, so the next pass and the other tests start from secret.
      assertTrue(version, tester.changePassword("neu", "secret"));

      ISession back = server.login(system, "admin", "secret");
      IUser user = back.getUser();
      // After these changes the user's password is neither expired nor empty, and it may still be
      // changed.
      assertFalse(version, server.isPasswordExpired(user));
      assertTrue(version, server.canChangePassword(user));
      assertFalse(version, server.isPasswordEmpty(user));
      server.logout(back);
    }
  }

  @Test
  public void loginWithAPasswordChangeKeepsOneSession() throws Exception {
    standIns.archive.setVersion("4.35");
    DocumentServer server = standIns.documentServer();
    ISystem system = server.getSystem("TEST");
    // The count is taken before the login and again after its logout, so a session row left behind
    // by the password change itself would raise it.
    int before = sessionRows();
    ITicket ticket = server.login(system, "tester", "secret".toCharArray(), "neu".toCharArray());
    assertTrue(ticket.isValid());
    server.logout(ticket);
    int after = sessionRows();
    // This second pair changes tester's password back to secret and lies outside the counted span.
    server.logout(server.login(system, "tester", "neu".toCharArray(), "secret".toCharArray()));
    // the session of the password change is not left behind
    assertEquals(before, after);
  }

  private static int sessionRows() throws Exception {
    // Each call opens its own connection and closes it in finally, so the count reflects the table
    // at that moment.
    Connection con = DriverManager.getConnection(standIns.seratio.getJdbcUrl());
    try {
      ResultSet rs = con.prepareStatement("SELECT COUNT(*) FROM [1800]").executeQuery();
      rs.next();
      return rs.getInt(1);
    } finally {
      con.close();
    }
  }

  /** Is there a session row [1800] of the client id in the Seratio stand-in's database? */
  private static boolean sessionRow(int clientID) throws Exception {
    Connection con = DriverManager.getConnection(standIns.seratio.getJdbcUrl());
    try {
      PreparedStatement select = con.prepareStatement("SELECT [90001801] FROM [1800] WHERE [90001801] = ?");
      // The client id is matched as a five-digit zero-padded string, so 42 is looked up as 00042.
      select.setString(1, String.format("%05d", clientID));
      // True as soon as one row matches.
      return select.executeQuery().next();
    } finally {
      con.close();
    }
  }

  @Test
  public void wrongOldPasswordAndTheClientsHashes() throws Exception {
    standIns.archive.setVersion("4.35");
    DocumentServer server = standIns.documentServer();
    ITicket ticket = server.login(server.getSystem("TEST"), "admin", "secret".toCharArray());
    // On 4.35 a wrong old password makes changePassword return false, while on 4.39.0 it throws
    // ChangePasswordException. Afterwards admin still logs in with secret.
    assertFalse(server.changePassword(ticket, "wrong".toCharArray(), "neu".toCharArray()));

    standIns.archive.setVersion("4.39.0");
    server = standIns.documentServer();
    ticket = server.login(server.getSystem("TEST"), "admin", "secret".toCharArray());
    try {
      server.changePassword(ticket, "wrong".toCharArray(), "neu".toCharArray());
      fail();
    } catch (ChangePasswordException e) {
    }
    assertTrue(server.login(server.getSystem("TEST"), "admin", "secret".toCharArray()).isValid());

    // Seratio's [90001004] and the Login order's HASH: the same 16-bit hash of password + user
    assertEquals("62774", Crypt.cryptPassword("admin", "secret"));
    assertEquals("62774", PasswordEncrypter.encryptPassword("admin", "secret"));
    // For an empty password the two hash routines differ: Crypt gives an empty string,
    // PasswordEncrypter gives null.
    assertEquals("", Crypt.cryptPassword("admin", ""));
    assertNull(PasswordEncrypter.encryptPassword("admin", ""));
    // the Login order's SHA1: Base64 of SHA-1 over the windows-1252 bytes
    assertEquals("5ee5B1HluIufM5RQsiaJInF/CgC=", HashConverter.b("secret", "SHA1"));
  }

  /** With the archive gone, a password change is refused with ChangePasswordException. */
  @Test
  public void changePasswordWithoutArchive() throws Exception {
    // A separate StandIns for 4.39.0 is used, so stopping its archive leaves standIns running for
    // the other tests. own.stop in finally runs even when an assert fails.
    StandIns own = new StandIns("4.39.0");
    try {
      DocumentServer server = own.documentServer();
      ITicket ticket = server.login(server.getSystem("TEST"), "admin", "secret".toCharArray());
      // The login happens while the archive is still running, so only the password change meets
      // the stopped archive.
      own.archive.stop();
      try {
        server.changePassword(ticket, "secret".toCharArray(), "neu".toCharArray());
        fail();
      } catch (ChangePasswordException e) {
      }
    } finally {
      own.stop();
    }
  }
}
