/*
 * Holds one row of the rights table as five strings and converts it between JDBC and SQL text.
 * getAttributeList names the five columns, setAttributeValues reads a row whose query selects them
 * in that order, and getInsertAttributeList renders the values as quoted SQL literals in the same
 * order. These three must stay aligned when a column is added or moved. toString returns the
 * insert value list.
 */
package de.ralvilor.shared.seratio.elements;

import java.sql.ResultSet;
import java.sql.SQLException;

public class DBRight implements DBObjectInterface 
{
    public static final String DEF_TABLE = "[2700]";
    public static final String COL_SYSTEMID = "[90002701]";
    public static final String COL_INSTANCEID = "[90002702]";
    public static final String COL_OWNER = "[90002703]";
    public static final String COL_RIGHT = "[90002704]";
    public static final String COL_OPTIONS = "[90002705]";

	private String systemID = null;
	private String instanceID = null;
	private String owner = null;
	private String right = null;
	private String options = null;

	public DBRight(){}
	
	public void setSystemID(String id){ systemID = id; }

	public String getSystemID(){ return systemID; }

	public void setInstanceID(String id){ instanceID = id; }

	public String getInstanceID(){ return instanceID; }

	public void setOwner(String owner){ this.owner = owner; }

	public String getOwner(){ return owner; }

	public void setRight(String right){ this.right = right; }

	public String getRight(){ return right; }

	public void setOptions(String options){ this.options = options; }

	public String getOptions(){ return options; }
	
	public String toString()
	{
		return getInsertAttributeList();
	}
	
	public void setAttributeValues(ResultSet rs)
		throws SQLException
	{
		// Columns are read by position starting at 1, so the query must select exactly
		// getAttributeList's columns, in its order.
		int index = 1;
		
		systemID = rs.getString(index++);
		instanceID = rs.getString(index++);
		owner = rs.getString(index++);
		right = rs.getString(index++);
		options = rs.getString(index++);
		
	}
	
	public String getInsertAttributeList()
	{
		StringBuffer sb = new StringBuffer();
		
		sb.append(quote(systemID));
		sb.append(", "+quote(instanceID));
		sb.append(", "+quote(owner));
		sb.append(", "+quote(right));
		sb.append(", "+quote(options));

		return sb.toString();
	}
	
	/**
	 * Wraps the value in single quotes and doubles each embedded quote, so it's becomes 'it''s'. A
	 * null passes through String.valueOf and comes out as the quoted text 'null', not SQL NULL.
	 */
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
	
	public static String getAttributeList()
	{
		StringBuffer sb = new StringBuffer();
		
		sb.append(COL_SYSTEMID);
		sb.append(", "+COL_INSTANCEID);
		sb.append(", "+COL_OWNER);
		sb.append(", "+COL_RIGHT);
		sb.append(", "+COL_OPTIONS);

		return sb.toString();
	}

}
