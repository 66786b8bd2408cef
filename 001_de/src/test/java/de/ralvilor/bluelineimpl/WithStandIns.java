package de.ralvilor.bluelineimpl;

import com.sytavia.blueline.IDescriptor;
import com.sytavia.blueline.IDocument;
import com.sytavia.blueline.ISession;
import com.sytavia.blueline.IValueDescriptor;

import java.util.Date;

import org.junit.AfterClass;
import org.junit.BeforeClass;

/**
 * Base of the test classes that start the stand-ins once a class: JUnit 4 runs the @BeforeClass
 * and the @AfterClass here for each subclass, before and after the subclass's own. A subclass adds
 * its setup in a @BeforeClass of another name. The field is shared by all subclasses: the test
 * classes run one after the other.
 */
public abstract class WithStandIns {

  protected static StandIns standIns;

  @BeforeClass
  public static void startStandIns() throws Exception {
    standIns = new StandIns();
  }

  @AfterClass
  public static void stopStandIns() {
    standIns.stop();
  }

  /** A new document of the given type in INTUITIV under Name = value. */
  protected static IDocument document(DocumentServer server, ISession session, String value, int type)
      throws Exception {
    RALVILORClassFactory factory = new RALVILORClassFactory();
    IDescriptor name = server.getDescriptorByName("Name", session)[0];
    IDocument doc = factory.getDocumentInstance("INTUITIV", new Date(), "0000", "0001", session, type);
    IValueDescriptor key = factory.getValueDescriptorInstance(name);
    key.addValue(value);
    doc.addDescriptor(key);
    return doc;
  }

  /** Archives a one-part document of the given type under Name = value. */
  protected static IDocument archive(DocumentServer server, ISession session, String value, int type) throws Exception {
    RALVILORClassFactory factory = new RALVILORClassFactory();
    IDocument doc = document(server, session, value, type);
    doc.addPartDocument(factory.getDocumentPartInstance(factory.getFDEInstance(2), value.getBytes()), 0);
    ((Document) doc).allowFolderHandling();
    server.archiveDocument(doc, session);
    return doc;
  }
}
