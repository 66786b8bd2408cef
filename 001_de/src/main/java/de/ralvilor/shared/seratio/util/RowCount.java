package de.ralvilor.shared.seratio.util;

import de.ralvilor.shared.archiv.util.Tools;

/**
 * Holds the row count from an answer item with code 19, decoded from all of its data bytes by
 * Tools.intelArray2Int.
 */
public class RowCount {
    public static final int CODE = 19;
    private int rowCount;

    public RowCount(byte[] data){
       rowCount = Tools.intelArray2Int(data,0,data.length);
    }

    public int getRowCount(){
        return rowCount;
    }
}
