package de.ralvilor.shared.seratio.util;

import de.ralvilor.shared.archiv.util.Tools;

import java.io.IOException;

/**
 * One column of a TableHeader. Layout: u8 length and the id, the column type as int32 (low byte
 * first, java.sql.Types), u8 length and the label.
 */
public class ColumnHeader {
    private String id;
    private String label;
    private int type;
    
    public ColumnHeader(TableHeader header) throws IOException{
       //Id String
       int lenID = Tools.intelArray2Int(header.getBlock(1),0,1); //Längenangabe
       this.id = new String(header.getBlock(lenID));
       //Typ int
       this.type = Tools.intelArray2Int(header.getBlock(4),0,4);
       //Label String
       int lenLabel = Tools.intelArray2Int(header.getBlock(1),0,1); //Längenangabe
       this.label = new String(header.getBlock(lenLabel));
    } 
    
    public String getId(){
        return id;
    }
    
    public String getLabel(){
        return label;
    }
    
    public int getType(){
        return type;
    }
}
