package de.ralvilor.shared.seratio.util;

/**
 * Holds a byte array that setValue stores and getValue returns as the same reference.
 */
public class CellValue {
    private byte[] value;

    public void CellValue(){
        value = null;
    }
   
    public void setValue(byte[] values){
        this.value = values;
    }     
    
    public byte[] getValue(){
        return value;
    }
}
