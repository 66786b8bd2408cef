package de.ralvilor.shared.seratio.util;

import de.ralvilor.shared.archiv.util.Tools;

import java.io.IOException;

/**
 * Decodes a table header item (code 18): a 4-byte column count followed by that many ColumnHeader
 * objects, each constructed in turn with this header.
 */
public class TableHeader {
    public static final int CODE = 18;
    private byte[] data;
    /**
     * Read cursor into data; it advances only through getBlock.
     */
    private int pos = 0;
    private ColumnHeader[] columnHeaders;
    
    public TableHeader(byte[] data) throws IOException{
        this.data = data;
        int columnCnt = Tools.intelArray2Int(getBlock(4),0,4);
        columnHeaders = new ColumnHeader[columnCnt];
        for (int i=0; i<columnCnt; i++){
            columnHeaders[i] = new ColumnHeader(this);
        }
    }
    
    public ColumnHeader[] getColumnHeaders(){
        return columnHeaders;
    }
    
    /**
     * Returns the next len bytes and moves the cursor past them. A negative len, or one that would
     * run past the end, throws; with 10 bytes and pos 8, len 3 is rejected.
     */
    protected byte[] getBlock(int len) throws IOException{
        if (len < 0 || len > data.length - pos){
            throw new IOException("Can't read "+len+" bytes");
        }
        byte[] result = new byte[len];
        System.arraycopy(data,pos,result,0,len);
        pos += len;
        return result;
    }
}
