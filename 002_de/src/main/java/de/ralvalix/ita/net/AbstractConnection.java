package de.ralvalix.ita.net;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * The adapter interface which both the SSLConnection and Connection
 * implement.
 * 
 * 
 */
public interface AbstractConnection {

    /**
     * return the outputstream
     * @return the outputstream or null
     */
    OutputStream getOutputStream();

    /**
     * return the inputstream
     * @return the inputstream or null
     */
    InputStream getInputStream();

    /**
     * closes all open streams and the connection itself
     */
    void close();

}
