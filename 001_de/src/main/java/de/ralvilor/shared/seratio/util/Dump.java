package de.ralvilor.shared.seratio.util;

import java.io.PrintWriter;

/**
 * Writes a byte array as a hex dump to out. Each line holds up to 16 bytes as two-digit hex with a
 * space before every pair, then the characters in angle brackets, with bytes 0x20 to 0x7F shown as
 * text and all others as '.'. The final line is padded to 40 hex columns, the width of a full
 * line, only if an earlier line was printed, and an empty line follows it. An empty array prints
 * nothing, and out is flushed in every case.
 */
public class Dump {
    public static void dumpBlock(PrintWriter out, byte[] block){
        StringBuffer hexOut = new StringBuffer();
        StringBuffer textOut = new StringBuffer();
        int cCount = 0;
        byte c;
        boolean dumpLine = false;
        int lines = 0;
        for (int i = 0 ; i<block.length; i++){
            if (cCount >= 16 ){
                cCount = 0;
                lines++;
                dumpLine = true;
                out.println(hexOut.toString()+"    <"+textOut.toString()+">");
                hexOut = new StringBuffer();
                textOut = new StringBuffer();
            }
            if (cCount % 2 == 0) hexOut.append(" ");
            c = block[i];
            int cInt = (int)(c & 0x00FF);
            String hexStr = Integer.toHexString(cInt);
            if (hexStr.length() < 2) hexStr = "0" + hexStr;
            hexOut.append(hexStr);
            if (c >= 32 && c <= 128)
                textOut.append(new String(new byte[]{c}));
            else
                textOut.append(".");
            cCount++;
        }
        if (hexOut.length() > 0){
            if (dumpLine){
                while(hexOut.length() < 40) hexOut.append(" ");
            }
            out.println(hexOut.toString()+"    <"+textOut.toString()+">\n");
        }
        out.flush();
    }
}
