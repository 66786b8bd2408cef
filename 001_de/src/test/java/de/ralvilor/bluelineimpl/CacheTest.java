/*
 * Archives small documents on the shared WithSession server, then checks the codes returned for
 * the cache state and the order of the actions recorded in the history.
 */
package de.ralvilor.bluelineimpl;

import static org.junit.Assert.*;

import com.sytavia.blueline.IDescriptor;
import com.sytavia.blueline.IDocument;

import org.junit.Test;

/**
 * Server cache (ita.order CacheHandling, 7/22-27) and the history order (7/1).
 */
public class CacheTest extends WithSession {

  @Test
  public void cacheState() throws Exception {
    IDocument doc = archive(server, session, "Cache", 0);
    String[] ids = {doc.getDocumentID().getID()};
    // checkCache returns one code per id: 2 before insert and after remove, 1 while the document
    // is cached.
    assertEquals(2, server.checkCache(ids, session)[0]);
    server.insertCache(ids, session, 0);
    assertEquals(1, server.checkCache(ids, session)[0]);
    server.removeCache(ids, session);
    assertEquals(2, server.checkCache(ids, session)[0]);
  }

  /** The history names each step a document went through, in order. */
  @Test
  public void historyNamesTheSteps() throws Exception {
    IDocument doc = archive(server, session, "History", 0);
    IDocument back = server.getDocument4ID(doc.getDocumentID(), session);
    IDescriptor name = server.getDescriptorByName("Name", session)[0];
    back.getDescriptor(name).setValues(new String[] {"Changed"});
    server.updateDocumentKeys(back, session);
    // The checkout path is only passed to the server; the test then looks for the checkout step in
    // the history.
    server.checkoutDocument(session, back, "C:\\tmp\\history");
    server.checkinDocument(session, back);

    String history = server.getHistory(session, back);
    String[] steps = {"archived", "descriptors changed", "checked out", "checked in"};
    int at = 0;
    for (int i = 0; i < steps.length; i++) {
      // Each search starts at the previous hit, so the steps must appear in this order, and at > 0
      // also rejects a first step found at position 0.
      at = history.indexOf("ACTION=\"" + steps[i] + "\"", at);
      assertTrue(steps[i] + " in " + history, at > 0);
    }
    assertTrue(history, history.contains("USER=\"admin\""));
  }
}
