/*
 * Stand-in for the archive server, written for tests of the client library. It is NOT the real
 * archive server: it keeps documents in memory and speaks the wire format the client code
 * writes and reads, nothing more.
 *
 * Start:   java -cp <classes> stubs.archive.ArchiveServer PORT [options]
 *   PORT                0 takes a free port; the server listens on the loopback address only
 *   --version V         server version it reports, e.g. 4.35, 4.36, 4.37.1, 4.39 (default 4.39.0);
 *                       the client picks its login path by it
 *   --users FILE        users file (default: the resource stubs/archive/users.txt)
 *   --charset NAME      charset it reports: OEM850, OEM852, ANSI1252 (default), ANSI1250
 *   --seratio-db URL    JDBC URL of the Seratio stand-in's database (SeratioServer --db-port):
 *                       at versions 4.36 to 4.37.0 a login's password is checked in its user
 *                       table [1000], where the client writes a password change
 *   --verbose           log each order to stderr
 * In a test:  ArchiveServer s = new ArchiveServer(0); int port = s.start(); ... s.stop();
 */
package stubs.archive;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class ArchiveServer {

    public static final String DEFAULT_VERSION = "4.39.0";

    final Store store = new Store();
    Users users;
    String charset = "ANSI1252";
    int major;
    int minor;
    int patch;
    private boolean verbose;
    private String seratioDb;

    private final int requestedPort;
    private ServerSocket serverSocket;
    private Thread acceptThread;

    public ArchiveServer(int port) {
        this(port, DEFAULT_VERSION);
    }

    public ArchiveServer(int port, String version) {
        this.requestedPort = port;
        setVersion(version);
    }

    /** Version as "major.minor[.patch]". */
    public void setVersion(String version) {
        String[] f = version.trim().split("\\.");
        major = Integer.parseInt(f[0]);
        minor = f.length > 1 ? Integer.parseInt(f[1]) : 0;
        patch = f.length > 2 ? Integer.parseInt(f[2]) : 0;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }

    public void setSeratioDatabase(String jdbcUrl) {
        this.seratioDb = jdbcUrl;
    }

    /** Versions 4.36 to 4.37.0 keep the passwords in Seratio's user table. */
    boolean passwordsInSeratio() {
        return major == 4 && (minor == 36 || (minor == 37 && patch == 0));
    }

    /** The hash Seratio keeps for a user of a system ([90001004]), or null when there is none. */
    String seratioPassword(String system, String user) throws SQLException {
        if (seratioDb == null) {
            throw new SQLException("no Seratio database given (--seratio-db)");
        }
        Connection con = DriverManager.getConnection(seratioDb);
        try {
            PreparedStatement ps = con.prepareStatement("SELECT u.[90001004] FROM [1000] u, [3000] s"
                    + " WHERE s.[90003001] = u.[90001002] AND s.[90003002] = ? AND u.[90001003] = ?");
            ps.setString(1, system);
            ps.setString(2, user);
            ResultSet rs = ps.executeQuery();
            return rs.next() ? rs.getString(1) : null;
        } finally {
            con.close();
        }
    }

    /** Users from a file in the users.txt format (see Users). */
    public void setUsersFile(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            users = Users.load(in);
        } finally {
            in.close();
        }
    }

    /** Binds to the loopback address and serves in background threads; returns the port. */
    public synchronized int start() throws IOException {
        if (users == null) {
            users = Users.load(ArchiveServer.class.getResourceAsStream("users.txt"));
            if (users.users.isEmpty()) {
                System.err.println("ArchiveServer (stand-in): no users loaded, every login will fail");
            }
        }
        serverSocket = new ServerSocket(requestedPort, 50, InetAddress.getLoopbackAddress());
        acceptThread = new Thread(new Runnable() {
            public void run() {
                acceptLoop();
            }
        }, "archive-stand-in-accept");
        acceptThread.setDaemon(true);
        acceptThread.start();
        return serverSocket.getLocalPort();
    }

    public synchronized int getPort() {
        return serverSocket == null ? -1 : serverSocket.getLocalPort();
    }

    /** Stops listening; returns once the port is released. Open connections end by themselves. */
    public synchronized void stop() {
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException e) {
                // closing anyway
            }
            serverSocket = null;
        }
        if (acceptThread != null) {
            try {
                acceptThread.join(5000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            acceptThread = null;
        }
    }

    private void acceptLoop() {
        ServerSocket ss = serverSocket;
        while (ss != null && !ss.isClosed()) {
            final Socket s;
            try {
                s = ss.accept();
            } catch (IOException e) {
                break;
            }
            Thread t = new Thread(new Runnable() {
                public void run() {
                    serve(s);
                }
            }, "archive-stand-in-conn");
            t.setDaemon(true);
            t.start();
        }
    }

    /** One connection, one transaction; then half-close and wait for the client to close. */
    private void serve(Socket s) {
        try {
            s.setSoTimeout(120000);
            BufferedInputStream in = new BufferedInputStream(s.getInputStream());
            BufferedOutputStream out = new BufferedOutputStream(s.getOutputStream());
            new Handler(this, in, out).serve();
            out.flush();
            s.shutdownOutput();
            s.setSoTimeout(2000);
            byte[] buf = new byte[4096];
            while (in.read(buf) >= 0) {
                // drain what the client still sends, so closing does not reset the connection
            }
        } catch (SocketTimeoutException e) {
            // client did not close in time
        } catch (SocketException e) {
            // client went away
        } catch (IOException e) {
            log("connection: " + e);
        } finally {
            try {
                s.close();
            } catch (IOException e) {
                // nothing more to do
            }
        }
    }

    void log(String text) {
        if (verbose) {
            System.err.println("[archive stand-in] " + text);
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: ArchiveServer PORT [--version V] [--users FILE] [--charset NAME]"
                    + " [--seratio-db URL] [--verbose]");
            System.exit(2);
        }
        ArchiveServer server = new ArchiveServer(Integer.parseInt(args[0]));
        for (int i = 1; i < args.length; i++) {
            if (args[i].equals("--version") && i + 1 < args.length) {
                server.setVersion(args[++i]);
            } else if (args[i].equals("--users") && i + 1 < args.length) {
                server.setUsersFile(new File(args[++i]));
            } else if (args[i].equals("--charset") && i + 1 < args.length) {
                server.setCharset(args[++i]);
            } else if (args[i].equals("--seratio-db") && i + 1 < args.length) {
                server.setSeratioDatabase(args[++i]);
            } else if (args[i].equals("--verbose")) {
                server.setVerbose(true);
            } else {
                System.err.println("unknown option " + args[i]);
                System.exit(2);
            }
        }
        int port = server.start();
        System.out.println("archive server stand-in listening on 127.0.0.1:" + port + " (version "
                + server.major + "." + server.minor + "." + server.patch + ")");
        if (server.passwordsInSeratio() && server.seratioDb == null) {
            System.out.println("this version checks passwords in Seratio's database: give --seratio-db");
        }
        System.out.flush();
        Thread.currentThread().join();
    }
}
