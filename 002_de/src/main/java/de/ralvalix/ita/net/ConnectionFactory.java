package de.ralvalix.ita.net;

import de.ralvilor.shared.dumpsocket.DumpSocket;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * this class provides methods to open sockets in an easier fashion.
 * 
 *
 */
public class ConnectionFactory {

    private static ConnectionFactory me = null;

    // key is the host name, or host###port, mapped to whether SSL is used.
    private HashMap<String, Boolean> hostMap = new HashMap<String, Boolean>();

    private boolean useDumpSocket = false;

    private File destDir = null;

    private ConnectionFactory() {
        // empty
    }

    /**
     * singleton method. Returns a static instance of this
     *  
     * @return the one and only instance
     */
    public static ConnectionFactory getInstance() {
        if (me == null) {
            me = new ConnectionFactory();
        }
        return me;
    }

    private boolean useSSL(String host, int port) {
        String key;
        if (port > -1) {
            key = host + "###" + port;
        } else {
            key = host;
        }

        Boolean enabled = this.hostMap.get(key);
        if (enabled == null) {
            return false;
        } else {
            return enabled.booleanValue();
        }
    }

    /**
     * opens a socket connection
     * 
     * @param host
     *            the name of the host
     * @param port
     *            the port to connect to
     * @param readTimeOut
     *            read timeout value
     * @param lingerTime
     *            linger time to set
     * @return an AbstractConnection which might be a Connection object or a
     *         SSLConnection
     * @throws IOException
     *             if there is a problem during socket creation
     * @throws KeyManagementException
     *             if there is a problem during socket creation
     * @throws NoSuchAlgorithmException
     *             if there is a problem during socket creation
     */
    public AbstractConnection openSocketConnection(String host, int port, int readTimeOut, int lingerTime)
            throws IOException, KeyManagementException, NoSuchAlgorithmException {
        if (this.isUseSSL(host, port)) {
            return new SSLConnection(host, port, readTimeOut, lingerTime);
        } else {
            return new Connection(host, port, this.useDumpSocket, this.destDir, readTimeOut, lingerTime);
        }
    }

    /**
     * sets a switch whether to use a dump socket or not
     * @param enable switch whether to use a dump socket or not
     * @param dir the directory to write the files to
     */
    public void setUseDumpSocket(boolean enable, File dir) {
        this.useDumpSocket = enable;
        this.destDir = dir;
    }

    /**
     * returns the switch for the dump socket
     * @return the switch for the dump socket
     */
    public boolean isUseDumpSocket() {
        return this.useDumpSocket;
    }

    /**
     * sets a switch whether to use ssl or not for a host
     * @param host the host to change the ssl feature for
     * @param enable the new value for the ssl feature
     */
    public void setUseSSL(String host, boolean enable) {
        this.hostMap.put(host, Boolean.valueOf(enable));
    }

    /**
     * checks if the host given as parameter should be handled with ssl
     * @param host the host to test
     * @return a value indicating the ssl use
     */
    public boolean isUseSSL(String host) {
        return this.useSSL(host, -1);
    }

    /**
     * sets a switch whether to use ssl or not for a host and port
     * @param host the host to change the ssl feature for
     * @param port the port to change the ssl feature for
     * @param enable the new value for the ssl feature
     */
    public void setUseSSL(String host, int port, boolean enable) {
        this.hostMap.put(host + "###" + port, Boolean.valueOf(enable));
    }

    /**
     * checks if the host given as parameter should be handled with ssl
     * @param host the host to test
     * @param port the port to test
     * @return a value indicating the ssl use
     */
    public boolean isUseSSL(String host, int port) {
        return this.useSSL(host, port) || this.useSSL(host, -1);
    }

    /**
     * creates a socket for a host
     * @param host the host to connect to
     * @param port the port to connect to
     * @param readTimeOut read timeout value
     * @param lingerTime linger time to set
     * @return a socket (may be SSL Socket or a simple socket)
     * @throws IOException  if there is a problem during socket creation
     * @throws KeyManagementException  if there is a problem during socket creation
     * @throws NoSuchAlgorithmException if there is a problem during socket creation
     */
    public Socket openSocket(String host, int port, int readTimeOut, int lingerTime) throws IOException,
            KeyManagementException, NoSuchAlgorithmException {
        if (this.isUseSSL(host, port)) {
            return this.openSSLSocket(host, port, readTimeOut, lingerTime);
        } else {
            return this.openPlainSocket(host, port, readTimeOut, lingerTime);
        }
    }

    /**
     * creates a DumpSocket
     * 
     * @param destDir
     *            directory where dumpfiles should be written to
     * @param prefixIn
     *            prefix for data in
     * @param prefixOut
     *            prefix for data out
     * @param suffix
     *            suffix for filename to write in
     * @param host
     *            the host to connect to
     * @param port
     *            the port to connect to
     * @param readTimeOut
     *            read timeout value
     * @param lingerTime
     *            time for SO_LINGER
     * @return the newly created DumpSocket
     * @throws IOException
     *             if there is a problem during socket creation
     * @throws KeyManagementException
     *             if there is a problem during socket creation
     * @throws NoSuchAlgorithmException
     *             if there is a problem during socket creation
     */
    public Socket openDumpSocket(File destDir, String prefixIn,
            String prefixOut, String suffix, String host, int port,
            int readTimeOut, int lingerTime) throws IOException,
            KeyManagementException, NoSuchAlgorithmException {
        DumpSocket ds = null;
        ds = new DumpSocket(destDir, prefixIn, prefixOut, suffix, host, port, readTimeOut, lingerTime);

        return ds;
    }

    private Socket openPlainSocket(String host, int port, int readTimeOut, int lingerTime) throws IOException {
        Socket socket = null;

        socket = new Socket(host, port);
        try {
            socket.setSoTimeout(readTimeOut);
            if (lingerTime > -1) {
                socket.setSoLinger(true, lingerTime);
            }
        }
        catch (SocketException sex) {
            socket.close();
            throw (sex);
        }
        catch (RuntimeException re) {
            socket.close();
            throw (re);
        }
        return socket;
    }

    private Socket openSSLSocket(String host, int port, int readTimeOut, int lingerTime) throws IOException,
            KeyManagementException, NoSuchAlgorithmException {
        SSLSocket sock = null;
        SSLSocketFactory factory = null;
        SSLContext ctx;
        ctx = SSLContext.getInstance("TLS");
        ctx.init(null, null, null);
        factory = ctx.getSocketFactory();
        sock = (SSLSocket) factory.createSocket(host, port);
        try {
            SSLParameters params = sock.getSSLParameters();
            params.setEndpointIdentificationAlgorithm("HTTPS");
            sock.setSSLParameters(params);
            sock.setSoTimeout(readTimeOut);
            if (lingerTime > -1) {
                sock.setSoLinger(true, lingerTime);
            }
            sock.startHandshake();
        }
        catch (RuntimeException re) {
            sock.close();
            throw (re);
        }
        catch (IOException ioex) {
            sock.close();
            throw (ioex);
        }
        return sock;
    }
}
