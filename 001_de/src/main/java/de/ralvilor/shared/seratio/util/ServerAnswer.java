/*
 * Parses one complete server answer from a NewBlockInputStream into typed parts. The answer is a
 * sequence of items, each made of a 2-byte code, a 4-byte data length and that many data bytes,
 * and the code chooses the class that decodes the data. Parts that occur once keep only the last
 * item with their code and stay null if none arrived. Rows are collected in the order they arrive.
 */
package de.ralvilor.shared.seratio.util;

import java.io.IOException;
import java.util.Vector;

import org.apache.log4j.Logger;

public class ServerAnswer {
    private Logger logger = Logger.getLogger("blueline.seratio");

    private SQLOperationResultCode opResult = null;
    private ErrorNumber errorNumber = null;
    private ErrorString errorString = null;
    private TableHeader tableHeader = null; 
    private RowCount rowCount = null;
    private TableRow[] rows;
    
    public ServerAnswer(NewBlockInputStream in) throws IOException{
        Vector vrows = new Vector();
        TableRow row;
        // Stops only once the stream has seen its last-block flag and served all of that block's
        // bytes, so the stream must be positioned at the start of an answer.
        while (!in.isFinished()){
            int opCode = in.read2ByteInteger(); //Kode, für was die Daten stehen
            
            int dataLen = in.read4ByteInteger(); //Länge der Daten
            if (dataLen < 0){
                throw new java.io.IOException("Invalid data length: "+dataLen);
            }
            byte[] rawData = new byte[dataLen];
            // A short read means the stream ended inside an item, so the constructor throws
            // instead of decoding partial data.
            if (in.read(rawData,0,rawData.length)!=rawData.length){
                throw new java.io.IOException("Can't read data from Stream");
            }
            switch (opCode){
                case SQLOperationResultCode.CODE:
                    opResult = new SQLOperationResultCode(rawData);
                    break;
                case ErrorNumber.CODE:
                    errorNumber = new ErrorNumber(rawData);
                    break;
                case ErrorString.CODE:
                    errorString = new ErrorString(rawData);
                    break;
                case TableHeader.CODE:
                    tableHeader = new TableHeader(rawData);
                    break;
                case RowCount.CODE:
                    rowCount = new RowCount(rawData);
                    break;
                case TableRow.CODE:
                    row = new TableRow(rawData);
                    vrows.addElement(row);
                    break;
                // The data of an unknown code has already been read, so it is simply dropped and
                // parsing goes on with the next item.
                default:
                    logger.debug("Unknown OPCode:"+opCode);
            }
        }
       // When no row items arrived, rows is an empty array, not null.
       rows = new TableRow[vrows.size()];
       vrows.copyInto(rows);
    }
    
    public SQLOperationResultCode getOpResult(){
            return opResult;
    }
    
    public ErrorNumber getErrorNumber(){
        return errorNumber;
    }
    
    public ErrorString getErrorString(){
        return errorString;
    }
    
    public TableHeader getTableHeader(){
        return tableHeader;
    }
    
    public RowCount getRowCount(){
        return rowCount;
    }
    
    public TableRow[] getRows(){
        return rows;
    }
}
