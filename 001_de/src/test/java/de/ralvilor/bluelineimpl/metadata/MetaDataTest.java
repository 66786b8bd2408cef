/*
 * Starts DocumentServers from changed settings to check how metadata is stored and found. One test
 * roots the default source in a temporary folder and writes and reads a descriptor's data. It then
 * registers two database-backed sources in turn and shows that the later one answers a query type
 * first. The other test shows that an unloadable source class stops the server from starting.
 */
package de.ralvilor.bluelineimpl.metadata;

import static org.junit.Assert.*;

import com.sytavia.blueline.BlueLineException;
import com.sytavia.blueline.ISession;
import com.sytavia.blueline.MetaDataException;

import de.ralvilor.bluelineimpl.DocumentServer;
import de.ralvilor.bluelineimpl.RALVILORClassFactory;
import de.ralvilor.bluelineimpl.WithStandIns;
import de.ralvilor.bluelineimpl.interfaces.deprecated.IDefaultMetaDataSource;
import de.ralvilor.bluelineimpl.interfaces.deprecated.IMetaData;
import de.ralvilor.bluelineimpl.interfaces.deprecated.IMetaDataDescriptor;
import de.ralvilor.shared.properties.ItaProperties;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Metadata through DocumentServer: the maker's component (the IntuitivMetaData stand-in)
 * and the generic metadata of MetaDataManager with its three sources.
 */
public class MetaDataTest extends WithStandIns {

  /**
   * ClassRule gives one temporary folder for the whole class, removed after the last test; it is
   * passed as the MetaDataInit root.
   */
  @ClassRule
  public static TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void metaDataComesBack() throws Exception {
    ItaProperties settings = standIns.settings();
    settings.setProperty("MetaData", "MetaDataInit", folder.getRoot().getPath());
    DocumentServer server = (DocumentServer) new RALVILORClassFactory().getDocumentServerInstance(settings);
    ISession session = standIns.login(server);
    // Resolving archive class Default checks that the server runs with the changed settings before
    // any metadata is touched.
    assertEquals("0000", server.getArchiveClassByName(session, "Default").getID());

    // the default source: one .meta file a descriptor
    IMetaDataDescriptor notes = server.getMetaDataDescriptorInstance("Notes");
    notes.setApplication("App");
    notes.setInstance("one");
    server.setMetaData(notes, new ByteArrayInputStream("hello".getBytes()));
    assertEquals("hello", read(server.getMetaData(notes)));

    // the Seratio sources answer the types they manage, the last registered first
    String seratio = "localhost:" + settings.getProperty("Global", "SeratioPort") + ":SYSTEM";
    IDefaultMetaDataSource swa = source(new SWASeratioMetaDataSource(), seratio, server);
    // a fresh descriptor (no application, instance or type) selects every row
    assertEquals("<swa/>", read(swa.getMetaData(swa.getMetaDataDescriptorInstance())));
    server.registerMetaDataSource(swa);
    IMetaDataDescriptor query = server.getMetaDataDescriptorInstance("DocClassQuery");
    query.setInstance("Q1");
    assertEquals("<swa/>", read(server.getMetaData(query)));
    IDefaultMetaDataSource appData = source(new SeratioMetaDataSource(), seratio, server);
    assertEquals("<appdata/>", read(appData.getMetaData(appData.getMetaDataDescriptorInstance())));
    server.registerMetaDataSource(appData);
    assertEquals("<appdata/>", read(server.getMetaData(query)));
    server.logout(session);
  }

  @Test
  public void sourceClassNotLoadable() throws Exception {
    ItaProperties settings = standIns.settings();
    settings.setProperty("MetaData", "MetaDataDefaultSourceClass", "de.ralvilor.bluelineimpl.metadata.NoSuchSource");
    try {
      new RALVILORClassFactory().getDocumentServerInstance(settings);
      fail("server started without its metadata source");
    } catch (BlueLineException e) {
      // The load failure reaches the caller as a BlueLineException with the MetaDataException as
      // cause, so the factory's callers catch a single type.
      assertTrue(e.getCause() instanceof MetaDataException);
    }
  }

  private static IDefaultMetaDataSource source(IDefaultMetaDataSource source, String init, DocumentServer server)
      throws Exception {
    // init must come before any getMetaData; it hands the source the server's descriptor value
    // transformer and server key.
    source.init(init, server.getDecscriptorValueTransformator(), server.getServerKey());
    return source;
  }

  private static String read(IMetaData[] found) throws Exception {
    // Every lookup here must find exactly one entry; its stream is read fully, closed, and turned
    // into text with the platform charset.
    assertEquals(1, found.length);
    InputStream in = found[0].getData();
    String data = new String(in.readAllBytes());
    in.close();
    return data;
  }
}
