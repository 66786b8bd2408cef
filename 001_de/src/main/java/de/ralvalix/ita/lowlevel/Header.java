package de.ralvalix.ita.lowlevel;

import de.ralvalix.ita.util.ByteTool;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;

import org.apache.log4j.Logger;

/**
 * The header is included in every ITA-protocol message. The signature of an
 * ITA message header is given in <code>getSignature()</code>.
 */
public class Header {

  /**
   * The six fields occupy the first 10 bytes of block, in the order initialize reads them and
   * toByteArray writes them.
   */
  private byte [] block = null;
  private int blockLength;
  private int headerLength;
  private int orderer;
  private int orderNumber;
  private int opCode;
  private int zopCode;
  
  private SimpleDateFormat sdf = new SimpleDateFormat();
  private Logger log = Logger.getLogger("blueline.ita");
  
  /**
   * <code>Header</code> constructor.
   */
  public Header(InputStream is) throws IOException{
        
    // The 10-byte prefix has the layout of getSignature(), whose bytes 6-7 carry the length of the
    // block that follows.
    byte [] head = new byte[10];
    new DataInputStream(is).readFully(head);
    int len = ByteTool.readAsInt(head, 6, 2);
    block = new byte[len];
    if (len > 0){
      int readTotally = 0;
      // A read may return fewer bytes than asked, so this loops until the block is full; a
      // zero-byte read just retries.
      while (readTotally < len){
        int read1 = is.read(block,readTotally,len-readTotally);
        if (read1 < 0)
          throw new EOFException("stream ended before the message block was complete");
        if (read1 > 0)
          readTotally += read1;
      } // while
    } // if len
    
    initialize();
    
  } // c'tor
  

  /**
   * <code>Header</code> constructor.
   */
  public Header() {
  } // c'tor
  
  /**
   * Requires block to be set; with the no-argument constructor, call setBlock first.
   */
  public void initialize(){
    int pointer = 0;
    // Offsets: block length 0, header length 2, orderer 4, order number 6, op code 8, zop code 9.
    // That is 10 bytes in all, matching getLength().
    setBlockLength(ByteTool.readAsInt(block,pointer,2));
    pointer = pointer +2;
    setHeaderLength(ByteTool.readAsInt(block,pointer,2));
    pointer = pointer +2;
    setOrderer(ByteTool.readAsInt(block,pointer,2));
    pointer = pointer +2;
    setOrderNumber(ByteTool.readAsInt(block,pointer,2));  
    pointer = pointer +2;
    setOpCode(ByteTool.readAsInt(block,pointer,1));
    pointer++;
    setZopCode(ByteTool.readAsInt(block,pointer,1));       
    pointer++;
  } // initialize

  
  public int getLength(){
    return 10;
  } // getLength
  

  public byte [] toByteArray(){
    // Must mirror initialize field by field; changing one without the other breaks the round trip.
    byte [] header = new byte[10];
    ByteTool.write(blockLength,header,0,2);
    ByteTool.write(headerLength,header,2,2);
    ByteTool.write(orderer,header,4,2);
    ByteTool.write(orderNumber,header,6,2);
    ByteTool.write(opCode,header,8,1);
    ByteTool.write(zopCode,header,9,1);
    return header;
  }

  /**
   * returns a simple header signature
   * 
   */
  public byte [] getSignature(){
    // Only bytes 6-7 vary, set from blockLength; the other eight bytes are fixed.
    byte [] sig = new byte[]{85, -86, -91, -91, -16, -16, 0, 0, 0, 0};
    ByteTool.write(blockLength,sig,6,2);
    return sig;
  } // signature
  
  /**
   * @return Returns the block.
   */
  public byte[] getBlock() {
    return block;
  }
  /**
   * @param block The block to set.
   */
  public void setBlock(byte[] block) {
    this.block = block;
  }
  /**
   * @return Returns the blockLength.
   */
  public int getBlockLength() {
    return blockLength;
  }
  /**
   * @param blockLength The blockLength to set.
   */
  public void setBlockLength(int blockLength) {
    this.blockLength = blockLength;
  }


  /**
   * @return Returns the headerLength.
   */
  public int getHeaderLength() {
    return headerLength;
  }
  /**
   * @param headerLength The headerLength to set.
   */
  public void setHeaderLength(int headerLength) {
    this.headerLength = headerLength;
  }
  /**
   * @return Returns the orderer.
   */
  public int getOrderer() {
    return orderer;
  }
  /**
   * @param orderer The orderer to set.
   */
  public void setOrderer(int orderer) {
    this.orderer = orderer;
  }

  /**
   * @return Returns the orderNumber.
   */
  public int getOrderNumber() {
    return orderNumber;
  }
  /**
   * @param orderNumber The orderNumber to set.
   */
  public void setOrderNumber(int orderNumber) {
    this.orderNumber = orderNumber;
  }
  /**
   * @return Returns the opCode.
   */
  public int getOpCode() {
    return opCode;
  }
  /**
   * @param opCode The opCode to set.
   */
  public void setOpCode(int opCode) {
    this.opCode = opCode;
  }
  /**
   * @return Returns the zopCode.
   */
  public int getZopCode() {
    return zopCode;
  }
  /**
   * @param zopCode The zopCode to set.
   */
  public void setZopCode(int zopCode) {
    this.zopCode = zopCode;
  }

} // Header
