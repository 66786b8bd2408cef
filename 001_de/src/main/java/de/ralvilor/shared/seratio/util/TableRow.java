/*
 * Decodes a table row item (code 0xA): a 4-byte cell count, then the cells, each parsed by
 * TableCell from this row's data through getBlock. Cells are kept in order in an array and also in
 * a Hashtable keyed by cell name, so getCell can look them up.
 */
package de.ralvilor.shared.seratio.util;

import de.ralvilor.shared.archiv.util.Tools;

import java.io.IOException;
import java.util.Hashtable;

public class TableRow {
    /**
     * Kode im Seratio Datenstrom, der für ein Objekt dieser Klasse steht.
     */
    public static final int CODE = 0xA;
    
    private byte[] data;
    private int pos = 0;
    private TableCell[] cells;
    private Hashtable hash = new Hashtable();
    
    public TableRow(byte[] data) throws IOException{
        this.data = data; 
        int cellCnt = Tools.intelArray2Int(getBlock(4),0,4);
        cells = new TableCell[cellCnt];
        for (int i=0; i < cellCnt; i++){
            cells[i] = new TableCell(this);
            // If two cells share a name, the later one replaces the earlier in the hash, but both
            // stay in the array.
            hash.put(cells[i].getId(),cells[i]);
        }
    }
    
    public TableCell[] getCells() {
        return cells;
    }    
    
    public TableCell getCell(String id) {
        // Returns null when no cell has this name.
        return (TableCell)hash.get(id);
    }    
    
   /**
    * Same cursor logic as TableHeader.getBlock; each TableCell consumes its name and value bytes
    * through this method.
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
