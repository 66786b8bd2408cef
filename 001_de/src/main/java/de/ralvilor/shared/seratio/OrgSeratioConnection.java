/*
 * Runs SQL text against a seratio server, opening a new socket for each command and guarding the
 * exchange with a semaphore fetched for the server key. executeQuery sends one command, reads one
 * answer and turns its table header and rows into a SeratioResult. executeUpdate sends the
 * command, then a commit or rollback chosen by the affected row count, and reads a second answer.
 * Both enter the semaphore first and leave it in finally, take read timeout and linger time from
 * BLConfig for the server key, and finish by sending an end block. Every failure reaches the
 * caller as SeratioException.
 */
package de.ralvilor.shared.seratio;

import de.ralvilor.bluelineimpl.config.BLConfig;
import de.ralvilor.bluelineimpl.interfaces.IDescriptorValueTransformator;
import de.ralvilor.shared.archiv.util.SeratioSemaphore;
import de.ralvilor.shared.seratio.util.NewBlockInputStream;
import de.ralvilor.shared.seratio.util.ServerAnswer;
import de.ralvilor.shared.seratio.util.SqlCommand;
import de.ralvilor.shared.util.SuperBufferedInputStream;
import de.ralvalix.ita.net.ConnectionFactory;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.sql.ResultSet;

import org.apache.log4j.Logger;

public class OrgSeratioConnection {

    /**
     * Fetched for serverKey in the constructor; each command acquires it before opening the socket
     * and releases it in finally.
     */
    private SeratioSemaphore semaphore;

    private Logger logger = Logger.getLogger("blueline.seratio");

    /**
     * Database name put into every SqlCommand; defaults to SYSTEM and is read anew by each
     * command, so a change via the setter affects only later calls.
     */
    private String systemDataBaseName = "SYSTEM";

    private String serverName = null;

    /**
     * Used both to obtain the semaphore and to look up timeout and linger settings in BLConfig on
     * every command.
     */
    private String serverKey = null;

    private int port = -1;

    /**
     * Passed into every SqlCommand and into the SeratioResult built by executeQuery.
     */
    private IDescriptorValueTransformator transformator;

    /**
     * Only stores settings; no socket is opened until a command runs.
     */
    public OrgSeratioConnection(String server, int port,
            IDescriptorValueTransformator transformator, String serverKey) {
        serverName = server;
        this.port = port;
        this.transformator = transformator;
        this.serverKey = serverKey;
        // Must follow the serverKey assignment, because the semaphore is looked up by that key.
        semaphore = SeratioSemaphore.getInstance(this.serverKey);
    }

    /**
     * Renders host:port (database), e.g. a host with port 4711 and the default database gives
     * host:4711 (SYSTEM).
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append(serverName).append(":").append(port).append(" (").append(
                systemDataBaseName).append(")");
        return buf.toString();
    }

    public String getSystemDataBaseName() {
        return systemDataBaseName;
    }

    public void setSystemDataBaseName(String systemTableName) {
        this.systemDataBaseName = systemTableName;
    }

    /**
     * Sends sqlCmd and returns the rows as a SeratioResult built from the answer's table header; a
     * server error or an answer without a header closes the socket and throws SeratioException.
     */
    public ResultSet executeQuery(String sqlCmd) throws SeratioException {
        try {
            // Acquired inside the try, so the finally block releases it whatever the outcome.
            semaphore.enter();
            ResultSet seratioresult = null;
            SqlCommand sql = new SqlCommand(systemDataBaseName, sqlCmd,
                    transformator);
            // Read timeout and linger time are fetched from BLConfig on each call rather than
            // cached in this object.
            Socket socket = ConnectionFactory.getInstance().openSocket(
                    serverName, port,
                    BLConfig.getSeratio(this.serverKey).getReadTimeOut(),
                    BLConfig.getSeratio(this.serverKey).getLingerTime());
            OutputStream out = new BufferedOutputStream(socket
                    .getOutputStream());
            // The query path stacks SuperBufferedInputStream under the block stream, unlike
            // executeUpdate, which wraps the raw socket stream.
            NewBlockInputStream in = new NewBlockInputStream(
                    new SuperBufferedInputStream(socket.getInputStream()));
            logger.debug(new StringBuffer().append("Excecute SqlCmd: >")
                    .append(sqlCmd).append("<").toString());
            // The buffered output must be flushed before the answer is read, or the command could
            // stay in the buffer while the read waits.
            out.write(sql.getRawData());
            out.flush();
            // Parses the server reply; error fields are checked before any table data is used.
            ServerAnswer answer = new ServerAnswer(in);
            if (answer.getErrorNumber() != null
                    || answer.getErrorString() != null) {
                // Builds Fehler(n):text, using -1 and Unknown for a missing part, e.g. only error
                // number 17 gives Fehler(17):Unknown.
                String errStr = new StringBuffer().append("Fehler(").append(
                        answer.getErrorNumber() == null ? "-1" : Integer
                                .toString(answer.getErrorNumber()
                                        .getErrorNumber())).append("):")
                        .append(
                                answer.getErrorString() == null ? "Unknown"
                                        : answer.getErrorString()
                                                .getErrorString()).toString();
                // Closed quietly so that a failing close cannot replace the server error thrown
                // next.
                closeQuietly(socket);
                throw new SeratioException(errStr);
            }
            // A query answer must carry a table header; without one the reply is rejected as
            // unknown data.
            if (answer.getTableHeader() != null) {
                seratioresult = new SeratioResult(answer.getTableHeader(),
                        answer.getRows(), transformator);
            } else {
                closeQuietly(socket);
                throw new SeratioException(
                        "Unknown data from seratio. No tableheader");
            }
            // The result is built before the end block is sent and the streams and socket are
            // closed.
            out.write(SqlCommand.getEndBlock());
            out.flush();
            out.close();
            in.close();
            socket.close();
            return seratioresult;
        } catch (UnknownHostException e) {
            logger.error(e);
            throw new SeratioException(new StringBuffer().append(
                    "Server ist nicht bekannt: ").append(e).toString());
        } catch (IOException e) {
            logger.error("Error-SeratioCommunication", e);
            throw new SeratioException(new StringBuffer().append(
                    "Fehler bei der Kommunikation mit dem Server: ")
                    .append(e).toString());
        } catch (KeyManagementException e) {
            logger.error("Error-SeratioCommunication", e);
            throw new SeratioException(new StringBuffer().append(
                    "Fehler bei der Kommunikation mit dem Server: ")
                    .append(e).toString());
        } catch (NoSuchAlgorithmException e) {
            logger.error("Error-SeratioCommunication", e);
            throw new SeratioException(new StringBuffer().append(
                    "Fehler bei der Kommunikation mit dem Server: ")
                    .append(e).toString());
        } catch (InterruptedException e) {
            throw new SeratioException(e);
        } finally {
            // Runs on every path, including the throws for server errors above.
            semaphore.leave();
        }
    }

    /**
     * Sends updtCmd, commits when the server reports more than zero affected rows and rolls back
     * otherwise, and returns that row count.
     */
    public int executeUpdate(String updtCmd) throws SeratioException {
        // Stays -1 when the answer carries no row count.
        int result = -1;
        try {
            semaphore.enter();
            SqlCommand sql = new SqlCommand(systemDataBaseName, updtCmd,
                    transformator);

            Socket socket = ConnectionFactory.getInstance().openSocket(
                    serverName, port,
                    BLConfig.getSeratio(this.serverKey).getReadTimeOut(),
                    BLConfig.getSeratio(this.serverKey).getLingerTime());
            OutputStream out = new BufferedOutputStream(socket
                    .getOutputStream());
            NewBlockInputStream in = new NewBlockInputStream(socket
                    .getInputStream());
            logger.debug(new StringBuffer().append("Excecute SqlCmd: >")
                    .append(updtCmd).append("<").toString());
            out.write(sql.getRawData());
            out.flush();
            ServerAnswer answer = new ServerAnswer(in);
            if (answer.getErrorNumber() != null
                    || answer.getErrorString() != null) {
                String errStr = new StringBuffer().append("Fehler(").append(
                        answer.getErrorNumber() == null ? "-1" : Integer
                                .toString(answer.getErrorNumber()
                                        .getErrorNumber())).append("):")
                        .append(
                                answer.getErrorString() == null ? "Unknown"
                                        : answer.getErrorString()
                                                .getErrorString()).toString();
                closeQuietly(socket);
                throw new SeratioException(errStr);
            }
            // commit only when rows were affected, otherwise roll back
            SqlCommand transCmd = new SqlCommand(systemDataBaseName,
                    "rollback", transformator);
            // Row count 3 gives commit and result 3; row count 0 keeps rollback and result 0; no
            // row count keeps rollback and result -1.
            if (answer.getRowCount() != null) {
                if (answer.getRowCount().getRowCount() > 0)
                    transCmd = new SqlCommand(systemDataBaseName, "commit",
                            transformator);
                result = answer.getRowCount().getRowCount();
            }
            // Sent on the same socket as the update, before the end block.
            out.write(transCmd.getRawData());
            out.flush();
            // The block stream is reset so that the reply to commit or rollback is parsed as a new
            // answer.
            in.reset();
            answer = new ServerAnswer(in);
            // An error from commit or rollback also throws, so the row count is not returned in
            // that case.
            if (answer.getErrorNumber() != null
                    || answer.getErrorString() != null) {
                String errStr = new StringBuffer().append("Fehler(").append(
                        answer.getErrorNumber() == null ? "-1" : Integer
                                .toString(answer.getErrorNumber()
                                        .getErrorNumber())).append("):")
                        .append(
                                answer.getErrorString() == null ? "Unknown"
                                        : answer.getErrorString()
                                                .getErrorString()).toString();
                closeQuietly(socket);
                throw new SeratioException(errStr);
            }
            out.write(SqlCommand.getEndBlock());
            out.flush();
            out.close();
            in.close();
            socket.close();
            return result;
        } catch (UnknownHostException e) {
            throw new SeratioException(new StringBuffer().append(
                    "Server ist nicht bekannt: ").append(e).toString());
        } catch (IOException e) {
            logger.error("Error-SeratioCommunication", e);
            throw new SeratioException(new StringBuffer().append(
                    "Fehler bei der Kommunikation mit dem Server: ")
                    .append(e).toString());
        } catch (KeyManagementException e) {
            logger.error("Error-SeratioCommunication", e);
            throw new SeratioException(new StringBuffer().append(
                    "Fehler bei der Kommunikation mit dem Server: ")
                    .append(e).toString());
        } catch (NoSuchAlgorithmException e) {
            logger.error("Error-SeratioCommunication", e);
            throw new SeratioException(new StringBuffer().append(
                    "Fehler bei der Kommunikation mit dem Server: ")
                    .append(e).toString());
        } catch (InterruptedException e) {
            throw new SeratioException(e);
        } finally {
            semaphore.leave();
        }
    }

    /**
     * Used only on server-error paths, so an IOException from close never replaces the
     * SeratioException about to be thrown; the close failure is logged at debug level only.
     */
    private void closeQuietly(Socket socket) {
        try {
            socket.close();
        } catch (IOException e) {
            logger.debug("Error closing seratio socket", e);
        }
    }



}
