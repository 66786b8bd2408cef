/*
 * Stand-in for the Seratio SQL server, written for tests of the client library. It is NOT the real
 * Seratio server: it only speaks the wire format the client code writes and reads, and runs the SQL
 * the client sends on an embedded H2 database.
 *
 * SeratioServer: listens on loopback, builds one H2 in-memory database per server instance from
 * schema.sql and seed.sql, and serves every accepted socket with its own SeratioSession.
 *
 * Start:  java -cp stubs.jar:h2.jar stubs.seratio.SeratioServer PORT [--db-port P]   (0 = a free port)
 *         --db-port also serves the database over H2's TCP server on P, for the archive stand-in
 *         (ArchiveServer --seratio-db jdbc:h2:tcp://localhost:P/mem:seratio_PORT)
 * Tests:  SeratioServer s = new SeratioServer(0); int port = s.start(); ... s.stop();
 */
package stubs.seratio;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.h2.tools.RunScript;
import org.h2.tools.Server;

public class SeratioServer {

    /** Schema and seed data, run in this order when the server starts. */
    static final String[] SCRIPTS = { "schema.sql", "seed.sql" };

    private final int requestedPort;
    private final String jdbcUrl;
    private final Set<SeratioSession> sessions = new HashSet<SeratioSession>();
    private ServerSocket serverSocket;
    private Thread acceptThread;
    private volatile boolean running;
    private Server tcpServer;

    /**
     * @param port the loopback port to listen on; 0 takes a free port, which start() returns.
     */
    public SeratioServer(int port) {
        this.requestedPort = port;
        // One database per server instance; every connection of this instance shares it.
        this.jdbcUrl = "jdbc:h2:mem:seratio_" + (port > 0 ? Integer.toString(port)
                : UUID.randomUUID().toString().replace("-", "")) + ";MODE=MSSQLServer;DB_CLOSE_DELAY=-1";
    }

    /** JDBC URL of the database in this JVM (for the archive stand-in in the same process). */
    public String getJdbcUrl() {
        return jdbcUrl;
    }

    /** Serves the database also over H2's TCP server on the given port (after start). */
    public synchronized void serveDatabase(int port) throws SQLException {
        tcpServer = Server.createTcpServer("-tcpPort", Integer.toString(port)).start();
    }

    /**
     * Creates the database, loads schema and seed data, opens the listening socket and starts
     * accepting. Returns the port listened on.
     */
    public synchronized int start() throws IOException, SQLException {
        Connection con = DriverManager.getConnection(jdbcUrl);
        try {
            for (int i = 0; i < SCRIPTS.length; i++) {
                InputStream in = SeratioServer.class.getResourceAsStream(SCRIPTS[i]);
                if (in == null) {
                    throw new IOException("Resource stubs/seratio/" + SCRIPTS[i] + " not found");
                }
                Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8);
                try {
                    RunScript.execute(con, reader);
                } finally {
                    reader.close();
                }
            }
        } finally {
            con.close();
        }

        serverSocket = new ServerSocket(requestedPort, 50, InetAddress.getLoopbackAddress());
        running = true;
        acceptThread = new Thread(new Runnable() {
            public void run() {
                acceptLoop();
            }
        }, "seratio-stub-accept-" + serverSocket.getLocalPort());
        acceptThread.setDaemon(true);
        acceptThread.start();
        return serverSocket.getLocalPort();
    }

    /**
     * Stops accepting, closes every open connection (their open transactions are rolled back) and
     * drops the database.
     */
    public void stop() {
        SeratioSession[] open;
        synchronized (this) {
            if (!running) {
                return;
            }
            running = false;
            try {
                serverSocket.close();
            } catch (IOException e) {
                // closing anyway
            }
            if (tcpServer != null) {
                tcpServer.stop();
            }
            synchronized (sessions) {
                open = sessions.toArray(new SeratioSession[sessions.size()]);
            }
        }
        for (int i = 0; i < open.length; i++) {
            open[i].close();
        }
        try {
            acceptThread.join(5000);
            for (int i = 0; i < open.length; i++) {
                open[i].join(5000);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        try {
            Connection con = DriverManager.getConnection(jdbcUrl);
            try {
                Statement st = con.createStatement();
                st.execute("SHUTDOWN");
                st.close();
            } finally {
                con.close();
            }
        } catch (SQLException e) {
            // the database is gone already
        }
    }

    private void acceptLoop() {
        while (running) {
            Socket socket;
            try {
                socket = serverSocket.accept();
            } catch (IOException e) {
                if (running) {
                    System.err.println("SeratioServer: accept failed: " + e);
                }
                return;
            }
            try {
                Connection con = DriverManager.getConnection(jdbcUrl);
                // Each socket is one transaction scope: the client sends "commit" and "rollback"
                // itself.
                con.setAutoCommit(false);
                SeratioSession session = new SeratioSession(this, socket, con);
                synchronized (sessions) {
                    sessions.add(session);
                }
                session.start();
            } catch (SQLException e) {
                System.err.println("SeratioServer: no database connection: " + e);
                try {
                    socket.close();
                } catch (IOException e2) {
                    // nothing more to do
                }
            }
        }
    }

    void sessionEnded(SeratioSession session) {
        synchronized (sessions) {
            sessions.remove(session);
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 1 && !(args.length == 3 && args[1].equals("--db-port"))) {
            System.err.println("usage: java stubs.seratio.SeratioServer PORT [--db-port P]   (0 = a free port)");
            System.exit(2);
        }
        SeratioServer server = new SeratioServer(Integer.parseInt(args[0]));
        int port = server.start();
        System.out.println("Seratio stand-in listening on 127.0.0.1:" + port);
        if (args.length == 3) {
            server.serveDatabase(Integer.parseInt(args[2]));
            System.out.println("its database: jdbc:h2:tcp://localhost:" + args[2] + "/"
                    + server.jdbcUrl.substring("jdbc:h2:".length(), server.jdbcUrl.indexOf(';')));
        }
        System.out.flush();
        // Serves until the process is ended.
        Object forever = new Object();
        synchronized (forever) {
            while (true) {
                forever.wait();
            }
        }
    }
}
