/*
 * Runs the whole caller cycle against a live archive: it builds a server from a settings file,
 * logs in, archives a document with one text part and a Name value, queries for that value, prints
 * the first hit's part and logs out. Each server call takes the session made from the login
 * ticket, so login and createSession must come first and logout last.
 */
package example;

import com.sytavia.blueline.IDescriptor;
import com.sytavia.blueline.IDocument;
import com.sytavia.blueline.IDocumentHitList;
import com.sytavia.blueline.IDocumentPart;
import com.sytavia.blueline.IQueryParameter;
import com.sytavia.blueline.IQueryValueDescriptor;
import com.sytavia.blueline.ISerClassFactory;
import com.sytavia.blueline.ISession;
import com.sytavia.blueline.ISystem;
import com.sytavia.blueline.ITicket;
import com.sytavia.blueline.IValueDescriptor;

import de.ralvilor.bluelineimpl.DocumentServer;
import de.ralvilor.bluelineimpl.RALVILORClassFactory;

import java.io.FileInputStream;
import java.util.Date;

/**
 * The caller's part, as in README: settings file -> DocumentServer -> login -> archive a small
 * document -> query it -> read its part back -> logout.
 * Arguments: settings file (e.g. 001_de/src/main/resources/blueline.ini), system, user, password.
 */
public class ArchiveExample {

  public static void main(String[] args) throws Exception {
    ISerClassFactory factory = new RALVILORClassFactory();
    // Settings are read from the file path in args[0]; the cast gives access to DocumentServer
    // methods.
    DocumentServer server = (DocumentServer) factory.getDocumentServerInstance(new FileInputStream(args[0]));
    ISystem system = server.getSystem(args[1]);
    ITicket ticket = server.login(system, args[2], args[3].toCharArray());
    ISession session = server.createSession(ticket);

    // Takes the first descriptor named Name; indexing throws if the server returns none.
    IDescriptor name = server.getDescriptorByName("Name", session)[0];
    IDocument doc = factory.getDocumentInstance("INTUITIV", new Date(), "0000", "0001", session);
    IValueDescriptor key = factory.getValueDescriptorInstance(name);
    key.addValue("Example");
    doc.addDescriptor(key);
    // One text part with FDE type 2 goes into representation 0.
    doc.addPartDocument(factory.getDocumentPartInstance(factory.getFDEInstance(2), "Hello archive".getBytes()), 0);
    server.archiveDocument(doc, session);
    // The ID exists only after archiveDocument has run.
    System.out.println("Archived: " + doc.getDocumentID().getID());

    IQueryValueDescriptor query = factory.getQueryValueDescriptorInstance(name);
    query.addValue("Example");
    // The range runs from the epoch to 86400000 ms, i.e. 24 hours, after now, so the document just
    // archived falls inside it.
    IQueryParameter qp = factory.getQueryParameterInstance(new String[] {"INTUITIV"}, new Date(0),
        new Date(System.currentTimeMillis() + 86400000L));
    qp.addValueDescriptor(query);
    IDocumentHitList hits = server.query(qp, session);
    System.out.println("Hits: " + hits.getTotalHitCount());

    // Assumes at least one hit; an empty result throws ArrayIndexOutOfBoundsException here.
    IDocument found = hits.getDocuments()[0];
    IDocumentPart part = found.getPartDocument(0, 0);
    System.out.println("Part 0: " + new String(part.getRawData()));

    // Ends the session; later calls with it are not expected to work.
    server.logout(session);
  }
}
