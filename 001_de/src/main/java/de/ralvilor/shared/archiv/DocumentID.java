/*
 * Represents an archive document identifier made of a database key, a primary key, a document date
 * and a page key, and converts it to and from one string of length-prefixed parts. getID writes
 * each part as a three-digit length followed by its text, and parseDocID, used by the String
 * constructor, reads the parts back in the same order. The String[] constructor and init fill the
 * fields and generate a primary key from the clock and a shared counter when none is given. The
 * page key has to be derived after the primary key, because its position comes from that key's
 * length. filterKey absorbs descriptors that belong to the identifier, and the document type is
 * kept as a descriptor that setDocumentType and getDocumentType map to and from the type codes.
 */
package de.ralvilor.shared.archiv;

import com.sytavia.blueline.BlueLineException;
import com.sytavia.blueline.FormatException;
import com.sytavia.blueline.IDocumentID;

import de.ralvilor.shared.archiv.util.Tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import org.apache.log4j.Logger;

public class DocumentID implements IDescriptorPool, IDocumentID
{
  public static final int DOCUMENT_TYPE_UNKNOWN = -1;
  public static final int DOCUMENT_TYPE_DOCUMENT = 0;
  public static final int DOCUMENT_TYPE_FOLDER_DEFINITION = 1;
  public static final int DOCUMENT_TYPE_FOLDER = 2;
  public static final int DOCUMENT_TYPE_CONTAINER = 3;
  public static final int DOCUMENT_TYPE_ITAINDEXONLY = 4;
  public static final int DOCUMENT_TYPE_WEBDAVCONTAINER = 5;
  public static final int DEFAULT_LEN_PARTCOUNTER = 5;
  public static final String SCORE_DESC="D0023";
  
  public static final String DOCUMENT_TYPE_DESC="D0011";

  public static final int DEFAULT_SCORE = -1;

  /**
   * Advanced by getNextCnt under the class lock; see there for its cycle.
   */
  protected static int cnt = 0;

  private String primaryKey;
  private ArchivDescriptor databaseKey;
  private ArchivDescriptor pageKey;
  private ArchivDescriptor docType;
  private Date documentDate;
  /**
   * Stored as given, not derived from the page key; FormGen uses it as the number of parts to
   * fetch for a hit.
   */
  protected int partCounter;
  /**
   * Stays 0 until filterKey meets a score descriptor, where an unparsable value sets DEFAULT_SCORE
   * instead.
   */
  private int score;

  public static final String DOCUMENT_TYPE_ITAXMLFOLDER_STR = "ITAXMLFOLDER";
  public static final String DOCUMENT_TYPE_ITAXMLFOLDERDEF_STR = "ITAXMLFOLDERDEFINITION";
  public static final String DOCUMENT_TYPE_CONTAINER_STR = "CONTAINER";
  public static final String DOCUMENT_TYPE_ITAINDEXONLY_STR = "ITAINDEXONLY";
  public static final String DOCUMENT_TYPE_WEBDAVCONTAINER_STR = "WEBDAVCONTAINER";

  private static Logger log = Logger.getLogger("de.ralvilor.shared.archiv.DocumentID");

  public DocumentID()
  {

  }

  /**
   * When parseDocID returns false, the constructor throws BlueLineException with the rejected
   * text, so the caller never gets a half-filled object.
   */
  public DocumentID(String docID) throws BlueLineException
  {
    if (!this.parseDocID(docID))
    {
      throw new BlueLineException("Invalid DocID:>"+docID+"<");
    }
  }

  /**
   * initData[0] is the database name and is required; [1] primary key, [2] page key value and [3]
   * yyyyMMdd date are optional and fall back to a generated key, a derived page key and the
   * current time.
   */
  public DocumentID(String[] initData) throws BlueLineException
  {
    if (initData.length == 0)
      throw new BlueLineException("Invalid initialdata for DocumentID (initData.length is 0)");

    if (initData[0] == null)
      throw new BlueLineException("Invalid initialdata for DocumentID (initData[0] is null)");

    setDatabaseKey(new ArchivDescriptor("P", initData[0]));
    if (initData.length > 1 && initData[1] != null)
    {
      this.setPrimaryKey(initData[1]);
    }
    else
    {
      setPrimaryKey(this.genPKey());
    }

    if (initData.length > 2 && initData[2] != null)
    {
      setPageKey(new ArchivDescriptor("!", initData[2]));
    }
    else
    {
      // Must run after the primary key is set, since initPageKey reads its length.
      initPageKey();
    }
    if (initData.length > 3 && initData[3] != null)
    {
      // An unparsable date throws FormatException and ends construction.
      setDocumentDate(initData[3]);
    }
    else
    {
      setDocumentDate(new Date());
    }
  }

  /**
   * Always replaces the primary and page keys, but keeps a document date that is already set.
   */
  public void init(String period)
  {

    String pKey = this.genPKey();
    this.setPrimaryKey(pKey);
    initPageKey();
    if (this.getDocumentDate() == null)
    {
      this.setDocumentDate(new Date());
    }
    this.setDatabaseKey(new ArchivDescriptor("P", period));

  }

  /**
   * The document type and score are optional and are not checked.
   */
  public boolean isValid()
  {
    if (primaryKey == null || databaseKey == null || pageKey == null || documentDate == null)
      return false;
    return true;
  }

  public boolean isEmpty()
  {
    return false;
  }

  public String getPrimaryKey()
  {
    return primaryKey;
  }

  public void setPrimaryKey(String primaryKey)
  {
    this.primaryKey = primaryKey;
  }

  public ArchivDescriptor getDatabaseKey()
  {
    return databaseKey;
  }

  public void setDatabaseKey(ArchivDescriptor databaseKey)
  {
    this.databaseKey = databaseKey;
  }

  /**
   * Requires a database key; the name is its first string value.
   */
  public String getDatabaseName()
  {
    return this.getDatabaseKey().getStringValues()[0];
  }

  public ArchivDescriptor getPageKey()
  {
    return pageKey;
  }

  /**
   * Reads the three digits after the mode digit, so page key "1027:005" gives 27; returns -1 when
   * there is no page key.
   */
  public int getPartCounterPos()
  {
    if (pageKey == null)
      return -1;
    String pageKeyValue = pageKey.getStringValues()[0];
    return Integer.parseInt(pageKeyValue.substring(1, 4));

  }

  public int getPartCounterLen()
  {
    if (pageKey == null)
      return -1;
    String pageKeyValue = pageKey.getStringValues()[0];
    // Takes everything after the colon at index 4, so "1027:005" gives 5.
    return Integer.parseInt(pageKeyValue.substring(5));
  }

  public void setPageKey(ArchivDescriptor pageKey)
  {
    this.pageKey = pageKey;
  }

  /**
   * A 32-character key from genPKey gives setPageKey(1, 27, 5), stored as "1027:005".
   */
  public void initPageKey()
  {
    setPageKey(1, getPrimaryKey().length() - 5, 5);
  }

  public void setPageKey(int archivMode, int partCounterPos, int partCounterLen)
  {
    // Builds the mode digit, then pos padded to three digits, a colon, and len padded to three;
    // fillLeft keeps only the last three digits of larger numbers, so 1234 becomes "234".
    pageKey = new ArchivDescriptor("!", new StringBuffer().append(archivMode).append(
        fillLeft(Integer.toString(partCounterPos), 3, '0')).append(
        ":").append(
        fillLeft(Integer.toString(partCounterLen), 3, '0')).toString());
  }

  public Date getDocumentDate()
  {
    return documentDate;
  }

  /**
   * Throws NullPointerException when no date is set; a new formatter is made per call instead of a
   * shared SimpleDateFormat.
   */
  public String getDocumentDateString()
  {
    SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
    return formatter.format(documentDate);
  }

  protected ArchivDescriptor getDocumentDateDescriptor()
  {
    // The value is the yyyyMMdd string twice, 16 characters in all.
    return new ArchivDescriptor(
        "Z",
        new StringBuffer().append(getDocumentDateString()).append(
        getDocumentDateString()).toString());
  }

  public void setDocumentDate(Date documentDate)
  {
    this.documentDate = documentDate;
  }

  /**
   * SimpleDateFormat is lenient by default, so out-of-range fields roll over instead of failing;
   * only text it cannot read raises FormatException.
   */
  public void setDocumentDate(String documentDateStr) throws FormatException
  {
    SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
    try
    {
      this.documentDate = formatter.parse(documentDateStr);
    }
    catch (ParseException e)
    {
      throw new FormatException(e);
    }
  }

  protected void resetPageCnt4PKey()
  {
    // Replaces the primary key with what Tools.getPKey4Page returns for page 0.
    this.primaryKey = Tools.getPKey4Page(this, 0);
  }

  public void setPartCounter(int partCounter)
  {
    this.partCounter = partCounter;
  }

  public int getPartCounter()
  {
    return this.partCounter;
  }


    public int getScore(){
        return score;
    }


  /**
   * Consumes page key, database key, score and document type descriptors into this ID and returns
   * null for them; any other descriptor is returned unchanged for the caller to keep.
   */
  public ArchivDescriptor filterKey(ArchivDescriptor desc)
  {
    if (desc.isPageKey())
    {
      setPageKey(desc);
    }
    else if (desc.isDatabaseKey())
    {
      setDatabaseKey(desc);
    }
    else if (desc.getKey().equals(SCORE_DESC)){
      String val=desc.getStringValues()[0];
      try{
        score=Integer.parseInt(val);
      }catch(Exception e){
        score=DEFAULT_SCORE;
      }
    }else if (desc.getKey().equals(DOCUMENT_TYPE_DESC)){
        docType=desc;
    }
    else
    {
      return desc;
    }
    return null;
  }

  /**
   * Page and database keys are added even when null; the score is never included.
   */
  public ArchivDescriptor [] getDescriptorList(){
    Vector v=new Vector();
    v.add(this.getPageKey());
    v.add(this.getDatabaseKey());
    if (docType!=null)v.add(docType);
    ArchivDescriptor [] descList;
    descList=new ArchivDescriptor[v.size()];
    v.copyInto(descList);
    return descList;
  }

  public String toString()
  {
    return this.getID();
  }

  /**
   * "I00002" (6) plus a 17-character timestamp, a 4-digit counter and "00000" (5) gives 32
   * characters; the counter separates keys made in the same millisecond.
   */
  public String genPKey()
  {
    String fixStart = "I00002";
    SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssSSS");
    Date now = new Date();
    return fixStart + formatter.format(now) + getNextCnt() +
        "00000";

  }

  /**
   * Left-pads to len; a longer str keeps its last len characters, e.g. ("12345", 3) gives "345"
   * and ("27", 3) gives "027".
   */
  private static String fillLeft(String str, int len, char fillChar)
  {
    StringBuffer buffer = new StringBuffer();
    int diff = len - str.length();

    if (diff < 0)
    {
      return str.substring(Math.abs(diff));
    }
    for (int i = 0; i < diff; i++)
    {
      buffer.append(fillChar);
    }
    buffer.append(str);
    return buffer.toString();
  }

  /**
   * The page key's first character is rewritten to 1 in the ID only, not in the stored descriptor;
   * with no page key the ID has three parts, and a missing database key throws.
   */
  public String getID()
  {
    ArchivDescriptor pk = getPageKey();
    String pageKey = null;
    if (pk != null)
    {
      pageKey = pk.getStringValues()[0];
      if (!pageKey.startsWith("1"))
      {
        pageKey = "1" + pageKey.substring(1);
      }
    }
         
    return (
        createPart4DocID(getDatabaseKey().getStringValues()[0]) +
        createPart4DocID(getPrimaryKey()) +
        createPart4DocID(getDocumentDateString()) +
        createPart4DocID(pageKey));
  }
  
	
	/**
	 * Same rewrite of the first character as getID; returns null without a page key.
	 */
	public String getPageKeyString(){
	    ArchivDescriptor pk = getPageKey();
	    String pageKey = null;
	    if (pk != null)
	    {
	      pageKey = pk.getStringValues()[0];
	      if (!pageKey.startsWith("1"))
	      {
	        pageKey = "1" + pageKey.substring(1);
	      }
	    }
	    return pageKey;
	}

  /**
   * Prefixes the length with at least three digits, so "ABC" gives "003ABC"; null gives an empty
   * string, which leaves the part out of the ID.
   */
  protected String createPart4DocID(String str)
  {
    if (str == null)
      return "";

    StringBuffer buffer = new StringBuffer();
    String len = Integer.toString(str.length());
    while (buffer.length() + len.length() < 3)
    {
      buffer.append("0");
    }

    buffer.append(len);
    buffer.append(str);
    return buffer.toString();
  }

  /**
   * Returns -1 for fewer than three characters or a non-numeric prefix, logging the parse error in
   * the latter case.
   */
  private int getPartLen(String part)
  {
    if (part.length() < 3)
      return -1;
    String lenStr = part.substring(0, 3);
    try
    {
      return Integer.parseInt(lenStr);
    }
    catch (Exception e)
    {
      log.error("Exception occured", e);
    }
    return -1;
  }

  /**
   * Throws StringIndexOutOfBoundsException when the text is shorter than the stated length;
   * parseDocID catches it.
   */
  private String getPart(String string)
  {
    int len = getPartLen(string);
    if (len >= 0)
      return string.substring(3, 3 + len);
    return null;
  }

  /**
   * Each step cuts the consumed part off the front of id; any exception, including a missing
   * leading part, is logged and yields false.
   */
  private boolean parseDocID(String id)
  {
    try
    {
      String teilbestand = getPart(id);
      setDatabaseKey(new ArchivDescriptor("P", teilbestand));
      id = id.substring(teilbestand.length() + 3);
      String docid = getPart(id);
      setPrimaryKey(docid);
      id = id.substring(docid.length() + 3);
      String docdate = getPart(id);

      // Only the first 8 characters are parsed as yyyyMMdd; the rest of the part is skipped.
      if (docdate.length() > 8)
      {
        docdate = docdate.substring(0, 8);
      }
      setDocumentDate(docdate);
      // Skips by the stated length rather than docdate's, since docdate may have been shortened
      // above.
      id = id.substring(getPartLen(id) + 3);
      // An empty remainder gives null here and leaves the page key unset.
      String pagecounter = getPart(id);
      if (pagecounter != null)
      {
        if (pagecounter.startsWith("!"))
        {
          pagecounter = pagecounter.substring(1);
        }
        setPageKey(new ArchivDescriptor("!", pagecounter));
      }
      if ( (teilbestand == null) || (docid == null) || (docdate == null))
      {
        return false;
      }
    }
    catch (Exception e)
    {
      log.error("Exception parsing DocID occured", e);
      return false;
    }
    return true;
  }

  /**
   * Returns "0001" up to "9999", then "0000", and starts over; synchronized because cnt is shared
   * by all instances and threads.
   */
  public static synchronized String getNextCnt()
  {
    cnt++;
    if (cnt == 10000)
    {
      cnt = 0;
    }
    return fillLeft(Integer.toString(cnt), 4, '0');
  }

  public boolean isUpToDate()
  {
    return true;
  }

  public void setUpToDate(boolean val)
  {
  }

 /**
  * No type descriptor means a plain document; an unrecognised value gives DOCUMENT_TYPE_UNKNOWN.
  */
 public int getDocumentType()
 {
   if (docType == null)
   {
     return DOCUMENT_TYPE_DOCUMENT;
   }
   String value = docType.getStringValues()[0];

   if (DOCUMENT_TYPE_ITAXMLFOLDER_STR.equals(value))
   {
     return DOCUMENT_TYPE_FOLDER;
   }
   if (DOCUMENT_TYPE_ITAXMLFOLDERDEF_STR.equals(value))
   {
     return DOCUMENT_TYPE_FOLDER_DEFINITION;
   }
   if (DOCUMENT_TYPE_CONTAINER_STR.equals(value))
   {
     return DOCUMENT_TYPE_CONTAINER;
   }
   if (DOCUMENT_TYPE_ITAINDEXONLY_STR.equals(value))
   {
     return DOCUMENT_TYPE_ITAINDEXONLY;
   }
   if (DOCUMENT_TYPE_WEBDAVCONTAINER_STR.equals(value))
   {
     return DOCUMENT_TYPE_WEBDAVCONTAINER;
   }
   return DOCUMENT_TYPE_UNKNOWN;

 }

   /**
    * Reverses getDocumentType; the descriptor key equals DOCUMENT_TYPE_DESC, so filterKey
    * recognises it when read back. DOCUMENT_TYPE_DOCUMENT clears the descriptor, and UNKNOWN or
    * any other code throws.
    */
   public void setDocumentType(int type) throws com.sytavia.blueline.BlueLineException
 {
   switch (type)
   {
     case DOCUMENT_TYPE_DOCUMENT:
       docType = null;
       break;
     case DOCUMENT_TYPE_FOLDER_DEFINITION:
       docType = new ArchivDescriptor("D0011", new String[]
                                      {
                                      DOCUMENT_TYPE_ITAXMLFOLDERDEF_STR});
       break;
     case DOCUMENT_TYPE_FOLDER:
       docType = new ArchivDescriptor("D0011", new String[]
                                      {
                                      DOCUMENT_TYPE_ITAXMLFOLDER_STR});
       break;
     case DOCUMENT_TYPE_CONTAINER:
       docType = new ArchivDescriptor("D0011", new String[]
                                      {
                                      DOCUMENT_TYPE_CONTAINER_STR});
       break;
     case DOCUMENT_TYPE_ITAINDEXONLY:
         docType = new ArchivDescriptor("D0011", new String[]
                   {
                   DOCUMENT_TYPE_ITAINDEXONLY_STR});
         break;
     case DOCUMENT_TYPE_WEBDAVCONTAINER:
         docType = new ArchivDescriptor("D0011", new String[]
                   {
                   DOCUMENT_TYPE_WEBDAVCONTAINER_STR});
         break;
     default:
       throw new BlueLineException("Unknown DocumentType:" + type);
   }

 }
 
 public ArchivDescriptor getDocumentTypeDescriptor(){
 	return docType;
 }

}
