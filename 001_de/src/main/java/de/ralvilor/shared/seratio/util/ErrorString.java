package de.ralvilor.shared.seratio.util;

/**
 * Holds the error text from an answer item with code 5, decoded from its bytes with the platform
 * default charset.
 */
public class ErrorString {
    public static final int CODE = 5;
    public static final int OK_FLAG = 1; 
    private String errorString;
    public ErrorString(byte[] data){
        errorString = new String(data);
    }
    
    public String getErrorString(){
        return errorString;
    }
}
