package de.ralvilor.bluelineimpl;

import static org.junit.Assert.*;

import com.sytavia.blueline.IDescriptor;
import com.sytavia.blueline.IDocument;
import com.sytavia.blueline.IDocumentHitList;
import com.sytavia.blueline.IQueryParameter;
import com.sytavia.blueline.IQueryValueDescriptor;
import com.sytavia.blueline.ISerClassFactory;
import com.sytavia.blueline.ISession;
import com.sytavia.blueline.IValueDescriptor;

import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * README's example path: settings -> DocumentServer -> login -> archive -> query -> read back -> logout.
 */
public class StartTest {

  private StandIns standIns;

  @Before
  public void start() throws Exception {
    standIns = new StandIns();
  }

  @After
  public void stop() {
    standIns.stop();
  }

  @Test
  public void archiveQueryAndReadBack() throws Exception {
    ISerClassFactory factory = new RALVILORClassFactory();
    DocumentServer server = standIns.documentServer();
    ISession session = standIns.login(server);
    IDescriptor name = server.getDescriptorByName("Name", session)[0];

    IDocument doc = factory.getDocumentInstance("INTUITIV", new Date(), "0000", "0001", session);
    IValueDescriptor key = factory.getValueDescriptorInstance(name);
    key.addValue("StartTest");
    doc.addDescriptor(key);
    doc.addPartDocument(factory.getDocumentPartInstance(factory.getFDEInstance(2), "Hello archive".getBytes()), 0);
    server.archiveDocument(doc, session);

    IQueryValueDescriptor query = factory.getQueryValueDescriptorInstance(name);
    query.addValue("StartTest");
    IQueryParameter qp = factory.getQueryParameterInstance(new String[] {"INTUITIV"}, new Date(0),
        new Date(System.currentTimeMillis() + 86400000L));
    qp.addValueDescriptor(query);
    IDocumentHitList hits = server.query(qp, session);
    assertEquals(1, hits.getTotalHitCount());
    assertEquals("Hello archive", new String(hits.getDocuments()[0].getPartDocument(0, 0).getRawData()));
    server.logout(session);
  }
}
