package de.ralvilor.shared.seratio.elements;

import com.sytavia.blueline.IDescriptorFormat;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;

/**
 * 
 * Diese Klasse spiegelt den Datensatz der Tabelle SWADESCFORM wieder.
 *
 */
public class DBSWADescForm implements DBObjectInterface, IDescriptorFormat
{
	public static final String DEF_TABLE = "SWADESCFORM";
	public static final String COL_SYSTEMID = "[SWADESCFORM_SYSID]";
	public static final String COL_DESCID = "[SWADESCFORM_DESCID]";
	public static final String COL_VALUETYPE = "[SWADESCFORM_VALUETYPE]";
	public static final String COL_DISPLAYFORMAT = "[SWADESCFORM_DISPLAYFORMAT]";
	public static final String COL_ARCHIVEFORMAT = "[SWADESCFORM_ARCHIVEFORMAT]";

	/**
	 * The slot index is the number getValueType returns. All 20 slots must be filled, because the
	 * static block upper-cases every entry.
	 */
	private static String [] VALUETYPES = new String[20];
	private static Hashtable VALUETYPE_HASH;
	
	private String systemID = null;
	private String descID = null;
	private int    valueTypeInt = -1;
	private String valueTypeString = null;
	private String displayFormat = null;
	private String archiveFormat = null;
	/**
	 * -1 means unset. Length is never read from the result set and is not part of the insert list.
	 */
	private int length = -1;
	
	
	
	static
	{
		VALUETYPES[0]  = "vt_alphanum";
		VALUETYPES[1]  = "vt_itadate";
		VALUETYPES[2]  = "vt_anylowercase";
		VALUETYPES[3]  = "vt_anyuppercase";
		VALUETYPES[4]  = "vt_currency";
		VALUETYPES[5]  = "vt_number";
		VALUETYPES[6]  = "vt_numberleadingzero";
		VALUETYPES[7]  = "vt_digit";
		VALUETYPES[8]  = "vt_digitleadingzero";
		VALUETYPES[9]  = "vt_wfdatetime";
		VALUETYPES[10] = "vt_any";
		VALUETYPES[11] = "vt_alpha";
		// Slots are placed by index, not by statement order: 12 is vt_alphauppercase, 13 is
		// vt_alphalowercase, and 14 and 15 follow the same pattern.
		VALUETYPES[13] = "vt_alphalowercase";
		VALUETYPES[12] = "vt_alphauppercase";
		VALUETYPES[15] = "vt_alphanumlowercase";
		VALUETYPES[14] = "vt_alphanumuppercase";
		VALUETYPES[16] = "vt_free";
		VALUETYPES[17] = "vt_signednumberleadingzero";
		VALUETYPES[18] = "vt_signeddigitleadingzero";
		VALUETYPES[19] = "vt_signedcurrency";
		
		VALUETYPE_HASH = new Hashtable();
		
		// Keys are upper-case names, so lookup ignores case. For example, "VT_Any" maps to 10.
		for (int i=0; i< VALUETYPES.length; i++)
		{
			VALUETYPE_HASH.put(VALUETYPES[i].toUpperCase(), new Integer(i));	
		}
		
	}
	
	/**
	 * Standardkonstruktor.
	 */
	public DBSWADescForm()
	{
	}
	
	/**
	 *  Konstruktor mit System und Deskriptor; Werttyp ist "vt_any".
	 * @param systemID System.
	 * @param descID Deskriptor.
	 */
	public DBSWADescForm(String systemID, String descID)
	{
		this.systemID = systemID;
		this.descID = descID;
		// Index 10 is vt_any. The int and string forms are set together so they stay in step.
		this.valueTypeInt = 10;
		this.valueTypeString = VALUETYPES[valueTypeInt];
	}

	/**
	 * @return Returns the systemID.
	 */
	public String getSystemID()
	{
		return systemID;
	}

	/**
	 * @return Returns the descID.
	 */
	public String getDescID()
	{
		return descID;
	}

	/**
	 * @return Returns the valueTypeInt.
	 */
	public int getValueType()
	{
		return valueTypeInt;
	}

	/**
	 * Gibt das Anzeigeformat zurueck.
	 * @return Returns the displayFormat.
	 */
	public String getDisplayFormat()
	{
		return displayFormat;
	}

	/**
	 * Gibt das Archivformat zurueck.
	 * @return Returns the archiveFormat.
	 */
	public String getArchiveFormat()
	{
		return archiveFormat;
	}

	public int getLength()
	{
		return length;
	}
	
	public void setLength(int length)
	{
		this.length = length;
	}
	/**
	 * Konvertiert den Datensatz in einen String.
	 */
	public String toString()
	{
		return getInsertAttributeList();
	}
	
	/**
	 * Setzt die Attribute der Klasse DBSWADescForm aus einem ResultSet.
	 */
	public void setAttributeValues(ResultSet rs)
		throws SQLException
	{
		int index = 1;
		
		systemID = rs.getString(           index++);
		descID = rs.getString(             index++);
		valueTypeString = rs.getString(    index++);
		// The number is derived right after the name is read. An unknown name gives -1, but the
		// name itself is kept and is written back unchanged.
		valueTypeInt = getValueTypeInt( valueTypeString );
		displayFormat = rs.getString(      index++);
		archiveFormat = rs.getString(      index++);
	}


	/**
	 * Gibt die Attributewte einer Instanz der Klasse als Liste zur SQL-ABfrage zurueck.
	 */
	public String getInsertAttributeList()
	{
		StringBuffer sb = new StringBuffer();
		
		sb.append(quote(systemID));
		sb.append(", "+quote(descID));
		// Writes the stored type name rather than the number, so an unrecognised name survives a
		// read and write round trip.
		sb.append(", "+quote(valueTypeString));
		sb.append(", "+quote(displayFormat));
		sb.append(", "+quote(archiveFormat));

		return sb.toString();
	}
	
	private static String quote(String s)
	{
		String v = String.valueOf(s);
		StringBuffer sb = new StringBuffer("'");
		for (int i = 0; i < v.length(); i++)
		{
			char c = v.charAt(i);
			if (c == '\'')
				sb.append('\'');
			sb.append(c);
		}
		return sb.append('\'').toString();
	}
	
	/**
	 * Gibt die Konstante des entsprechenden Formats zurueck.
	 * @param valueTypeString
	 * @return int
	 */
	private int getValueTypeInt(String valueTypeString)
	{
		
		// valueTypeString must be non-null, because it is upper-cased before the lookup.
		Integer result =  (Integer)VALUETYPE_HASH.get(valueTypeString.toUpperCase());
	
		return (result == null) ? -1 : result.intValue(); 
	
	}
	
	/**
	 * Gibt die Attributeliste zurueck.
	 * @return String.
	 */
	public static String getAttributeList()
	{
		StringBuffer sb = new StringBuffer();
		
		sb.append(COL_SYSTEMID);
		sb.append(", "+ COL_DESCID);
		sb.append(", "+ COL_VALUETYPE);
		sb.append(", "+ COL_DISPLAYFORMAT);
		sb.append(", "+ COL_ARCHIVEFORMAT);
		
		return sb.toString();
	}



	
}
