/*
 * Reads the server's reply to a server-info query and keeps the values it carries, while
 * getQueryDescList supplies the descriptors for that query. readServerAnswer checks the reply
 * status through ServerAnswerStart and then walks a list of length-prefixed strings in the reply
 * data. It stores each string by its index, through the setters here or those inherited from
 * AbstractServerInfo. The getters and toString expose the stored values, which stay null or zero
 * until a reply has been read.
 */
package de.ralvilor.shared.archiv;

import com.sytavia.blueline.IServerInfo;

import de.ralvilor.shared.archiv.exception.ServerException;
import de.ralvilor.shared.archiv.util.Tools;

import java.io.BufferedInputStream;

public class AllServerInfo extends AbstractServerInfo implements IServerInfo
{
	/**
	 * Byte offset in the reply data where the value count sits; the first length byte follows at
	 * offset 37.
	 */
	public final static int     START_POS       = 36;		
	/**
	 * Indexes into the reply's value list; the switch in readServerAnswer maps value i to the
	 * field with the matching constant.
	 */
	public final static int     UID_POS         = 0;		
	public final static int     VERSION_POS     = 1;		
	public final static int     RELEASE_POS     = 2;		
	public final static int     MAJOR_POS       = 3;		
	public final static int     MINOR_POS       = 4;		
	public final static int     PATCH_POS       = 5;		
	public final static int     SYSTIME_POS     = 6;		
	public final static int     CHARSET_POS     = 7;		
	public final static int     CUSTOMER_NAME_POS    = 8;		
	public final static int     PRODUCTID_POS   = 9;		
	
	/**
	 * Query descriptors, listed in the same index order as the *_POS constants, each with an empty
	 * value.
	 */
	public final static ArchivDescriptor[]	DESCS =
		new ArchivDescriptor[] {
		    new ArchivDescriptor("KITA_SERVER_UID", ""), 
		    new ArchivDescriptor("KITA_SERVER_VERSION", ""), 
		    new ArchivDescriptor("KITA_SERVER_RELEASE", ""), 
		    new ArchivDescriptor("KITA_SERVER_MAJOR", ""), 
		    new ArchivDescriptor("KITA_SERVER_MINOR", ""), 
		    new ArchivDescriptor("KITA_SERVER_PATCH", ""), 
		    new ArchivDescriptor("KITA_SERVER_SYS_TIME", ""), 
		    new ArchivDescriptor("K0146", ""), 
				new ArchivDescriptor ("K0154", ""),
		    new ArchivDescriptor ("K0155", ""),
		};
		
	protected String uid;
	protected long systime;
	protected String charSet;
	protected String customerName;
	protected String productID;

	public AllServerInfo ()
	{
	}
  
  public void readServerAnswer(BufferedInputStream in)
  	throws ServerException
  {
  	ServerAnswerStart sas = new ServerAnswerStart(in);
  	sas.throwExceptionIfNotOK();
  	try
  	{
			int pos = START_POS;
	  	// The data holds a count byte followed by that many entries, each one length byte plus
	  	// that many string bytes; e.g. count 2, then length 3 and bytes abc, sets the UID to abc
	  	// and reads the next length byte at offset 41.
	  	int cntVals = Tools.byteToInt(sas.data[pos++]);
	  	for (int i=0; i < cntVals; ++i)
	  	{
		  	int len = Tools.byteToInt(sas.data[pos++]);
		  	String val = new String(sas.data, pos, len);
		  	pos = pos + len;
		  	// Values at indexes past PRODUCTID_POS are stepped over but not stored.
		  	switch (i)
		  	{
		  		case UID_POS:
		  			this.setUid(val);
						break;
				  case VERSION_POS:
						this.setVersion(val);
						break;
				  case RELEASE_POS:
						this.setRelease(val);
						break;
				  case MAJOR_POS:
						this.setMajor(Integer.parseInt(val));
						break;
					case MINOR_POS:
						this.setMinor(Integer.parseInt(val));
						break;
					case PATCH_POS:
						this.setPatch(Integer.parseInt(val));
						break;
					case SYSTIME_POS:
						// System time arrives as hexadecimal text, so 1A becomes 26.
						this.setSystime(Long.parseLong(val, 16));
						break;
					case CHARSET_POS:
						this.setCharSet(val);
						break;
					case CUSTOMER_NAME_POS:
						this.setCustomerName(val);
					  break;
					case PRODUCTID_POS:
						this.setProductID(val);
						break;
					default:
						break;
		  				
		  	}		  	
	  	}
  	}
  	catch (Exception e)
  	{
  		// Any failure while parsing, such as a length running past the data or a non-numeric
  		// version part, surfaces as this single ServerException.
  		throw new ServerException ("Can't read serverinfo");
  	}
  }

  public ArchivDescriptor[] getQueryDescList()
  {
  	return DESCS;
  }
  
  public void setUid(String uid)
  {
  	this.uid = uid;
  }

  public void setSystime(long systime)
  {
  	this.systime = systime;
  }

  public void setCharSet(String charSet)
  {
  	this.charSet = charSet;
  }
  
  public void setCustomerName(String customerName)
  {
    this.customerName = customerName;
  }

  public void setProductID(String productID)
  {
  	this.productID = productID;
  }

  public String getUID()
  {
  	return uid;
  }

  public long getSysTime()
  {
  	return systime;
  }

  public String getServerCharSet()
  {
  	return charSet;
  }
  
  public String getCustomerName()
  {
    return customerName;
  }

  public String getProductID()
  {
  	return productID;
  }

	public String toString()
	{
		return new StringBuffer().append(getServerVersion()).append("|")
				.append(getUID()).append("|")
				.append(getRelease()).append("|")
				.append(getMajorNumber()).append("|")
				.append(getMinorNumber()).append("|")
				.append(getPatchNumber()).append("|")
				.append(getSysTime()).append("|")
				.append(getCustomerName()).append("|")
				.append(getProductID()).append("|")
				.append(getServerCharSet()).toString();
	}

}
