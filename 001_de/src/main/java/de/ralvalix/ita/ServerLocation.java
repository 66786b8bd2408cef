package de.ralvalix.ita;

/**
 * Where the ITA orders of one server key go: the archive server's host and port, plus the host
 * and port of its Seratio server.
 */
public class ServerLocation {

  private String serverKey = null;
  private String host = null;
  private int port = 0;
  private String seratioHost = null;
  private int seratioPort = 0;

  public ServerLocation(String serverKey) {
    this.serverKey = serverKey;
  }

  public String getHost() {
    return host;
  }

  public void setHost(String host) {
    this.host = host;
  }

  public int getPort() {
    return port;
  }

  public void setPort(int port) {
    this.port = port;
  }

  public void setSeratioHost(String seratioHost) {
    this.seratioHost = seratioHost;
  }

  public void setSeratioPort(int seratioPort) {
    this.seratioPort = seratioPort;
  }

} // ServerLocation
