package de.ralvilor.shared.seratio.util;

import de.ralvilor.shared.archiv.util.Tools;

import java.io.IOException;
import java.io.InputStream;

/***************************************************************************
 * Überschreibt den InputStream, um die Datenblöcke lesen zu können. So    *
 * kann immer nur ein Datensatz gelesen werden.                            *
 ***************************************************************************/
public class NewBlockInputStream {
    public static boolean shellLogging = false;
    public static boolean blockDump = false;
    private InputStream is = null;
    private byte[] block = null;
    private int blockLen = 0;
    private int blockPos = 0;
    private int blockNr = 1;
    private boolean lastBlock;
    
    public NewBlockInputStream(InputStream is){
        this.is = is;
        lastBlock = false;
    }
    
    private int read4ByteInt() throws IOException{
       int len = 0, r;
       byte[] bufLen = new byte[4];
       while (len < 4 && (r = is.read(bufLen,len,4-len)) > 0){
           len += r;
       }
       if (len != 4){
            throw new java.io.IOException("Fehler beim Lesen der 4 Byte für Integer! Len="+len);
       }
        int readInt = ((int)bufLen[0] & 0xFF) | 
        ((int)(bufLen[1] & 0xFF)<<8) |
        ((int)(bufLen[2] & 0xFF)<<16) | 
        ((int)(bufLen[3] & 0xFF)<<24);
        return readInt;
    }
    
    /**
     * Lädt einen Block
     */
    private int readBlock() throws IOException{
        blockPos = 0;
        int newBlockLen = read4ByteInt();
        if (newBlockLen < 0){
            throw new java.io.IOException("Ungültige Blocklänge: "+newBlockLen);
        }
        blockLen = newBlockLen;
        block = new byte[blockLen];
        read4ByteInt(); 
        int lastBlockFlag = read4ByteInt(); 
        lastBlock = (lastBlockFlag > 0); //0=Es folgt ein weiterer Block, >0=Dies ist der letzte Block
        
        int blocknr = read4ByteInt();
        if (shellLogging) System.out.println("blocknr='"+blocknr+"'   internBlockNr='"+blockNr+"'");
        int len = blockLen;
        int off = 0, r;
        int readBytes = 0;
        while (len > 0 ){
            if ((r = is.read(block,off,len)) >= 0){
               readBytes += r;
                off += r;
                len -= r;              
            }
            else{
                blockLen = readBytes;
                if (readBytes == 0){
                    return -1;            
                }
                break;
            }              
        }
        if (blockDump) dump();
        blockNr++;
        return readBytes;       
    }
    
    /**
     * Liest ein Byte. Es ruft dabei readBlock() auf, falls der nächste
     * Datenblock geladen werden muss.
     */
    public int read() throws IOException{
        while (block == null || blockPos >= blockLen){
            if (readBlock() == -1 || (lastBlock && blockLen == 0)) return -1;
        }
        return block[blockPos++]& 0xFF;
    }
    
    /**
     * Liest Bytes aus dem Stream.
     */
    public int read(byte[] buf, int offset, int len) throws IOException{
        int b;
        int readBytes = 0;
        for (int i=0; i < len; i++){
            b = read();
            if (b == -1) break;
            buf[offset+i] = (byte)b;
            readBytes ++;
        }
        return readBytes;
    }
    
    /**
     * Ruft die Methode <code>read(byte[] buf, int offset, int len)</code> auf.
     * <code>offset</code> ist dabei 0 und <code>len</code> wird aus der Größe von 
     * <code>buf</code> ermittelt. 
     * @param buf Puffer, in den eingelesen werden soll.
     * @return Die Anzahl der tatsächlich gelesenen Bytes.
     * @throws IOException
     */
    public int read(byte[] buf) throws IOException{
        return read(buf,0,buf.length);
    }
    
    /**
     * Liest ein Integer aus dem Stream. 
     */
    public int read4ByteInteger()throws IOException{
        byte[] bufLen = new byte[4];
        int r;
        if ((r = read(bufLen, 0, 4)) != 4) {
            throw new java.io.IOException("Fehler beim Lesen der 4 Byte für Integer! r=" + r);
        }
        int readInt = Tools.intelArray2Int(bufLen, 0, bufLen.length);
        
        return readInt;
    }
    
    public int read2ByteInteger()throws IOException{
        byte[] bufLen = new byte[2];
        int r;
        if ((r = read(bufLen, 0, 2)) != 2) {

            throw new java.io.IOException("Fehler beim Lesen der 2 Byte für Integer! r=" + r);
        }
        int readInt = Tools.intelArray2Int(bufLen, 0, bufLen.length);

        return readInt;
    }
    
    /**
     * Setzt den Zustand des Streams zurück.
     *
     */
    public void reset(){
        block = null;
        blockLen = 0;
        blockPos = 0;
        blockNr = 1;
        lastBlock = false;
    }
    
    /**
     * Überspringt Bytes
     */
    public int skipBytes(int anz) throws IOException{
        int b, skipBytes = 0;
        for (int i=0; i < anz; i++){
            if ((b = read())!=-1){
                skipBytes++;
            }
            else
                break;
        } 
        return skipBytes;
    }
    
    /**
     * Schließt den internen Stream.
     */
    public void close()throws IOException{
        is.close();
    }
    
    /**
     * Lädt den ersten Block, falls noch keiner gelesen wurde.
     * @throws IOException
     */
    public void dump()throws IOException{        
        if (block == null && readBlock() == -1){
            System.err.println("no Block read!");
            return;
        }
    }
    
    public boolean isLastBlock(){
        return lastBlock;
    }
    
    public boolean isFinished(){
        return lastBlock && blockPos>=blockLen;
    }
}
