/*
 * Holds one script record and converts it between a JDBC row and SQL value text. getAttributeList
 * names thirteen columns, setAttributeValues reads them by position in that order, and
 * getInsertAttributeList writes the values in the same order. On writing, the valid flag becomes
 * 'Y' or 'N' and each timestamp becomes quoted 14-digit text or an unquoted null. Reading goes
 * back through string2boolean and string2Date, which use the same date pattern, so stored dates
 * round-trip.
 */
package de.ralvilor.shared.seratio.elements;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;

public class DBScript implements DBObjectInterface 
{
    public static final String DEF_TABLE = "[0100]";
    public static final String COL_SCRIPTID = "[90000101]";
    public static final String COL_SYSTEMID = "[90000102]";
    public static final String COL_USERID = "[90000103]";
    public static final String COL_ROLEID = "[90000104]";
    public static final String COL_UNITID = "[90000105]";
    public static final String COL_DATASPACEID = "[90000106]";
    public static final String COL_SCRIPT = "[90000107]";
    public static final String COL_VALIDFLAG = "[90000108]";
    public static final String COL_CREATEDATE = "[90000109]";
    public static final String COL_DELETEDATE = "[90000110]";
    public static final String COL_NAME = "[90000111]";
    public static final String COL_TYPE = "[90000112]";
    public static final String COL_DELETED = "[90000198]";

    /**
     * Shared by all instances to report dates that cannot be parsed.
     */
    private static Logger log = Logger.getLogger("de.ralvilor.shared.seratio.elements");

    /**
     * Pattern for year, month, day, hour, minute and second with no separators, used for both
     * writing and parsing; changing it changes the stored format. Each instance has its own
     * formatter.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

	private String scriptID = null;
	private String systemID = null;
	private String userID = null;
	private String roleID = null;
	private String unitID = null;
	private String dataSpaceID = null;
	private String script = null;
	/**
	 * A new script counts as valid until setValid or a read row says otherwise.
	 */
	private boolean isValid = true;
	private Timestamp createDate = null;
	private Timestamp deleteDate = null;
	private String name = null;
	private String type = null;
	private String deleted = null;
	
	public DBScript()
	{
	}
	
	public void setScriptID(String id){ scriptID = id; }

	public String getScriptID(){ return scriptID; }

	public void setSystemID(String id){ systemID = id; }

	public String getSystemID(){ return systemID; }

	public void setUserID(String id){ userID = id; }

	public String getUserID(){ return userID; }

	public void setRoleID(String id){ roleID = id; }

	public String getRoleID(){ return roleID; }

	public void setUnitID(String id){ unitID = id; }

	public String getUnitID(){ return unitID; }

	/**
	 * Sets dataSpaceID, which fills the sixth column of getAttributeList.
	 */
	public void setDatabaseID(String id){ dataSpaceID = id; }

	public String getDatabaseID(){ return dataSpaceID; }

	public void setScript(String script){ this.script = script; }

	public String getScript(){ return script; }

	public void setValid(boolean isValid){ this.isValid = isValid; }

	public boolean isValid(){ return isValid; }

	public void setCreateDate(Timestamp createDate){ this.createDate = createDate; }

	public Timestamp getCreateDate(){ return createDate; }

	public void setDeleteDate(Timestamp deleteDate){ this.deleteDate = deleteDate; }

	public Timestamp getDeleteDate(){ return deleteDate; }

	public void setName(String name){ this.name = name; }

	public String getName(){ return name; }

	public void setType(String type){ this.type = type; }

	public String getType(){ return type; }

	public void setDeleted(String deleted){ this.deleted = deleted; }

	public String getDeleted(){ return deleted; }

	/**
	 * Wie getInsertAttributeList, jedoch ohne den Skriptinhalt.
	 */
	public String toString()
	{
		// Builds the same sequence as getInsertAttributeList minus the script value, so it yields
		// twelve values against thirteen columns and cannot replace it in an insert.
		StringBuffer sb = new StringBuffer();
		
		sb.append(quote(scriptID));
		sb.append(", "+quote(systemID));
		sb.append(", "+quote(userID));
		sb.append(", "+quote(roleID));
		sb.append(", "+quote(unitID));
		sb.append(", "+quote(dataSpaceID));
		sb.append(", '"+(isValid?"Y":"N")+"'");
		if (createDate == null)
			sb.append(", null");
		else
			sb.append(", '"+dateFormat.format(createDate)+"'");
		if (deleteDate == null)
			sb.append(", null");
		else
			sb.append(", '"+dateFormat.format(deleteDate)+"'");
		sb.append(", "+quote(name));
		sb.append(", "+quote(type));
		sb.append(", "+quote(deleted));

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
	 * Case-insensitive equality with match, so "Y" and "y" both give true for match "Y"; null and
	 * any other text give false.
	 */
	private boolean string2boolean(String s, String match)
	{
		if (s != null)
			return s.equalsIgnoreCase(match);
		return false;
	}

	private Timestamp string2Date(String s)
	{
		try {
			// Null or empty text means no date; whitespace is not trimmed here and reaches the
			// parser.
			if (s == null || s.length() <= 0)
				return null;
			
			Date date = null;
			
			date = dateFormat.parse(s);
			
			if (date == null)
				return null;
			return new Timestamp(date.getTime());
		} catch(Exception e) {
			log.error("Exception occured", e);
			return null;
		}
	}
	
	public void setAttributeValues(ResultSet rs)
		throws SQLException
	{
		// Column 7 is the script body and column 8 the 'Y'/'N' flag; the order must match
		// getAttributeList exactly.
		int index = 1;
		
		scriptID = rs.getString(index++);
		systemID = rs.getString(index++);
		userID = rs.getString(index++);
		roleID = rs.getString(index++);
		unitID = rs.getString(index++);
		dataSpaceID = rs.getString(index++);
		script = rs.getString(index++);
		isValid = string2boolean(rs.getString(index++), "Y");
		createDate = string2Date(rs.getString(index++));
		deleteDate = string2Date(rs.getString(index++));
		name = rs.getString(index++);
		type = rs.getString(index++);
		deleted = rs.getString(index++);
	}
	
	public String getInsertAttributeList()
	{
		StringBuffer sb = new StringBuffer();
		
		sb.append(quote(scriptID));
		sb.append(", "+quote(systemID));
		sb.append(", "+quote(userID));
		sb.append(", "+quote(roleID));
		sb.append(", "+quote(unitID));
		sb.append(", "+quote(dataSpaceID));
		sb.append(", "+quote(script));
		// The boolean is written as the single-letter text that string2boolean reads back with
		// match "Y".
		sb.append(", '"+(isValid?"Y":"N")+"'");
		// A missing date becomes unquoted SQL null; a present one is formatted with dateFormat
		// into 14 digits and quoted.
		if (createDate == null)
			sb.append(", null");
		else
			sb.append(", '"+dateFormat.format(createDate)+"'");
		if (deleteDate == null)
			sb.append(", null");
		else
			sb.append(", '"+dateFormat.format(deleteDate)+"'");
		sb.append(", "+quote(name));
		sb.append(", "+quote(type));
		sb.append(", "+quote(deleted));

		return sb.toString();
	}
	
	public static String getAttributeList()
	{
		StringBuffer sb = new StringBuffer();
		
		sb.append(COL_SCRIPTID);
		sb.append(", "+COL_SYSTEMID);
		sb.append(", "+COL_USERID);
		sb.append(", "+COL_ROLEID);
		sb.append(", "+COL_UNITID);
		sb.append(", "+COL_DATASPACEID);
		sb.append(", "+COL_SCRIPT);
		sb.append(", "+COL_VALIDFLAG);
		sb.append(", "+COL_CREATEDATE);
		sb.append(", "+COL_DELETEDATE);
		sb.append(", "+COL_NAME);
		sb.append(", "+COL_TYPE);
		sb.append(", "+COL_DELETED);

		return sb.toString();
	}
}
