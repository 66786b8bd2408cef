package de.ralvilor.shared.dumpsocket;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Socket, der alle empfangenen und gesendeten Bytes zusaetzlich in Dateien
 * schreibt: empfangene nach dir/inPrefix+suffix, gesendete nach
 * dir/outPrefix+suffix. Die Dateien werden fortgeschrieben, weitere
 * Verbindungen mit denselben Namen haengen ihre Daten an.
 *
 */
public class DumpSocket extends Socket {

    /** Datei fuer die empfangenen Daten */
    private File inFile;

    /** Datei fuer die gesendeten Daten */
    private File outFile;

    private InputStream in = null;

    private OutputStream out = null;

    /**
     * Oeffnet die Verbindung und setzt Read-Timeout und SO_LINGER wie
     * ConnectionFactory bei einem einfachen Socket (linger -1: nicht setzen).
     *
     * @param dir Verzeichnis der Dump-Dateien
     * @param inPrefix Dateiname fuer empfangene Daten
     * @param outPrefix Dateiname fuer gesendete Daten
     * @param suffix Endung beider Dateien
     * @param host Rechner
     * @param port Port
     * @param readTimeOut Read-Timeout in Millisekunden
     * @param linger Zeit fuer SO_LINGER
     * @throws IOException wenn die Verbindung nicht zustande kommt
     */
    public DumpSocket(File dir, String inPrefix, String outPrefix, String suffix,
            String host, int port, int readTimeOut, int linger) throws IOException {
        super(host, port);
        this.inFile = new File(dir, inPrefix + suffix);
        this.outFile = new File(dir, outPrefix + suffix);
        setSoTimeout(readTimeOut);
        if (linger > -1) {
            setSoLinger(true, linger);
        }
    }

    /**
     * Liefert bei jedem Aufruf denselben Strom; die Dump-Datei wird beim
     * ersten Aufruf geoeffnet.
     */
    public synchronized InputStream getInputStream() throws IOException {
        if (this.in == null) {
            this.in = new DumpInputStream(super.getInputStream(),
                    new FileOutputStream(this.inFile, true));
        }
        return this.in;
    }

    /**
     * Liefert bei jedem Aufruf denselben Strom; die Dump-Datei wird beim
     * ersten Aufruf geoeffnet.
     */
    public synchronized OutputStream getOutputStream() throws IOException {
        if (this.out == null) {
            this.out = new DumpOutputStream(super.getOutputStream(),
                    new FileOutputStream(this.outFile, true));
        }
        return this.out;
    }

    /**
     * Schliesst den Socket und die Dump-Dateien.
     */
    public synchronized void close() throws IOException {
        try {
            super.close();
        } finally {
            if (this.in != null) {
                ((DumpInputStream) this.in).closeDump();
            }
            if (this.out != null) {
                ((DumpOutputStream) this.out).closeDump();
            }
        }
    }

    /**
     * Eingabestrom, der jedes gelesene Byte auch in die Dump-Datei schreibt.
     */
    private static class DumpInputStream extends FilterInputStream {

        private OutputStream dump;

        DumpInputStream(InputStream in, OutputStream dump) {
            super(in);
            this.dump = dump;
        }

        public int read() throws IOException {
            int b = super.read();
            if (b != -1) {
                this.dump.write(b);
            }
            return b;
        }

        public int read(byte[] b, int off, int len) throws IOException {
            int count = super.read(b, off, len);
            if (count > 0) {
                this.dump.write(b, off, count);
            }
            return count;
        }

        public void close() throws IOException {
            try {
                super.close();
            } finally {
                closeDump();
            }
        }

        synchronized void closeDump() throws IOException {
            this.dump.close();
        }
    }

    /**
     * Ausgabestrom, der jedes geschriebene Byte auch in die Dump-Datei schreibt.
     */
    private static class DumpOutputStream extends FilterOutputStream {

        private OutputStream dump;

        DumpOutputStream(OutputStream out, OutputStream dump) {
            super(out);
            this.dump = dump;
        }

        public void write(int b) throws IOException {
            this.out.write(b);
            this.dump.write(b);
        }

        public void write(byte[] b, int off, int len) throws IOException {
            this.out.write(b, off, len);
            this.dump.write(b, off, len);
        }

        public void flush() throws IOException {
            this.out.flush();
            this.dump.flush();
        }

        public void close() throws IOException {
            try {
                super.close();
            } finally {
                closeDump();
            }
        }

        synchronized void closeDump() throws IOException {
            this.dump.close();
        }
    }
}
