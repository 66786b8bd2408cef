package de.ralvalix.ita.lowlevel;

import de.ralvalix.ita.util.DynamicByteArray;

import java.util.ArrayList;
import java.util.List;

/**
 * This message body is a stub for the real data document to be written.
 * This will always contain a byte array.
 * The message is capable to split the document into blocks of a defined size if
 * needed by the user.
 */
public class DataBlock implements MessageBody {

  private DynamicByteArray data = new DynamicByteArray();
  
  /**
   * Only blocks whose op code lies in the data range are taken; others are ignored without error.
   * The first 10 bytes hold the block's header fields and are skipped.
   */
  public void appendData(Header head){
    if (!OperationCodes.isData(head.getOpCode()))
      return;
    byte [] block = head.getBlock();
    for (int i = 10;i<block.length;i++){
      data.push(block[i]);
    } // for i
  } // appendData
  
  public void appendData(byte [] array){
    for (int i = 0;i<array.length;i++){
      data.push(array[i]);
    } // for i
  } // appendData
  
  /**
   * splits the data body into blocks with defined size.
   * @param blockSize
   * @return a <code>List</code> of <code>DataBlock</code> objects.
   */
  public List split(int blockSize){
    List ret = new ArrayList();
    // A non-positive size, or one not smaller than the data, returns a list holding this same
    // object, not a copy.
    if (blockSize <= 0 || blockSize >= data.getLength()){
      // this is the only block!
      ret.add(this);
      return ret;
    }
    byte [] dat = data.toByteArray();
    // Example: 25 bytes with blockSize 10 give blocks of 10, 10 and 5 bytes, each a fresh copy.
    for (int i = 0;i<dat.length;i=i+blockSize){
      int len = blockSize;
      if (len+i > dat.length) // boundary problem?
        len = dat.length - i;
      byte [] buffer = new byte[len];
      // copy dat into buffer
      System.arraycopy(dat, i, buffer, 0, len);
      DataBlock block = new DataBlock();
      // fill data block with buffer
      block.appendData(buffer);
      ret.add(block);
    } // for i
    
    return ret;
  } // split
  
  /**
   * @see de.ralvalix.ita.lowlevel.MessageBody#toByteArray()
   */
  public byte[] toByteArray() {
    return data.toByteArray();
  } // toByteArray

} // DataBlock
