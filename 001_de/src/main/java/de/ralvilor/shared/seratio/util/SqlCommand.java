/*
 * Builds the request bytes that send an SQL statement for a named database. getRawData writes a
 * 4-byte total length, the fixed FIX_PART1 section, the statement length and bytes, FIX_PART2, and
 * then the database name length and bytes, with every integer little-endian. The statement bytes
 * come from the given IDescriptorValueTransformator, while the name uses the platform default
 * charset. getEndBlock supplies a separate fixed sequence.
 */
package de.ralvilor.shared.seratio.util;

import com.sytavia.blueline.FormatException;

import de.ralvilor.bluelineimpl.interfaces.IDescriptorValueTransformator;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/***************************************************************************
 * Repräsentiert ein SQL-Kommando.                                         *
 ***************************************************************************/
public class SqlCommand {
    //Aufbau des Datenblocks:
    //4, Gesamtlänge
    //FIX_PART1
    public static final byte[] FIX_PART1 = {(byte)0xe8, (byte)0xD7, 0x1b, 0x00, 0x01, 0x00, 0x00, 0x00, 0x01, 0x00, 0x00, 0x00, 0x01, 0x00, 0x04, 0x00, 0x00, 0x00, 0x03, 0x00, 0x00, 0x00, 0x07, 0x00 };
    //4, SQL-Länge
    //SQL
    //FIX_PART2
    public static final byte[] FIX_PART2 = {
           0x0B, 0x00,
           0x04, 0x00, 0x00, 0x00,
           (byte)0x00, (byte)0xFA, 0x00, 0x00,
           0x0C, 0x00,
           0x04, 0x00, 0x00, 0x00,
           (byte)0x78, 0x00, 0x00, 0x00,
           0x0D, 0x00,
           0x08, 0x00, 0x00, 0x00,
           (byte)0x25, (byte)0x91, 0x30, 0x01, (byte)0x8F, (byte)0x95, 0x30, 0x01,
           0x06, 0x00
    };
    //4, DatenbankName-Länge
    //DatenbankName        
    
    public static final byte[] END_BLOCK = {
            0x00, 0x00, 0x00, 0x00, 0x00, 0x1B,
            (byte)0xD7, (byte)0xE8, 0x01, 0x00, 0x00, 0x00, 
            0x01, 0x00, 0x00, 0x00
    };
    
    protected String cmd;
    protected String sysDBName;
    /**
     * Converts the statement into the bytes that are sent; getRawData turns its FormatException
     * into an IOException.
     */
    private IDescriptorValueTransformator dvt;
    
    public SqlCommand(String sysDBName, String cmd, IDescriptorValueTransformator dvt){
        this.cmd = cmd;
        this.sysDBName = sysDBName;
        this.dvt = dvt;
    }
    
    public byte[] getRawData() throws IOException{
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        // Both lengths are character counts of the strings, and cmd and sysDBName must not be
        // null.
        int cmdLen = cmd.length();
        int sysDBNameLen = sysDBName.length(); 
        byte[] buf = null;
        // The total is built from the two character counts plus 56, so a 10-character statement
        // and a 4-character name give 70.
        buf = intTo4Byte(cmdLen+sysDBNameLen+56);
        byteOut.write(buf);
        byteOut.write(FIX_PART1);
        buf = intTo4Byte(cmdLen);
        byteOut.write(buf);
        try{
            byteOut.write(dvt.getSeratioByteRepresentation(cmd));
        }catch (FormatException e){
            throw new IOException(e.getMessage());
        }        	    
        byteOut.write(FIX_PART2);
        buf = intTo4Byte(sysDBNameLen);
        byteOut.write(buf);
        byteOut.write(sysDBName.getBytes());
        byteOut.close();
        return byteOut.toByteArray();
    }
        
    /**
     * Liefert den End Block
     */
    public static byte[] getEndBlock() throws IOException{
        // Returns the static array itself, not a copy, so every caller sees the same bytes.
        return END_BLOCK;
    }
    
/**
 * Liefert das SQL-Kommando.
 */
    public String getCmd(){
        return cmd;
    }
    
        /**
         * Little-endian, so 300 (0x12C) becomes 2C 01 00 00.
         */
        private byte[] intTo4Byte(int i){
        byte[] buf = new byte[4];
        buf[0] = (byte)(i & 0xFF);
        buf[1] = (byte)((i >> 8) & 0xFF);
        buf[2] = (byte)((i >> 16) & 0xFF);
        buf[3] = (byte)((i >> 24) & 0xFF);
        return buf;
    }
}
