package de.ralvilor.shared.seratio.util;

import de.ralvilor.shared.archiv.util.Tools;

/**
 * Holds the error number from an answer item with code 4, decoded from the whole data array by
 * Tools.intelArray2Int.
 */
public class ErrorNumber {
    public static final int CODE = 4;
    public static final int OK_FLAG = 1; 
    private int errorNumber;
    public ErrorNumber(byte[] data){
       errorNumber = Tools.intelArray2Int(data,0,data.length);
    }
    
    public int getErrorNumber(){
        return errorNumber;
    }
}
