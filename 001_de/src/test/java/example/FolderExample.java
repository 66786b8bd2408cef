package example;

import com.sytavia.blueline.IDocument;
import com.sytavia.blueline.ISession;
import com.sytavia.blueline.IValueDescriptor;

import de.ralvilor.bluelineimpl.Document;
import de.ralvilor.bluelineimpl.DocumentServer;
import de.ralvilor.bluelineimpl.RALVILORClassFactory;

import java.io.FileInputStream;
import java.util.Date;

/**
 * Input for README's runs of DeleteIntermediateVersions and CheckRecordDefinitions: archives a
 * folder (document type 2) in versions 0 .. count-1, each with one text part that links to
 * version 0 (to_id), and prints the id of each version.
 * Arguments: settings file, system, user, password, count.
 */
public class FolderExample {

  public static void main(String[] args) throws Exception {
    RALVILORClassFactory factory = new RALVILORClassFactory();
    DocumentServer server = (DocumentServer) factory.getDocumentServerInstance(new FileInputStream(args[0]));
    ISession session = server.createSession(server.login(server.getSystem(args[1]), args[2], args[3].toCharArray()));
    IDocument doc = factory.getDocumentInstance("INTUITIV", new Date(), "0000", "0001", session, 2);
    String first = null;
    for (int i = 0; i < Integer.parseInt(args[4]); i++) {
      if (i > 0) {
        doc = server.getNewDocumentVersion(doc, session);
      }
      IValueDescriptor key = factory.getValueDescriptorInstance(server.getDescriptorByName("Name", session)[0]);
      key.addValue("Folder");
      doc.addDescriptor(key);
      String text = "<version no=\"" + i + "\"" + (first == null ? "" : " to_id=\"" + first + "\"") + "/>";
      doc.addPartDocument(factory.getDocumentPartInstance(factory.getFDEInstance(2), text.getBytes()), 0);
      ((Document) doc).allowFolderHandling();
      server.archiveDocument(doc, session);
      if (first == null) {
        first = doc.getDocumentID().getID();
      }
      System.out.println(doc.getDocumentID().getID());
    }
    server.logout(session);
  }
}
