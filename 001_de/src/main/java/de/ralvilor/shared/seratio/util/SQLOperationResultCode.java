package de.ralvilor.shared.seratio.util;

import de.ralvilor.shared.archiv.util.Tools;

/**
 * Holds the operation result code from an answer item with code 8, decoded from the whole data
 * array by Tools.intelArray2Int.
 */
public class SQLOperationResultCode {
    public static final int CODE = 8;
    private int opResultCode;
    public SQLOperationResultCode(byte[] data){
        opResultCode = Tools.intelArray2Int(data,0,data.length);
    }
    
    public int getOpResultCode(){
        return opResultCode;
    }
}
