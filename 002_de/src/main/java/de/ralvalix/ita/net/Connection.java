package de.ralvalix.ita.net;

import de.ralvilor.shared.dumpsocket.DumpSocket;
import de.ralvalix.tools.BluelineUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.logging.Log;

/**
 * The adapter class which implements the non-ssl connection type.
 * 
 * 
 */
public class Connection implements AbstractConnection {

    private Socket sock = null;

    private static final Log log = BluelineUtils.getLog("Connection");

    /**
     * basic constructor, creates the internal socket
     * 
     * @param host
     *            host name
     * @param port
     *            port number
     * @param useDumpSocket
     *            whether to use a dumpsocket object or not
     * @param destDir
     *            where to write the dump files to
     * @param readTimeOut
     *            read timeout value
     * @param lingerTime
     *            the linger time
     * @throws IOException
     *             if there is a problem during socket creation
     * @throws KeyManagementException
     *             if there is a problem during socket creation
     * @throws NoSuchAlgorithmException
     *             if there is a problem during socket creation
     * @throws UnknownHostException
     *             if there is a problem during socket creation
     */
    public Connection(String host, int port, boolean useDumpSocket, File destDir, int readTimeOut, int lingerTime)
            throws IOException, UnknownHostException, KeyManagementException, NoSuchAlgorithmException {
        String id = Long.toString(System.currentTimeMillis());
        if (useDumpSocket) {
            this.sock = new DumpSocket(destDir, id + "_in", id + "_out", ".bin", host, port,
                readTimeOut, lingerTime);
        } else {
            this.sock = new Socket(host, port);
            this.sock.setSoTimeout(readTimeOut);
            if (lingerTime > -1) {
                this.sock.setSoLinger(true, lingerTime);
            }
        }
    }

    /**
     * gets the outputstream from the socket
     * @return the outputstream
     */
    public OutputStream getOutputStream() {
        OutputStream os = null;
        try {
            os = new BufferedOutputStream(this.sock.getOutputStream());
        } catch (IOException ioe) {
            log.error("Could not create buffered output stream", ioe);
        }

        return os;
    }

    /**
     * returns the inputstream from the socket
     * @return the inputstream
     */

    public InputStream getInputStream() {
        InputStream is = null;
        try {
            is = new BufferedInputStream(this.sock.getInputStream());
        } catch (IOException ioe) {
            log.error("Could not create buffered input stream", ioe);
        }
        return is;
    }

    /**
     * closes the socket
     */
    public void close() {
        try {
            this.sock.close();
        } catch (IOException ioe) {
            log.error("Could not close socket", ioe);
        }
    }
}
