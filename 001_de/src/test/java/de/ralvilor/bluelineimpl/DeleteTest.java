/*
 * Exercises deleteDocumentByID. With the default server settings, a plain document and a folder at
 * version 0 are refused, while a later folder version is deleted. Servers built from changed
 * settings then delete both refused cases. assertRefused expects the refusal with an exact
 * message, and getDocument4ID confirms afterwards whether each document still exists.
 */
package de.ralvilor.bluelineimpl;

import static org.junit.Assert.*;

import com.sytavia.blueline.BlueLineException;
import com.sytavia.blueline.IDocument;

import de.ralvilor.shared.properties.ItaProperties;

import org.junit.Test;

/**
 * deleteDocumentByID (ita.order Delete, 8/0) and the conditions it checks first.
 */
public class DeleteTest extends WithSession {

  /** Version 1 of a folder (type 2). */
  private static IDocument folderVersion1(IDocument folder) throws Exception {
    // Builds and archives version 1, so the folder has a later version. A part is added because a
    // version without any part would fail to archive, as DocumentTest shows for empty
    // representations.
    IDocument v1 = server.getNewDocumentVersion(folder, session);
    ((Document) v1).allowFolderHandling();
    RALVILORClassFactory factory = new RALVILORClassFactory();
    v1.addPartDocument(factory.getDocumentPartInstance(factory.getFDEInstance(2), "v1".getBytes()), 0);
    server.archiveDocument(v1, session);
    return v1;
  }

  @Test
  public void folderVersionIsDeleted() throws Exception {
    IDocument folder = archive(server, session, "Folder", 2);
    IDocument v1 = folderVersion1(folder);
    assertEquals(1, v1.getVersionNumber());
    // version 0 stays while the folder has later versions
    assertRefused(folder, "Order not allowed for version 0.");
    assertNotNull(server.getDocument4ID(folder.getDocumentID(), session));
    // Version 1 is deleted outright, so getDocument4ID then returns null for its id.
    server.deleteDocumentByID(v1.getDocumentID(), session);
    assertNull(server.getDocument4ID(v1.getDocumentID(), session));
  }

  @Test
  public void deleteConditions() throws Exception {
    IDocument doc = archive(server, session, "Plain", 0);
    IDocument folder = archive(server, session, "Folder0", 2);
    // A type 0 document is refused as not being a record. A type 2 folder at version 0 is refused
    // for that version even though it has no later version.
    assertRefused(doc, "Order only allowed for records.");
    assertRefused(folder, "Order not allowed for version 0.");
    assertNotNull(server.getDocument4ID(doc.getDocumentID(), session));

    // DeleteOrderAllowed or IdentifyFolderManager: any document (another server key, so the
    // settings of the first server stay as they are)
    ItaProperties props = standIns.settings();
    props.setProperty("Global", "ArchivServerName", "127.0.0.1");
    props.setProperty("Global", "DeleteOrderAllowed", "1");
    DocumentServer allowed = (DocumentServer) new RALVILORClassFactory().getDocumentServerInstance(props);
    // Each deletion uses a session from standIns.login on that same server, not the shared session
    // of the default server.
    allowed.deleteDocumentByID(doc.getDocumentID(), standIns.login(allowed));
    props = standIns.settings();
    props.setProperty("Global", "IdentifyFolderManager", "1");
    // This server is built from settings fetched again from standIns.settings(), with only
    // IdentifyFolderManager set here. It deletes the version-0 folder that the default server
    // refused.
    DocumentServer folderManager = (DocumentServer) new RALVILORClassFactory().getDocumentServerInstance(props);
    folderManager.deleteDocumentByID(folder.getDocumentID(), standIns.login(folderManager));
    // Both lookups go through the default server, so the deletions made by the other two servers
    // are visible there as well.
    assertNull(server.getDocument4ID(doc.getDocumentID(), session));
    assertNull(server.getDocument4ID(folder.getDocumentID(), session));
  }

  /**
   * A BlueLineException with a different message fails the equality check. If no exception is
   * thrown, the test fails with the expected message as its text.
   */
  private static void assertRefused(IDocument doc, String message) throws Exception {
    try {
      server.deleteDocumentByID(doc.getDocumentID(), session);
      fail(message);
    } catch (BlueLineException e) {
      assertEquals(message, e.getMessage());
    }
  }
}
