/*
 * Stand-in for the Seratio SQL server, written for tests of the client library. It is NOT the real
 * Seratio server: it only speaks the wire format the client code writes and reads, and runs the SQL
 * the client sends on an embedded H2 database.
 *
 * SeratioSession: one accepted socket. Reads request blocks (de/ralvilor/shared/seratio/util/
 * SqlCommand.java), runs each SQL text as sent on its own JDBC connection (autocommit off) and
 * answers one reply per request. END_BLOCK or end of stream rolls back what is still open.
 */
package stubs.seratio;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

import org.h2.api.ErrorCode;

class SeratioSession extends Thread {

    /** Item opcodes of a request block. */
    static final int REQ_SQL = 0x07;
    static final int REQ_DATABASE = 0x06;

    /** The text the client looks for to tolerate a missing table (EvitaSecurityManager, OrgaManager). */
    static final String TABLE_NOT_DEFINED = "Database error: Table not defined.";

    private final SeratioServer server;
    private final Socket socket;
    private final Connection con;

    SeratioSession(SeratioServer server, Socket socket, Connection con) {
        super("seratio-stub-session-" + socket.getPort());
        setDaemon(true);
        this.server = server;
        this.socket = socket;
        this.con = con;
    }

    public void run() {
        try {
            InputStream in = new BufferedInputStream(socket.getInputStream());
            OutputStream out = new BufferedOutputStream(socket.getOutputStream(), Reply.BLOCK_SIZE + 16);
            while (true) {
                byte[] header = new byte[16];
                if (!readFully(in, header, true)) {
                    break; // end of stream
                }
                int payloadLen = Reply.getInt(header, 0);
                if (payloadLen == 0) {
                    // END_BLOCK: the unit of work is over, nothing is answered.
                    con.rollback();
                    continue;
                }
                if (payloadLen < 0) {
                    throw new IOException("Invalid block length " + payloadLen);
                }
                byte[] payload = new byte[payloadLen];
                readFully(in, payload, false);
                Reply reply = execute(payload);
                reply.writeTo(out);
                out.flush();
            }
        } catch (IOException e) {
            // connection closed or broken: the open transaction is rolled back below
        } catch (SQLException e) {
            System.err.println("SeratioServer: " + e);
        } finally {
            try {
                con.rollback();
            } catch (SQLException e) {
                // the database may be shut down already
            }
            try {
                con.close();
            } catch (SQLException e) {
                // as above
            }
            close();
            server.sessionEnded(this);
        }
    }

    /** Closes the socket; run() then rolls back and ends. */
    void close() {
        try {
            socket.close();
        } catch (IOException e) {
            // closed already
        }
    }

    /**
     * Parses the items of one request block and runs its SQL text. The text is decoded as
     * ISO-8859-1, so every byte the client's character set produced is kept as one character and
     * goes back unchanged in the replies.
     */
    private Reply execute(byte[] payload) {
        String sql = null;
        int pos = 0;
        while (pos + 6 <= payload.length) {
            int opcode = (payload[pos] & 0xFF) | ((payload[pos + 1] & 0xFF) << 8);
            int len = Reply.getInt(payload, pos + 2);
            pos += 6;
            if (len < 0 || len > payload.length - pos) {
                break;
            }
            if (opcode == REQ_SQL) {
                sql = new String(payload, pos, len, Reply.CHARSET);
            }
            // REQ_DATABASE names the Seratio database ("SYSTEM"); this stand-in has only one.
            pos += len;
        }
        Reply reply = new Reply();
        if (sql == null) {
            reply.error(-1, "Database error: No SQL command in request.");
            return reply;
        }
        Statement st = null;
        try {
            st = con.createStatement();
            if (st.execute(sql)) {
                ResultSet rs = st.getResultSet();
                ResultSetMetaData md = rs.getMetaData();
                int cols = md.getColumnCount();
                String[] ids = new String[cols];
                for (int i = 0; i < cols; i++) {
                    // Ids by position: some selects name the same column twice.
                    ids[i] = "C" + (i + 1);
                }
                reply.tableHeader(md, ids);
                String[] values = new String[cols];
                while (rs.next()) {
                    for (int i = 0; i < cols; i++) {
                        values[i] = rs.getString(i + 1);
                    }
                    reply.tableRow(ids, values);
                }
                rs.close();
            } else {
                reply.rowCount(st.getUpdateCount());
            }
        } catch (SQLException e) {
            reply = new Reply();
            int code = e.getErrorCode();
            if (code == ErrorCode.TABLE_OR_VIEW_NOT_FOUND_1
                    || code == ErrorCode.TABLE_OR_VIEW_NOT_FOUND_DATABASE_EMPTY_1
                    || code == ErrorCode.TABLE_OR_VIEW_NOT_FOUND_WITH_CANDIDATES_2) {
                reply.error(code, TABLE_NOT_DEFINED);
            } else {
                reply.error(code, "Database error: " + e.getMessage());
            }
        } finally {
            if (st != null) {
                try {
                    st.close();
                } catch (SQLException e) {
                    // nothing more to do
                }
            }
        }
        return reply;
    }

    /**
     * Fills buf completely. With atStart, an end of stream before the first byte returns false;
     * any other early end throws EOFException.
     */
    private static boolean readFully(InputStream in, byte[] buf, boolean atStart) throws IOException {
        int off = 0;
        while (off < buf.length) {
            int r = in.read(buf, off, buf.length - off);
            if (r < 0) {
                if (atStart && off == 0) {
                    return false;
                }
                throw new EOFException("Stream ended inside a block");
            }
            off += r;
        }
        return true;
    }
}
