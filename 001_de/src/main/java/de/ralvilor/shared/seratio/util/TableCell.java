package de.ralvilor.shared.seratio.util;

import de.ralvilor.shared.archiv.util.Tools;

import java.io.IOException;

/**
 * Decodes one cell by taking bytes in sequence through the row's getBlock: a 1-byte name length,
 * the name in the default charset, a 4-byte value length and the raw value. Because it shares the
 * row's cursor, cells must be built in stream order.
 */
public class TableCell {
    private String id;
    private byte[] value;
    
    public TableCell(TableRow header) throws IOException{
       //Name String
       int lenID = Tools.intelArray2Int(header.getBlock(1),0,1); //Längenangabe
       this.id = new String(header.getBlock(lenID));
       //Values byte
       int lenValue =  Tools.intelArray2Int(header.getBlock(4),0,4); //Längenangabe
       this.value = header.getBlock(lenValue);
    } 
    
    public String getId(){
        return id;
    }
    
    public byte[] getValue(){
        return value;
    }
}
