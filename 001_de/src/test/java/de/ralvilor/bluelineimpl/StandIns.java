package de.ralvilor.bluelineimpl;

import com.sytavia.blueline.ISession;

import de.ralvilor.shared.properties.ItaProperties;

import stubs.archive.ArchiveServer;
import stubs.seratio.SeratioServer;

/**
 * Test helper: both stand-in servers in-process on free ports, and the settings file of the main
 * code pointed at them. Login: system TEST, user admin, password secret (the stand-ins' seed).
 */
public class StandIns {

  public final ArchiveServer archive;

  public final SeratioServer seratio;

  private final int seratioPort;

  public StandIns() throws Exception {
    this(ArchiveServer.DEFAULT_VERSION);
  }

  public StandIns(String archiveVersion) throws Exception {
    this(0, archiveVersion, 0);
  }

  /** On the given ports, for the tools that reach the servers at fixed ones. */
  public StandIns(int archivePort, int seratioPort) throws Exception {
    this(archivePort, ArchiveServer.DEFAULT_VERSION, seratioPort);
  }

  private StandIns(int archivePort, String archiveVersion, int seratioPort) throws Exception {
    archive = new ArchiveServer(archivePort, archiveVersion);
    archive.start();
    seratio = new SeratioServer(seratioPort);
    this.seratioPort = seratio.start();
    archive.setSeratioDatabase(seratio.getJdbcUrl());
  }

  public int seratioPort() {
    return seratioPort;
  }

  /** blueline.ini of the main code, with the stand-ins' ports. */
  public ItaProperties settings() throws Exception {
    ItaProperties props = new ItaProperties(getClass().getResourceAsStream("/blueline.ini"));
    props.setProperty("Global", "ArchivPort", Integer.toString(archive.getPort()));
    props.setProperty("Global", "SeratioPort", Integer.toString(seratioPort));
    return props;
  }

  public DocumentServer documentServer() throws Exception {
    return (DocumentServer) new RALVILORClassFactory().getDocumentServerInstance(settings());
  }

  public ISession login(DocumentServer server) throws Exception {
    return server.createSession(server.login(server.getSystem("TEST"), "admin", "secret".toCharArray()));
  }

  public void stop() {
    archive.stop();
    seratio.stop();
  }
}
