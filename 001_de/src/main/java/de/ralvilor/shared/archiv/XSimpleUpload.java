/*
 * Archives a single file as a document through a document server built once from a configuration
 * stream. The constructor creates the factory and server on first use and stores them in static
 * fields shared by every instance, plus a per-instance session. archivTiffAsFaksim runs the file
 * through an import filter, collects its parts and the given descriptors into a new document and
 * passes it to the server.
 */
package de.ralvilor.shared.archiv;

import com.sytavia.blueline.BlueLineException;
import com.sytavia.blueline.IDocument;
import com.sytavia.blueline.IDocumentImportFilter;
import com.sytavia.blueline.IDocumentPart;
import com.sytavia.blueline.IDocumentServer;
import com.sytavia.blueline.ISerClassFactory;
import com.sytavia.blueline.ISession;

import de.ralvilor.bluelineimpl.DummySession;
import de.ralvilor.bluelineimpl.RALVILORClassFactory;

import java.io.File;
import java.io.InputStream;
import java.util.Date;

/**
 * Archives a file
 *
 */
public class XSimpleUpload  {

    /**
     * Fixed mask ID and version passed with every document this class creates.
     */
    public static final String DUMMY_MASKID = "0000";
    public static final String DUMMY_MASKVERSION = "0001";

    protected static ISerClassFactory factory;
    protected static IDocumentServer server;
    protected ISession session;

    public XSimpleUpload(InputStream blini,
                         String systemID,
                         String unitID,
                         String roleID,
                         String userID) throws BlueLineException {

        // create the server only once, then reuse it
        if(server == null) {
            // Only the first constructor call reads its blini stream; later instances reuse the
            // existing server and ignore the stream they were given.
            factory = new RALVILORClassFactory();
            server = factory.getDocumentServerInstance(blini);
        }
        session = new DummySession(systemID, unitID, roleID, userID);
    }

    public void archivTiffAsFaksim(String periName, ArchivDescriptor[] descs, File source, Date documentDate) throws BlueLineException {

        // generate filter
        IDocumentImportFilter filter = server.getDocumentImportFilter(0);

        // apply source
        filter.init(source);

        IDocument doc;
        try {
            // generate document
            doc = factory.getDocumentInstance(periName, documentDate, DUMMY_MASKID, DUMMY_MASKVERSION, session);

            // add descs
            for(int i = 0;i < descs.length; i++) {
                doc.addDescriptor(descs[i]);
            }

            // add parts
            IDocumentPart part;
            // Parts are pulled from the filter until it returns null, each added with 0 as second
            // argument.
            while((part=filter.getNextDocumentPart()) != null) {
                doc.addPartDocument(part, 0);
            }
        } finally {
            // clean
            filter.close();
        }

        // archive
        server.archiveDocument(doc, session);
    }
        public static void main(String args[]) {
        try {
            System.out.println("Start");
            XSimpleUpload xsu;
            // Usage: args[0] is the file read as the server configuration stream, args[1] the file
            // to archive; all four session IDs are "0002".
            xsu = new XSimpleUpload(new java.io.FileInputStream(args[0]), "0002", "0002", "0002", "0002");

            File src = new java.io.File(args[1]);
            // The file name goes into descriptor K1000, the only descriptor sent with the
            // document.
            ArchivDescriptor desc = new ArchivDescriptor("K1000", src.getName());
            System.out.println("Archiv file:" + src.getName());
            xsu.archivTiffAsFaksim("INTUITIV",
                                   new ArchivDescriptor[] {desc},
                                   src, new java.util.Date());
            System.out.println("Finished");
        } catch (Exception ex) {
            // Failures are only printed; main does not signal them through an exit code.
            ex.printStackTrace();
        }
    }

}
