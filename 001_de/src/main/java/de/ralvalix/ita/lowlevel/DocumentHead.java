package de.ralvalix.ita.lowlevel;

import de.ralvalix.ita.util.ByteTool;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Parsed view of a document head block. The setters change only the fields, never the bytes kept
 * in block.
 */
public class DocumentHead implements MessageBody {

  private String mandant = null;
  private int drive = 0;
  private int surface = 0;
  private Date documentDate = null;
  private List passcodes = new ArrayList();
  private String docDescriptor = null;
  private int extensionLength = 0;
  private String extension = null;
  private int numberOfDataBlocks = 0;
  private int limitTime = 0;
  private int limitNumber = 0;
  private List limits = new ArrayList();
  private int primaryKeyLength = 0;
  private String primaryKey = null;
  private List keys = new ArrayList();
  private byte [] data = null;
  private byte [] block = null;
  
  
  /**
   * <code>DocumentHead</code> constructor.
   */
  public DocumentHead(Header head) {
    
    // Keeps the same array the Header holds, not a copy.
    block = head.getBlock();
    initialize(block);
    

  } // c'tor
  
  private void initialize(byte [] block){
    // Layout after the 10 header bytes, in this fixed order: mandant 4, drive 1, surface 2, date 8
    // as yyyyMMdd, passcode count 1 then length-prefixed passcodes, descriptor 6, extension length
    // 2 then extension, data block count 2, limit time 2, limit number 2, limit count 1 then
    // length-prefixed limits, key length 1 then primary key, key count 1 then length-prefixed
    // keys.
    int p = 10;
    // Every field is range-checked before it is read, so a short or inconsistent block fails with
    // IllegalArgumentException instead of reading past the end.
    checkRange(block,p,4);
    mandant = ByteTool.readAsString(block,p,4);
    p = p+4;
    checkRange(block,p,1);
    drive = ByteTool.readAsInt(block,p,1);
    p++;
    checkRange(block,p,2);
    surface = ByteTool.readAsInt(block,p,2);
    p = p+2;
    checkRange(block,p,8);
    documentDate = ByteTool.readAsDate(block,p,8,"yyyyMMdd");
    p = p + 8;
    checkRange(block,p,1);
    int nop = ByteTool.readAsInt(block,p,1);
    p++;
    if (nop>0){
      for (int i = 0;i<nop;i++){
        checkRange(block,p,1);
        int len = ByteTool.readAsInt(block,p,1);
        p++;
        checkRange(block,p,len);
        passcodes.add(ByteTool.readAsString(block,p,len));
        p = p+len;
      }
    }
    checkRange(block,p,6);
    docDescriptor = ByteTool.readAsString(block,p,6);
    p = p + 6;
    checkRange(block,p,2);
    extensionLength = ByteTool.readAsInt(block,p,2);
    p = p + 2;
    checkRange(block,p,extensionLength);
    extension = ByteTool.readAsString(block,p,extensionLength);
    p = p+extensionLength;
    checkRange(block,p,2);
    numberOfDataBlocks = ByteTool.readAsInt(block,p,2);
    p = p+2;
    checkRange(block,p,2);
    limitTime = ByteTool.readAsInt(block,p,2);
    p = p+2;
    checkRange(block,p,2);
    limitNumber = ByteTool.readAsInt(block,p,2);
    p = p+2;
    checkRange(block,p,1);
    int limitCount = ByteTool.readAsInt(block,p,1);
    p++;
    if (limitCount > 0) {
      for (int i = 0;i<limitCount;i++){
        checkRange(block,p,1);
        int len = ByteTool.readAsInt(block,p,1);
        p++;
        checkRange(block,p,len);
        limits.add(ByteTool.readAsString(block,p,len));
        p = p+len;
      }      
    }
    checkRange(block,p,1);
    primaryKeyLength = ByteTool.readAsInt(block,p,1);
    p++;
    checkRange(block,p,primaryKeyLength);
    primaryKey = ByteTool.readAsString(block,p,primaryKeyLength);
    p = p + primaryKeyLength;
    checkRange(block,p,1);
    int keyNum = ByteTool.readAsInt(block,p,1);
    p++;
    if (keyNum > 0){
      for (int i = 0;i<keyNum;i++){
        checkRange(block,p,1);
        int len = ByteTool.readAsInt(block,p,1);
        p++;
        checkRange(block,p,len);
        keys.add(ByteTool.readAsString(block,p,len));
        p = p+len;
      }
    }
    // Whatever follows the last key is document data. Example: with no passcodes, extension,
    // limits or keys and an empty primary key, the head ends at offset 43, so a 43-byte block has
    // no data.
    if (p<block.length){ // there is document data available!
      data = new byte[block.length-p];
      // copy data
      System.arraycopy(block,p,data,0,data.length);
    }
  } // initialize

  private static void checkRange(byte [] block, int p, int len){
    // Written as p > length - len rather than p + len > length, so a huge len cannot overflow the
    // sum.
    if (len < 0 || p < 0 || p > block.length - len)
      throw new IllegalArgumentException("document head field at offset " + p
          + " with length " + len + " exceeds block of length " + block.length);
  } // checkRange
  
  /**
   * @return true if document data follows the head.
   */
  public boolean hasData() {
    // False when the block ended right after the keys, unless setData supplied bytes later.
    return (data != null);
  }

  public void setData(byte [] dat){
    data = dat;
  }
  
  public byte [] getData(){
    // Returns the stored array itself, so changes by the caller show through.
    return data;
  }
  
  /**
   * @return Returns the mandant.
   */
  public String getMandant() {
    return mandant;
  }
  /**
   * @param mandant The mandant to set.
   */
  public void setMandant(String mandant) {
    this.mandant = mandant;
  }
  /**
   * @return Returns the drive.
   */
  public int getDrive() {
    return drive;
  }
  /**
   * @param drive The drive to set.
   */
  public void setDrive(int drive) {
    this.drive = drive;
  }
  /**
   * @return Returns the surface.
   */
  public int getSurface() {
    return surface;
  }
  /**
   * @param surface The surface to set.
   */
  public void setSurface(int surface) {
    this.surface = surface;
  }
  /**
   * @return Returns the documentDate.
   */
  public Date getDocumentDate() {
    return documentDate;
  }
  /**
   * @param documentDate The documentDate to set.
   */
  public void setDocumentDate(Date documentDate) {
    this.documentDate = documentDate;
  }

  /**
   * @return Returns the docDescriptor.
   */
  public String getDocDescriptor() {
    return docDescriptor;
  }
  /**
   * @param docDescriptor The docDescriptor to set.
   */
  public void setDocDescriptor(String docDescriptor) {
    this.docDescriptor = docDescriptor;
  }
  /**
   * @return Returns the extensionLength.
   */
  public int getExtensionLength() {
    return extensionLength;
  }
  /**
   * @param extensionLength The extensionLength to set.
   */
  public void setExtensionLength(int extensionLength) {
    // extensionLength and extension are set independently; nothing keeps them consistent.
    this.extensionLength = extensionLength;
  }
  /**
   * @return Returns the extension.
   */
  public String getExtension() {
    return extension;
  }
  /**
   * @param extension The extension to set.
   */
  public void setExtension(String extension) {
    this.extension = extension;
  }
  /**
   * @return Returns the numberOfDataBlocks.
   */
  public int getNumberOfDataBlocks() {
    return numberOfDataBlocks;
  }
  /**
   * @param numberOfDataBlocks The numberOfDataBlocks to set.
   */
  public void setNumberOfDataBlocks(int numberOfDataBlocks) {
    this.numberOfDataBlocks = numberOfDataBlocks;
  }
  /**
   * @return Returns the limitTime.
   */
  public int getLimitTime() {
    return limitTime;
  }
  /**
   * @param limitTime The limitTime to set.
   */
  public void setLimitTime(int limitTime) {
    this.limitTime = limitTime;
  }
  /**
   * @return Returns the limitNumber.
   */
  public int getLimitNumber() {
    return limitNumber;
  }
  /**
   * @param limitNumber The limitNumber to set.
   */
  public void setLimitNumber(int limitNumber) {
    this.limitNumber = limitNumber;
  }


  /**
   * @return Returns the primaryKeyLength.
   */
  public int getPrimaryKeyLength() {
    return primaryKeyLength;
  }
  /**
   * @param primaryKeyLength The primaryKeyLength to set.
   */
  public void setPrimaryKeyLength(int primaryKeyLength) {
    this.primaryKeyLength = primaryKeyLength;
  }
  /**
   * @return Returns the primaryKey.
   */
  public String getPrimaryKey() {
    return primaryKey;
  }
  /**
   * @param primaryKey The primaryKey to set.
   */
  public void setPrimaryKey(String primaryKey) {
    this.primaryKey = primaryKey;
  }

  public int getNumberOfKeys(){
    return keys.size();
  }

  public Object getKey(int idx){
    // idx must lie in 0..getNumberOfKeys()-1, otherwise ArrayList throws
    // IndexOutOfBoundsException.
    return keys.get(idx);
  }
  /* (non-Javadoc)
   * @see de.ralvalix.ita.lowlevel.MessageBody#toByteArray()
   */
  public byte[] toByteArray() {
    return null;
  }
  /**
   * @return Returns the block.
   */
  public byte[] getBlock() {
    // The whole block, including the 10 header bytes and any document data.
    return block;
  }
} // DocumentHead
