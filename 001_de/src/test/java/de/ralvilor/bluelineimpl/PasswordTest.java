package de.ralvilor.bluelineimpl;

import static org.junit.Assert.*;

import com.sytavia.blueline.ChangePasswordException;
import com.sytavia.blueline.ISession;
import com.sytavia.blueline.ISystem;
import com.sytavia.blueline.ITicket;
import com.sytavia.blueline.IUser;

import de.ralvalix.ita.util.HashConverter;
import de.ralvalix.ita.util.PasswordEncrypter;
import de.ralvilor.shared.seratio.Crypt;

import org.junit.Test;

/**
 * Job 4: password changes in the Seratio path (server 4.35) and the Login order path (4.39), the
 * password state; wrong old passwords and the hashes the client computes.
 */
public class PasswordTest extends WithStandIns {

  @Test
  public void changePasswordInBothPaths() throws Exception {
    for (String version : new String[] {"4.35", "4.39.0"}) {
      standIns.archive.setVersion(version);
      DocumentServer server = standIns.documentServer();
      ISystem system = server.getSystem("TEST");
      ITicket ticket = server.login(system, "admin", "secret".toCharArray());
      assertTrue(version, server.changePassword(ticket, "secret".toCharArray(), "geheim".toCharArray()));
      assertFalse(version, server.login(system, "admin", "secret".toCharArray()).isValid());
      Session session = (Session) server.login(system, "admin", "geheim");
      assertTrue(version, session.changePassword("geheim", "neu"));
      assertTrue(version, server.login(system, "admin", "neu".toCharArray(), "secret".toCharArray()).isValid());

      ISession back = server.login(system, "admin", "secret");
      IUser user = back.getUser();
      assertFalse(version, server.isPasswordExpired(user));
      assertTrue(version, server.canChangePassword(user));
      assertFalse(version, server.isPasswordEmpty(user));
      server.logout(back);
    }
  }

  @Test
  public void wrongOldPasswordAndTheClientsHashes() throws Exception {
    standIns.archive.setVersion("4.35");
    DocumentServer server = standIns.documentServer();
    ITicket ticket = server.login(server.getSystem("TEST"), "admin", "secret".toCharArray());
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
    assertEquals("", Crypt.cryptPassword("admin", ""));
    assertNull(PasswordEncrypter.encryptPassword("admin", ""));
    // the Login order's SHA1: Base64 of SHA-1 over the windows-1252 bytes
    assertEquals("5en6G6MezRroT3XKqkdPOmY/BfQ=", HashConverter.b("secret", "SHA1"));
  }
}
