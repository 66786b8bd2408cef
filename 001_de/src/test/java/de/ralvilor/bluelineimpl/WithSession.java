package de.ralvilor.bluelineimpl;

import com.sytavia.blueline.ISession;

import de.ralvilor.shared.seratio.ISeratioConnection;

import java.lang.reflect.Field;

import org.junit.BeforeClass;

/**
 * Base of the test classes that share, besides the stand-ins, one DocumentServer from the settings
 * and a session of admin (see StandIns.login).
 */
public abstract class WithSession extends WithStandIns {

  protected static DocumentServer server;

  protected static ISession session;

  @BeforeClass
  public static void startSession() throws Exception {
    server = standIns.documentServer();
    session = standIns.login(server);
  }

  /** The server's Seratio connection (a private field of DocumentServer). */
  protected static ISeratioConnection seratioConnection() throws Exception {
    Field field = DocumentServer.class.getDeclaredField("seratioConnection");
    field.setAccessible(true);
    return (ISeratioConnection) field.get(server);
  }
}
