/*
 * Checks the lock life cycle of one archived document through the server and session that
 * WithSession provides. It covers check-out, each form in which the server reports a lock,
 * check-in, and revoke by the owner and by another user. It also covers the refusals for a second
 * check-out, a check-in by another user, and a lock lookup on a search that was never run.
 * assertLock holds the values shared by every lock report, so each form is compared against the
 * same user, system, TeilBestand and path. Each test ends with the document checked in or revoked.
 */
package de.ralvilor.bluelineimpl;

import static org.junit.Assert.*;

import com.sytavia.blueline.BlueLineException;
import com.sytavia.blueline.IDocument;
import com.sytavia.blueline.IQueryParameter;
import com.sytavia.blueline.ISession;
import com.sytavia.blueline.lock.ILockInfo;

import de.ralvilor.shared.archiv.exception.ServerException;
import de.ralvalix.ita.order.LockInfo;

import java.util.Date;

import org.junit.Test;

/**
 * Check-out, check-in and revoke (ita.order Lock) and the lock info in each form (LockedDocuments
 * 7/2 and 7/3).
 */
public class CheckoutTest extends WithSession {

  /**
   * Every lock checked here is taken by the session's user, so each report must carry user and
   * system id 0001 and TeilBestand INTUITIV. The LockInfo casts assume each server call returns
   * that class; any other ILockInfo would fail with a ClassCastException.
   */
  private static void assertLock(ILockInfo info, String path) {
    assertEquals("0001", info.getUserID());
    assertEquals("0001", ((LockInfo) info).getSystemID());
    assertEquals("INTUITIV", info.getTeilBestand());
    assertEquals(path, info.getLocalCheckoutPath());
    assertTrue(((LockInfo) info).isLockedByBlueline());
  }

  @Test
  public void checkedOutDocumentShowsLockUntilReleased() throws Exception {
    IDocument doc = archive(server, session, "Checkout", 0);
    String vk = doc.getVersionKey();
    server.checkoutDocument(session, doc, "C:\\tmp\\doc");

    assertLock(server.getDocumentCheckOutInfo(session, doc), "C:\\tmp\\doc");
    assertLock(doc.getCheckOutInfo(), "C:\\tmp\\doc");
    // get(0) takes the first listed lock, so this check assumes no other lock of the user comes
    // before this document's.
    assertLock((ILockInfo) server.getCheckedOutDocuments(session, null).get(0), "C:\\tmp\\doc");
    assertLock((ILockInfo) server.getCheckedOutDocuments(session, true, null).get(0), "C:\\tmp\\doc");
    // the locks among the hits of a search
    RALVILORClassFactory factory = new RALVILORClassFactory();
    // The search is run with server.query before its locks are asked for.
    // getCheckedOutDocumentsForQuery works on the hits of a search the server has already run;
    // lockErrors shows an unrun search failing with 60029.
    IQueryParameter qp = factory.getQueryParameterInstance(new String[] {"INTUITIV"},
        factory.getExpressionInstance(server.getDescriptorByName("Name", session)[0], new String[] {"Checkout"}),
        new Date(0), new Date());
    server.query(qp, session);
    // The query form and the document-array form return maps keyed by the version key vk.
    // getCheckOutInfos returns an array in the order of the documents passed.
    assertLock((ILockInfo) server.getCheckedOutDocumentsForQuery(session, qp, 10).get(vk), "C:\\tmp\\doc");
    assertLock((ILockInfo) server.getCheckOutInformations(session, new IDocument[] {doc}).get(vk), "C:\\tmp\\doc");
    assertLock(server.getCheckOutInfos(session, new IDocument[] {doc})[0], "C:\\tmp\\doc");

    server.checkinDocument(session, doc);
    assertNull(server.getDocumentCheckOutInfo(session, doc));
    assertTrue(server.getCheckedOutDocuments(session, null).isEmpty());

    // A null checkout path is reported back as an empty string, not as null.
    server.checkoutDocument(session, doc, null);
    assertEquals("", server.getDocumentCheckOutInfo(session, doc).getLocalCheckoutPath());
    server.revokeCheckoutDocument(session, doc);
    assertNull(server.getDocumentCheckOutInfo(session, doc));

    // revoke by lock info: tester's role has position A
    server.checkoutDocument(session, doc, "C:\\tmp\\doc");
    ISession tester = server.createSession(server.login(session.getSystem(), "tester", "secret".toCharArray()));
    // Here revokeCheckoutDocument gets the ILockInfo read through tester's own session instead of
    // the document. Afterwards the owner's session also sees no lock.
    server.revokeCheckoutDocument(tester, server.getDocumentCheckOutInfo(tester, doc));
    assertNull(server.getDocumentCheckOutInfo(session, doc));
  }

  /** Already checked out (77/12), no check-in right (77/9), the locks of an unknown search. */
  @Test
  public void lockErrors() throws Exception {
    IDocument doc = archive(server, session, "Locked", 0);
    server.checkoutDocument(session, doc, "C:\\tmp\\doc");
    try {
      // A second session from standIns.login tries to lock the document while the first lock
      // holds. The server must refuse with 77012 instead of taking the lock over.
      server.checkoutDocument(standIns.login(server), doc, "D:\\other");
      fail("second check-out");
    } catch (ServerException e) {
      assertEquals(77012, e.getErrorCode());
    }
    // another user: tester, whose role belongs to a unit (check-in sends the session's unit)
    ISession tester = server.createSession(server.login(session.getSystem(), "tester", "secret".toCharArray()));
    // A ServerException here fails the test. The refusal must arrive as a plain BlueLineException
    // carrying exactly the message checked below.
    try {
      server.checkinDocument(tester, doc);
      fail("check-in by another user");
    } catch (ServerException e) {
      fail("77/9 has its own message: " + e);
    } catch (BlueLineException e) {
      assertEquals("Could not check in document! Reason: check in not permitted", e.getMessage());
    }
    // the locks among the hits of a search the server has not run
    IQueryParameter unknown = new RALVILORClassFactory().getQueryParameterInstance(new String[] {"INTUITIV"},
        new Date(0), new Date());
    try {
      server.getCheckedOutDocumentsForQuery(session, unknown, 10);
      fail("locks of an unknown search");
    } catch (ServerException e) {
      assertEquals(60029, e.getErrorCode());
    }
    // Checks the document back in so the lock taken at the start does not stay behind.
    server.checkinDocument(session, doc);
  }
}
