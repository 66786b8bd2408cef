/*
 * Connects to a TCP server, sends a file's bytes as the request and then stores everything read
 * back from the socket in a second file, in that strict order.
 */
package de.ralvilor.shared.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * Sends the raw content of a file to a TCP server and writes the server's
 * reply to another file.
 * Usage: TCPSendRaw host port srcFile dstFile
 */
public class TCPSendRaw {


    public static void main(String[] args) {
        String serverName;
        int serverPort;
        File srcFile;
        File dstFile;
        Socket socket;
        BufferedOutputStream sout;
        BufferedInputStream sin;
        BufferedInputStream fin;
        BufferedOutputStream fout;

        try {
            // Fewer than four arguments ends the process with status -1 before any connection is
            // made.
            if (args.length < 4) {
                System.err.println("Wrong params");
                System.exit(-1);
            }
            serverName = args[0];
            // A non-numeric port throws NumberFormatException, which the IOException handler below
            // does not catch.
            serverPort = Integer.parseInt(args[1]);
            srcFile = new File(args[2]);
            dstFile = new File(args[3]);

            socket = new Socket(serverName, serverPort);
            sout = new BufferedOutputStream(socket.getOutputStream());
            sin = new BufferedInputStream(socket.getInputStream());
            fin = new BufferedInputStream(new FileInputStream(srcFile));
            fout = new BufferedOutputStream(new FileOutputStream(dstFile));

            Tools.write2Stream(fin, sout, false);
            // Flushing pushes the buffered request out before reading the reply; otherwise both
            // sides could wait on each other.
            sout.flush();

            fin.close();
            Tools.write2Stream(sin, fout, false);

            // Closing a socket's output stream also closes the socket itself.
            sout.close();
            sin.close();
            fout.close();
        } catch (IOException e) {
            // Any I/O failure only prints its stack trace, and main then returns normally.
            e.printStackTrace();
        }
    }
}
