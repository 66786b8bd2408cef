package de.ralvalix.ita.net;

import de.ralvalix.tools.BluelineUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.UnknownHostException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.commons.logging.Log;

/**
 * The adapter class which implements the ssl connection type.
 * 
 * 
 */
public class SSLConnection implements AbstractConnection {

    private SSLSocket sock = null;

    private static final Log log = BluelineUtils.getLog("SSLConnection");

    /**
     * basic constructor, needed to init my member variables, and create the internal
     * socket
     * 
     * @param host
     *            host name
     * @param port
     *            port number
     * @param readTimeOut
     *            read timeout value
     * @param lingerTime
     *            linger time to set
     * @throws IOException
     *            if there is a problem during socket creation
     * @throws UnknownHostException
     *            if there is a problem during socket creation
     */
    public SSLConnection(String host, int port, int readTimeOut, int lingerTime) throws IOException,
            UnknownHostException {
        SSLSocketFactory factory = null;
        try {
            SSLContext ctx;

            ctx = SSLContext.getInstance("TLS");
            ctx.init(null, null, null);

            factory = ctx.getSocketFactory();
        }
        catch (Exception ioe) {
            log.error("Exception during SSLConnection constructor", ioe);
            throw new IOException();
        }
        this.sock = (SSLSocket) factory.createSocket(host, port);
        try {
            this.sock.setSoTimeout(readTimeOut);
            if (lingerTime > -1) {
                this.sock.setSoLinger(true, lingerTime);
            }
            SSLParameters params = this.sock.getSSLParameters();
            params.setEndpointIdentificationAlgorithm("HTTPS");
            this.sock.setSSLParameters(params);
            this.sock.startHandshake();
        } catch (IOException | RuntimeException e) {
            try {
                this.sock.close();
            } catch (IOException ce) {
                e.addSuppressed(ce);
            }
            throw e;
        }
    }

    /**
     * gets the outputstream from the ssl socket
     * @return the outputstream
     */
    public OutputStream getOutputStream() {
        OutputStream os = null;
        try {
            os = new BufferedOutputStream(this.sock.getOutputStream());
        } catch(IOException ioe) {
            log.error("Could not create buffered output stream", ioe);
        }
        return os;
    }

    /**
     * returns the inputstream from the ssl socket
     * @return the inputstream
     */
    public InputStream getInputStream() {
        InputStream is = null;
        try {
            is = new BufferedInputStream(this.sock.getInputStream());
        } catch(IOException ioe){
            log.error("Could not create buffered input stream", ioe);
        }
        return is;
    }

    /**
     * closes the socket
     */
    public void close(){
        try {
            this.sock.close();
        } catch(IOException ioe) {
            log.error("Could not close socket", ioe);
        }
    }
}
