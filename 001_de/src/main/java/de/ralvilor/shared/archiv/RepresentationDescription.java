/*
 * Holds the three descriptors of a document representation: its number with a description, the
 * default representation number, and its type, each stored as text that starts with a six-digit
 * number. Setters and filterKey replace whole slots in descs and mark the object as set, and
 * getDescriptorList and toString expose the slots only once isSet is true. addHeaderInformation
 * parses a binary header into one child instance per representation and stores the children in
 * repDescs, indexed by representation number. When the header names a default, this object shares
 * that child's descriptors and part counter. Without a parsed header the accessors treat this
 * object as the only representation.
 */
package de.ralvilor.shared.archiv;

import com.sytavia.blueline.FormatException;

import de.ralvilor.bluelineimpl.interfaces.IDescriptorValueTransformator;

import java.util.Vector;


public class RepresentationDescription implements IDescriptorPool
{
  private static final String REP_NUMBER_DESC = "D0102";
  private static final String DEFAULT_REP_NUMBER_DESC = "D0103";
  private static final String REP_TYPE_DESC = "D0104";
  private static final int REP_NUMBER_POS = 0;
  private static final int DEFAULT_REP_NUMBER_POS = 1;
  private static final int REP_TYPE_POS = 2;
  private static final String EXTENDED_TYPE_DELIMITER = "##";
  public static final String DEFAULT_TYPE = "Standard-Repr\u00e4sentation";
  public static final String DEFAULT_DESCRIPTION = "Standard";

  /**
   * Three fixed slots addressed by the *_POS constants; a null slot means that descriptor is
   * absent.
   */
  private ArchivDescriptor[] descs = new ArchivDescriptor[3];

  /**
   * Filled only by addHeaderInformation; null means this object is the only representation.
   */
  protected RepresentationDescription[] repDescs;
  protected int partCounter;
  /**
   * Gates getDescriptorList and toString: while it is false both return nothing, even though descs
   * is populated.
   */
  protected boolean isSet;

  public RepresentationDescription()
  {
    init();
    // init sets isSet to true, so it is cleared again here: a fresh object holds the defaults but
    // reports no descriptors until something is set or filtered in.
    isSet=false;
  }

  public void init()
  {
    // Each value is a six-digit representation number followed by text, such as "000000Standard".
    descs[REP_NUMBER_POS]=new ArchivDescriptor(REP_NUMBER_DESC, "000000"+DEFAULT_DESCRIPTION);
    descs[DEFAULT_REP_NUMBER_POS]=new ArchivDescriptor(DEFAULT_REP_NUMBER_DESC, "000000");
    descs[REP_TYPE_POS]=new ArchivDescriptor(REP_TYPE_DESC, "000000"+DEFAULT_TYPE);
    partCounter=0;
    isSet=true;
  }
  
  public boolean isValid()
  {
    for (int i=0; i<descs.length; i++)
    {
      if (descs[i]==null) return false;
    }
    return true;
  }

  public boolean isEmpty()
  {
    for (int i=0; i<descs.length; i++)
    {
      if (descs[i]!=null) return false;
    }
    return true;
  }
  
  private String getTypeString()
  {
    String value = descs[REP_TYPE_POS]==null ? "" : descs[REP_TYPE_POS].getStringValues()[0];
    String typeString = "";
    
    // Drops the six-digit prefix, so a value of six characters or fewer gives an empty type.
    if (value!=null && value.length()>6) typeString = value.substring(6);
    
    return typeString;
  }

  public String getType()
  {
    String typeString = getTypeString();
    // Splits at the first "##": for "000003Scan##A4", getType yields "Scan" and getExtendedType
    // yields "A4".
    int index = typeString.indexOf(EXTENDED_TYPE_DELIMITER);
    
    if (index>-1) typeString = typeString.substring(0, index);
    
    return typeString;
  }
  
  public String getExtendedType()
  {
    String typeString = getTypeString();
    int index = typeString.indexOf(EXTENDED_TYPE_DELIMITER);
    
    // Without the delimiter the extended type is empty rather than the whole text.
    if (index>-1) typeString = typeString.substring(index+2);
    else typeString = "";
    
    return typeString;
  }
  
  public void setType(String type)
  {
    String value = descs[REP_TYPE_POS]==null ? "" : descs[REP_TYPE_POS].getStringValues()[0];
    String num;
    
    // Keeps the current six-digit number and replaces only the text; a null or empty type falls
    // back to DEFAULT_DESCRIPTION.
    if (value.length()>=6) num=value.substring(0, 6);
    else num="000000";

    if (type==null || type.length()==0) type=DEFAULT_DESCRIPTION;
    
    descs[REP_TYPE_POS]=new ArchivDescriptor(REP_TYPE_DESC, num+type);
    isSet=true;
  }

  public void setType(int repNo, String type)
  {
    // Unlike setType(String), this overload also overwrites the number prefix with repNo padded to
    // six digits.
    String num = getStr4Int(repNo, 6);
    if (type==null || type.length()==0) type=DEFAULT_DESCRIPTION;
    
    descs[REP_TYPE_POS]=new ArchivDescriptor(REP_TYPE_DESC, num+type);
    isSet=true;
  }
  
  public String getDescription()
  {
    String value = descs[REP_NUMBER_POS]==null ? "" : descs[REP_NUMBER_POS].getStringValues()[0];
    
    // Returns the text after the number prefix, or an empty string when the slot is null or holds
    // only the number.
    if (value.length()>6) return value.substring(6);
    else return "";
  }
  
  public void setDescription(String desc)
  {
    String value = descs[REP_NUMBER_POS]==null ? "" : descs[REP_NUMBER_POS].getStringValues()[0];
    String num;
    
    if (value.length()>=6) num=value.substring(0, 6);
    else num="000000";

    if (desc==null || desc.length()==0) desc=DEFAULT_DESCRIPTION;
    
    descs[REP_NUMBER_POS]=new ArchivDescriptor(REP_NUMBER_DESC, num+desc);
    isSet=true;
  }

  public void setDescription(int repNo, String desc)
  {
    String num = getStr4Int(repNo, 6);
    if (desc==null || desc.length()==0) desc=DEFAULT_DESCRIPTION;
    
    descs[REP_NUMBER_POS]=new ArchivDescriptor(REP_NUMBER_DESC, num+desc);
    isSet=true;
  }

  public ArchivDescriptor filterKey(ArchivDescriptor desc)
  {
    // Takes over a descriptor whose key matches one of the three slots, replacing that slot and
    // returning null; any other descriptor is handed back so the caller can keep it elsewhere.
    if (desc.getKey().equals(REP_NUMBER_DESC))
    {
      descs[REP_NUMBER_POS]=desc;
      isSet=true;
      return null;
    }
    else
    if (desc.getKey().equals(DEFAULT_REP_NUMBER_DESC))
    {
      descs[DEFAULT_REP_NUMBER_POS]=desc;
      isSet=true;
      return null;
    }
    else
    if (desc.getKey().equals(REP_TYPE_DESC))
    {
      descs[REP_TYPE_POS]=desc;
      isSet=true;
      return null;
    }
    return desc;
  }

  public ArchivDescriptor getRepresentationNumberDescriptor()
  {
  	return descs[REP_NUMBER_POS];
  }

  public String getRepresentationNumberAsString()
  {
    if (descs[REP_NUMBER_POS]!=null)
      return descs[REP_NUMBER_POS].getStringValues()[0].substring(0, 6);
    else
      return "000000";  	
  }

  public int getRepresentationNumber()
  {
    // Only the first six characters are parsed as the number, so they must be digits or
    // Integer.parseInt throws NumberFormatException.
    if (descs[REP_NUMBER_POS]!=null)
      return Integer.parseInt(descs[REP_NUMBER_POS].getStringValues()[0].substring(0, 6));
    else
      return 0;
  }

  public void setRepresentationNumber(int repNo)
  {
    String value = descs[REP_NUMBER_POS]==null ? "" : descs[REP_NUMBER_POS].getStringValues()[0];
    String num = getStr4Int(repNo, 6);
    String desc;
    
    // Keeps the existing description text, or uses DEFAULT_DESCRIPTION when the slot holds no text
    // after the number.
    if (value.length()>6) desc=value.substring(6);
    else desc=DEFAULT_DESCRIPTION;

    descs[REP_NUMBER_POS]=new ArchivDescriptor(REP_NUMBER_DESC, num+desc);
    isSet=true;
  }

  private String getStr4Int(int v, int len)
  {
    StringBuffer buffer = new StringBuffer();
    String val = Integer.toString(v);
    // Left-pads with zeros up to len, so 42 with len 6 gives "000042"; a number already wider than
    // len is kept in full.
    int diff = len - val.length();
    
    for (int i=0; i<diff; ++i)
    {
      buffer.append('0');
    }
    buffer.append(val);
  
    return buffer.toString();
  }
  
  public int getDefaultRepresentationNumber()
  {
    // Parses the whole value, because this slot carries only the six-digit number.
    if (descs[DEFAULT_REP_NUMBER_POS]!=null)
      return Integer.parseInt(descs[DEFAULT_REP_NUMBER_POS].getStringValues()[0]);
    else
      return 0;    
  }

  public void setDefaultRepresentationNumber(int dRepNo)
  {
    String num =  getStr4Int(dRepNo, 6);

    descs[DEFAULT_REP_NUMBER_POS]=new ArchivDescriptor(DEFAULT_REP_NUMBER_DESC, num);
    isSet=true;
  }
 
  public RepresentationDescription[] getAllRepresentationDescriptions()
  {
    // Without a parsed header, the object itself is the single representation.
    if (repDescs == null) return new RepresentationDescription[] {this};
    return repDescs;
  }
  
  public ArchivDescriptor[] getDescriptorList()
  {
    // Returns the live descs array rather than a copy, so a caller writing into it changes this
    // object.
    return isSet ? descs : new ArchivDescriptor[]{} ;
  }
  
  public String toString()
  {
    if (!isSet) return "";
    StringBuffer buffer = new StringBuffer();

    ArchivDescriptor[] list = getDescriptorList();
    for (int i=0; i<list.length; i++) if (list[i]!=null)
    {
      String[] values = list[i].getStringValues();
      
      for (int j=0; j<values.length; ++j)
      {
        buffer.append(list[i].getKey()+"="+values[j]);
        buffer.append("\n");
      }

      if (values.length == 0)
      {
        buffer.append(list[i].getKey()+" EMPTY");
        buffer.append("\n");            	 
      }
    }
    return buffer.toString();
  }

  public void addHeaderInformation(byte[] data, int pos, IDescriptorValueTransformator transformator) throws FormatException
  {
    // header starts with the signature 0x00 0x10, followed by the number of sub blocks
    checkLength(data, pos, 2);
    // Data without this signature is ignored entirely and leaves the object unchanged.
    if (data[pos]==0 && data[pos+1]==0x10)
    {
      Vector allRepDescriptions = new Vector();
      ArchivDescriptor defaultRep = null;

      int blockCounter;
  
      pos+=2;
      
      checkLength(data, pos, 2);
      // Counts are two bytes with the low byte first, since byteToInt receives the second byte as
      // the high one; the bytes 0x02 0x00 give 2 blocks.
      blockCounter = byteToInt(data[pos+1], data[pos]);
      pos+=2;
  
      while (blockCounter>0)
      {
        int subBlockLen;
        int subBlockCounter;
        int subBlockPos=0;
  
        // Each block begins with an eight-byte header: a two-byte length, a four-character
        // signature and a two-byte entry count.
        checkLength(data, pos, 8);
        subBlockLen = byteToInt(data[pos+1], data[pos]);
        pos+=2;
  
        // The signature bytes are decoded with the platform default charset.
        String subBlockSign = new String(data, pos, 4);
        pos+=4;
  
        subBlockCounter = byteToInt(data[pos+1], data[pos]);
        pos+=2;
        
        // COMP: one entry per representation, CODF: number of the default representation
        if (subBlockSign.equals("COMP"))
        {
          while (subBlockCounter>0)
          {
            RepresentationDescription repDesc=new RepresentationDescription();
            
            int len;
            byte[] buffer;
            String repNo, repDescStr, repDescType;
    
            // An entry starts with a six-character number, a five-digit part counter and a
            // one-byte length, hence the twelve bytes checked here. The description and type texts
            // each follow with their own one-byte length, so each text is at most 255 bytes.
            checkLength(data, pos+subBlockPos, 12);
            repNo=new String(data, pos+subBlockPos, 6);
            subBlockPos+=6;
            
            repDesc.partCounter=Integer.parseInt(new String(data, pos+subBlockPos, 5));
            subBlockPos+=5;
            
            len = byteToInt((byte)0, data[pos+subBlockPos]);
            subBlockPos++;
            
            buffer = new byte[len];  
            if (pos+subBlockPos+len>data.length) throw new FormatException("Datalength is to shorter");
  
            System.arraycopy(data, pos+subBlockPos, buffer, 0, len);
            
            // transformator is called without a null check, so it must be supplied whenever the
            // header contains COMP entries.
            repDescStr = transformator.getArchiveStringRepresentation(buffer);
            subBlockPos+=len;
            
            checkLength(data, pos+subBlockPos, 1);
            len = byteToInt((byte)0, data[pos+subBlockPos]);
            subBlockPos++;
            buffer = new byte[len];  
            if (pos+subBlockPos+len>data.length) throw new FormatException("Datalength is to shorter");
  
            System.arraycopy(data, pos+subBlockPos, buffer, 0, len);
            repDescType = transformator.getArchiveStringRepresentation(buffer);
            subBlockPos+=len;
            
            
            // The six-character number is placed in front of both texts, so the child uses the
            // same number-plus-text layout that the setters produce.
            repDesc.filterKey(new ArchivDescriptor(REP_NUMBER_DESC, repNo+repDescStr));
            repDesc.filterKey(new ArchivDescriptor(REP_TYPE_DESC, repNo+repDescType));
            allRepDescriptions.addElement(repDesc);
            
            subBlockCounter--;
          }
        }
        else
        if (subBlockSign.equals("CODF"))
        {
          while (subBlockCounter>0)
          {
            checkLength(data, pos+subBlockPos, 6);
            // With several entries each one overwrites defaultRep, so the last one counts.
            String defRepNo=new String(data, pos+subBlockPos, 6);
            defaultRep = new ArchivDescriptor(DEFAULT_REP_NUMBER_DESC, defRepNo);
            subBlockPos+=6;          
            subBlockCounter--;
          }       	
        }
        // Advances by the declared length, which counts the bytes after the eight-byte header;
        // entry parsing works through subBlockPos only, so a block with an unknown signature is
        // simply passed over.
        pos+=subBlockLen;
        blockCounter--;
      }
      
      // One slot per COMP entry. Each child goes to the index equal to its representation number,
      // so numbers must lie between 0 and count-1, and a repeated number leaves another slot null.
      repDescs = new RepresentationDescription[allRepDescriptions.size()];
      
      if (defaultRep!=null)
      {
        filterKey(defaultRep);

        for (int i=0; i<allRepDescriptions.size(); i++)
        {
          ((RepresentationDescription)allRepDescriptions.elementAt(i)).filterKey(defaultRep);
          repDescs[checkRepIndex(((RepresentationDescription)allRepDescriptions.elementAt(i)).getRepresentationNumber(), repDescs.length)] = (RepresentationDescription)allRepDescriptions.elementAt(i);
        }
        
        int defRep=Integer.parseInt(defaultRep.getStringValues()[0]);
        
        // A default number outside the parsed range leaves this object's own descriptors
        // untouched.
        if (defRep>=0 && defRep<repDescs.length)
        {
          // The child is already set by filterKey, so getDescriptorList hands back its array
          // itself; from here on this object and the default child share one descs array, and a
          // setter on either changes both.
          descs = repDescs[defRep].getDescriptorList();
          partCounter = repDescs[defRep].getPartCounter();
        }
      }
      else
      {
        // Without a CODF entry this object keeps its own descriptors, and only repDescs is filled.
        System.err.println("No DefaultRep");

        for (int i=0; i<allRepDescriptions.size(); i++)
        {
          repDescs[checkRepIndex(((RepresentationDescription)allRepDescriptions.elementAt(i)).getRepresentationNumber(), repDescs.length)] = (RepresentationDescription)allRepDescriptions.elementAt(i);
        }
      }
    
      isSet=true;
    }
  }
  
  private static void checkLength(byte[] data, int pos, int len) throws FormatException
  {
    // Throws when pos is negative or fewer than len bytes remain from pos.
    if (pos<0 || pos+len>data.length) throw new FormatException("Datalength is to shorter");
  }

  private static int checkRepIndex(int repNo, int count) throws FormatException
  {
    if (repNo<0 || repNo>=count) throw new FormatException("Invalid representation number " + repNo);
    return repNo;
  }

  public int getPartCounter()
  {
    return partCounter; 
  }

  public void setPartCounter(int partCnt)
  {
    partCounter = partCnt; 
  }
  
  
  public int getRepresentationCount()
  {
    // Returns 1 when no header was parsed, because this object then stands for the only
    // representation.
    return repDescs == null ? 1 : repDescs.length;
  }

  public RepresentationDescription getRepresentationDescription(int repNo)
  {
    if (repDescs == null && repNo==0) return this;
    if (repDescs != null && repNo<repDescs.length) return repDescs[repNo];
    return null;
  }
  
  protected int byteToInt(byte high, byte low)
  {
    int i=0;
    int lowInt = low;
    int highInt = high;
  
    // Java bytes are signed, so negative values are shifted into 0 to 255 before combining; a high
    // byte of 0x01 and a low byte of 0xFF give 511.
    if (lowInt<0) lowInt+=256;
    if (highInt<0) highInt+=256;
  
    i |= highInt;
    i = i << 8;
    i |= lowInt;
        
    return i;
  }
  
  public boolean isUpToDate()
  {
    for (int i=0; i<descs.length; i++)
    {
      ArchivDescriptor desc = descs[i];
      // Unlike setUpToDate, this loop does not skip null slots.
      if (!desc.isUpToDate()) return false;   
    }
    return true;   
  }
  
  public void setUpToDate(boolean val)
  {
    for (int i=0; i<descs.length; i++)
    {
	    if (descs[i]!=null)
	    { 
	    	descs[i].setUpToDate(val);
	    }
    }	
  }
}
