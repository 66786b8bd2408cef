package de.ralvilor.bluelineimpl;

import static org.junit.Assert.*;

import com.sytavia.blueline.IDocument;
import com.sytavia.blueline.ISession;

import org.junit.Test;

/**
 * Server cache (ita.order CacheHandling, 7/22-27) and the history order (7/1).
 */
public class CacheTest extends WithStandIns {

  @Test
  public void cacheStateAndHistory() throws Exception {
    DocumentServer server = standIns.documentServer();
    ISession session = standIns.login(server);
    IDocument doc = archive(server, session, "Cache", 0);
    String[] ids = {doc.getDocumentID().getID()};
    assertEquals(2, server.checkCache(ids, session)[0]);
    server.insertCache(ids, session, 0);
    assertEquals(1, server.checkCache(ids, session)[0]);
    server.removeCache(ids, session);
    assertEquals(2, server.checkCache(ids, session)[0]);
    assertEquals("", server.getHistory(session, doc));
  }
}
