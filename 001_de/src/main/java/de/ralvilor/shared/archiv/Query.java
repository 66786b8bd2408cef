/*
 * Collects the parameters of one archive search: a peri names descriptor under key "P", a search
 * time descriptor under key "Z", and two tables of further ArchivDescriptor keys that addKey
 * splits into full-text and ordinary ones. Every constructor funnels into init, so both tables and
 * both descriptors exist before any other method runs. getSelectBuffer turns the collected keys
 * into a "select * where" statement joined by AND. The limits, IDs, retention state and hit
 * counter are plain values carried alongside for the caller, and sendClassicKeys is static and
 * therefore shared by all Query instances.
 */
package de.ralvilor.shared.archiv;

import com.sytavia.blueline.BlueLineException;
import com.sytavia.blueline.FormatException;

import de.ralvilor.bluelineimpl.interfaces.IDescriptorValueTransformator;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

public class Query
{
	/**
	 * Static, so setSendClassicKeys changes the flag for every Query in the process at once; this
	 * class only stores and returns it.
	 */
	protected static boolean sendClassicKeys = false;
	private int clientID = 0;
	private int orderID = 0;
	private int limitHits = 0;
	private int limitTime = 0;
	private ArchivDescriptor periNames = null;
	/**
	 * Ordinary keys, mapped from descriptor key to ArchivDescriptor; addKey folds a second
	 * descriptor with the same key into the existing entry.
	 */
	protected Hashtable searchKeys;
	/**
	 * Full-text keys, mapped the same way, but a repeated key replaces the earlier entry.
	 */
	protected Hashtable fullTextKeys;
	private ArchivDescriptor searchTime = null;
	private boolean reQuery = false;
	/**
	 * setRetentionState accepts only 1 or 2; the state starts at 1.
	 */
	private int retentionState = 1;
	/**
	 * Running total that addFoundHits increases; nothing in this class resets it.
	 */
	private int foundHits = 0;

	public Query(String periName, Date from, Date to)
	{
		// Each date becomes eight digits, so the two together form a sixteen-character span, start
		// first, with no separator.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
		init(new String[]{periName},formatter.format(from) + formatter.format(to));
	}

	public Query(String[] perinames, Date from, Date to)
	{
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
		init(perinames,formatter.format(from) + formatter.format(to));
	}
	
	public Query(String perName, String periTime)
	{
		init(new String[]{perName},periTime);
	}
	
	public Query(String[] perinames, String periTime)
	{
		init(perinames,periTime);
	}

	/**
	 * Shared by all constructors: it wraps the names in a "P" descriptor and the time text in a
	 * "Z" descriptor, and creates both empty key tables.
	 */
	synchronized private void init(String[] perinames, String periTime)
	{
		periNames = new ArchivDescriptor("P", perinames);
		searchTime = new ArchivDescriptor("Z",periTime);
		searchKeys  = new Hashtable();
		fullTextKeys = new Hashtable();
	}

	public void setSearchPeriod(Date from, Date to)
	{
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
		searchTime = new ArchivDescriptor("Z", formatter.format(from) + formatter.format(to));
	}

	public void setSearchPeriod(String from, String to)
	{
		// Unlike the Date overload, the two strings are concatenated exactly as given, with no
		// formatting or checks.
		searchTime = new ArchivDescriptor("Z", from + to);
	}

	public boolean isValid()
	{
		// A query counts as usable only when at least one ordinary or full-text key has been
		// added; a period and peri names alone are not enough.
		return searchKeys.size() > 0 || fullTextKeys.size() > 0;
	}
	
	public void addKey(String key, String value)
	{
		addKey(new ArchivDescriptor(key,value));
	}
	
	public void addKey(ArchivDescriptor desc)
	{
		// Full-text descriptors are stored or replaced by key, while ordinary ones are merged into
		// an entry that already has the same key.
		if (desc.isFullText())
		{
			fullTextKeys.put(desc.getKey(),desc);
		}
		else
		{
			ArchivDescriptor descEx = (ArchivDescriptor) searchKeys.get(desc.getKey());
			
			if (descEx == null)
			{
			 	searchKeys.put(desc.getKey(),desc);
			} else
			{
				try
				{
					// The existing descriptor takes over the new values through setValues instead
					// of being swapped out; a BlueLineException from it is rethrown unchecked,
					// keeping its message and cause.
					descEx.setValues(desc.getValues());
				}
				catch (BlueLineException ex)
				{
					throw new IllegalArgumentException(ex.getMessage(), ex);
				}
			}
		}
	}

	public void setClientID(int cid)
	{
		clientID = cid;
	}

	public void setOrderID(int oid)
	{
		orderID = oid;
	}

	public void setPeriNames(String[] pnames)
	{
		periNames = new ArchivDescriptor("P",pnames);
	}

	public void setPeriNames(ArchivDescriptor pnames)
	{
		periNames = pnames;
	}

	public void setSearchTime(String timeString)
	{
		searchTime = new ArchivDescriptor("Z",timeString);
	}
	
	public byte[] getBuffer4SearchTime() throws FormatException
	{
 		// Puts the letter Z in front of the string form of the search time descriptor and lets
 		// ArchivDescriptor build the classic byte buffer from that text.
 		return ArchivDescriptor.createClassicBuffer4KeyString("Z" + searchTime,null);
	}
	
	public ArchivDescriptor getPeriNames()
	{
		return periNames;
	}

	public ArchivDescriptor getSearchTime()
	{
		return searchTime;
	}

	public int getClientID()
	{
		return clientID;
	}

	public int getOrderID()
	{
		return orderID;
	}

	public void setLimitTime(int lt)
	{
		limitTime = lt;
	}

	public int getLimitTime()
	{
		return limitTime;
	}

	public void setLimitHits(int lh)
	{
		limitHits = lh;
	}

	public int getLimitHits()
	{
		return limitHits;
	}

	public Hashtable getSearchKeys()
	{
		return searchKeys;
	}
	
	public int getCountKeys()
	{
		// Sums the value counts of all ordinary keys plus those of the peri names, leaving
		// full-text keys out; for example, keys with 1 and 3 values plus two peri names give 6.
		int anz = 0;

		Enumeration enumeration = searchKeys.elements();

		while (enumeration.hasMoreElements())
		{
			anz += ((ArchivDescriptor) enumeration.nextElement()).getValueSize();
		}
		
		anz += periNames.getValueSize();
		return anz;
	}

	public byte[] getSelectBuffer(IDescriptorValueTransformator transformator) throws FormatException
	{
		// first suppresses the AND before the very first term, whichever table that term comes
		// from.
		boolean first = true;

		StringBuffer buffer = new StringBuffer();

		Enumeration enumKeys = searchKeys.elements();
		Enumeration enumFKeys = fullTextKeys.elements();

		// Full-text terms are written before ordinary ones, each table in its Hashtable
		// enumeration order; with no keys at all the text ends right after "where ".
		buffer.append("select * where ");

		while (enumFKeys.hasMoreElements())
		{
			if (first)
			{
				buffer.append(((ArchivDescriptor) enumFKeys.nextElement()).getSelectBuffer());
				first = false;
			} else
			{
				buffer.append(" AND " + ((ArchivDescriptor) enumFKeys.nextElement()).getSelectBuffer());
			}
		}

		while (enumKeys.hasMoreElements())
		{
			if (first)
			{
				buffer.append(((ArchivDescriptor) enumKeys.nextElement()).getSelectBuffer());
				first = false;
			}
			else
			{
				buffer.append(" AND " + ((ArchivDescriptor) enumKeys.nextElement()).getSelectBuffer());
			}
		}
		
		// Without a transformator the statement is encoded with the platform default charset.
		return transformator == null ? buffer.toString().getBytes() : transformator.getArchiveByteRepresentation(buffer.toString());
	}

	public boolean hasFullText()
	{
		return fullTextKeys.size() > 0;
	}

	public void setReQuery(boolean r)
	{
		reQuery = r;
	}

	public boolean isReQuery()
	{
		return reQuery;
	}

	public String toString()
	{
		StringBuffer buffer = new StringBuffer();

		buffer.append("SearchTime:>" + searchTime + "<\n");
		buffer.append("Keys:\n");
		buffer.append(periNames.toString() + "\n");

		Enumeration enumeration = searchKeys.elements();

		while (enumeration.hasMoreElements())
		{
		  buffer.append(((ArchivDescriptor) enumeration.nextElement()).toString() + "\n");
		}
		
		enumeration = fullTextKeys.elements();

		while (enumeration.hasMoreElements())
		{
		  buffer.append(((ArchivDescriptor) enumeration.nextElement()).toString());
		}

		return buffer.toString();
	}
	
	public static void setSendClassicKeys(boolean value)
	{  
	  sendClassicKeys = value;
	}
	
	public static boolean isSendClassicKeys()
	{
	  return sendClassicKeys;  
	}
	
	public String[] getDataBaseNames()
	{
	  // Returns the peri names descriptor's string values, so the database names and the peri
	  // names are the same list.
	  return getPeriNames().getStringValues();  
	}
	
	public int getRetentionState()
	{
	  return retentionState;        
	}

	public void setRetentionState(int retentionState) throws BlueLineException
	{
	  // Any value other than 1 or 2 is rejected with a checked exception, and the current state
	  // stays unchanged.
	  if (retentionState != 1 &&
	      retentionState != 2)
	  {
	    throw new BlueLineException("Wrong parameter retentionState=" + retentionState);        
	  }
	  
	  this.retentionState = retentionState;        
	}

	public int getFoundHits()
	{
		return foundHits;
	}
	
	public void addFoundHits(int nrHits)
	{
		foundHits += nrHits;
	}
}
