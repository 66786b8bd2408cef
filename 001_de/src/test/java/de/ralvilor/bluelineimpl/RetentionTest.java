/*
 * Moves archived documents through remove, restore and delete, using the server and session shared
 * from WithSession, and checks where getDocument4ID still finds them. found uses the plain lookup
 * for state 1 and the lookup by id and retention state for any other state. Removed documents are
 * expected under state 2. manyDocuments repeats the cycle for 35 documents and also exercises the
 * cache and check-out info over that many ids.
 */
package de.ralvilor.bluelineimpl;

import static org.junit.Assert.*;

import com.sytavia.blueline.IDocument;
import com.sytavia.blueline.lock.ILockInfo;

import java.util.Arrays;

import org.junit.Test;

/**
 * Retention management (ita.order RetentionManagement, 7/40-45) and the orders that carry many
 * document ids.
 */
public class RetentionTest extends WithSession {

  private static boolean found(IDocument doc, int retentionState) throws Exception {
    if (retentionState == 1) {
      return server.getDocument4ID(doc.getDocumentID(), session) != null;
    }
    return server.getDocument4ID(session, doc.getDocumentID().getID(), retentionState) != null;
  }

  @Test
  public void removeRestoreAndDelete() throws Exception {
    IDocument doc = archive(server, session, "Retention", 0);
    server.removeDocument(session, doc);
    // removeDocument is expected to mark the passed object itself as removed.
    assertTrue(((Document) doc).isRemoved());
    assertFalse(found(doc, 1));
    assertTrue(found(doc, 2));

    server.restoreDocument(session, doc);
    assertFalse(((Document) doc).isRemoved());
    assertTrue(found(doc, 1));
    assertFalse(found(doc, 2));

    server.removeDocument(session, doc);
    // Deletion follows a removal; afterwards the document is found in neither state.
    server.deleteDocument(session, doc);
    assertFalse(found(doc, 1));
    assertFalse(found(doc, 2));
  }

  /** More ids than one 1920-byte block holds: multi-block orders, lock info in batches of 20. */
  @Test
  public void manyDocuments() throws Exception {
    // 35 ids, more than one order block holds.
    IDocument[] docs = new IDocument[35];
    String[] ids = new String[docs.length];
    for (int i = 0; i < docs.length; i++) {
      docs[i] = archive(server, session, "Many" + i, 0);
      ids[i] = docs[i].getDocumentID().getID();
    }
    server.insertCache(ids, session, 2);
    int[] cached = new int[docs.length];
    Arrays.fill(cached, 1);
    assertArrayEquals(cached, server.checkCache(ids, session));

    server.checkoutDocument(session, docs[0], "first");
    server.checkoutDocument(session, docs[34], "last");
    ILockInfo[] infos = server.getCheckOutInfos(session, docs);
    assertEquals("first", infos[0].getLocalCheckoutPath());
    // Index 20 falls in the second batch of 20 and is not checked out, so it is null; index 34
    // shows that batch is filled too.
    assertNull(infos[20]);
    assertEquals("last", infos[34].getLocalCheckoutPath());
    // The returned info is expected to be the same object now stored on the document.
    assertSame(infos[34], docs[34].getCheckOutInfo());
    server.checkinDocument(session, docs[0]);
    server.checkinDocument(session, docs[34]);

    server.removeDocuments(session, docs);
    assertTrue(found(docs[0], 2));
    assertTrue(found(docs[34], 2));
    server.restoreDocuments(session, docs);
    assertTrue(found(docs[34], 1));
    // Removed again first, as in the single-document case, before deletion.
    server.removeDocuments(session, docs);
    server.deleteDocuments(session, docs);
    assertFalse(found(docs[34], 2));
  }
}
