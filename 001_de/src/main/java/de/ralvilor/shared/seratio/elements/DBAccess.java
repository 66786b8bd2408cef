package de.ralvilor.shared.seratio.elements;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Row of table DEF_TABLE. setAttributeValues, getInsertAttributeList and getAttributeList must all
 * use the same column order: system id, id, class id, parent id, general id.
 */
public class DBAccess implements DBObjectInterface
{
	/** Default table name */
	public static final String DEF_TABLE      = "[2600]";

	/** System id column definition */
	public static final String COL_SYSTEMID   = "[90002601]";
	/** id column definition */
	public static final String COL_ID         = "[90002602]";
	/** Classid column definition */
	public static final String COL_CLASSID    = "[90002603]";
	/** Parentid column definition */
	public static final String COL_PARENTID   = "[90002604]";
	/** Generalid column definition */
	public static final String COL_GENERALID  = "[90002605]";


	/** Systemid */
	private String systemID = null;
	/** Access-ID */
	private String id       = null;
	/** Classid */
	private String classID  = null;
	/** Parentaccessid */
	private String parentID = null;
	/** Generalid */
	private String generalID = null;



	/**
	 * Set system id
	 * @param systemID System id
	 */
	public void setSystemID(String systemID)
	{
		this.systemID = systemID;
	}

	/**
	 * Returns the system id
	 * @return System id
	 */
	public String getSystemID()
	{
		return this.systemID;
	}

	/**
	 * Set access id
	 * @param id Access id
	 */
	public void setID(String id)
	{
		this.id = id;
	}

	/**
	 * Returns the access id
	 * @return Access id
	 */
	public String getID()
	{
		return this.id;
	}

	/**
	 * Set class id
	 * @param classID Class id
	 */
	public void setClassID(String classID)
	{
		this.classID = classID;
	}

	/**
	 * Returns the class id
	 * @return Class id
	 */
	public String getClassID()
	{
		return this.classID;
	}

	/**
	 * Set parent id
	 * @param parentID Parent id
	 */
	public void setParentID(String parentID)
	{
		this.parentID = parentID;
	}

	/**
	 * Returns the parent id
	 * @return Parent id
	 */
	public String getParentID()
	{
		return this.parentID;
	}

	/**
	 * Set general id
	 * @param generalID General id
	 */
	public void setGeneralID(String generalID)
	{
		this.generalID = generalID;
	}

	/**
	 * Returns the general id
	 * @return General id
	 */
	public String getGeneralID()
	{
		return this.generalID;
	}

	/**
	 * Returns all attributes in a sql insert string
	 * @return All attributes in a sql insert string
	 */
	public String toString()
	{
		return getInsertAttributeList();
	}

	/**
	 * Set attributes by a given result set
	 *
	 * @param rs Result set
	 * @exception SQLException cannot get columns
	 */
	public void setAttributeValues(ResultSet rs) throws SQLException
	{
		// Reads by position from column 1, so the query must select the columns in
		// getAttributeList order.
		int index = 1;

		this.systemID = rs.getString(index++);
		this.id = rs.getString(index++);
		this.classID = rs.getString(index++);
		this.parentID = rs.getString(index++);
		this.generalID = rs.getString(index++);
	}

	/**
	 * Returns all attributes formed in a sql insert string
	 *
	 * @return List of attributes in a sql insert string
	 */
	public String getInsertAttributeList()
	{
		// Gives a VALUES list such as 'a', 'b', 'c', 'd', 'e' in the same order as
		// getAttributeList.
		StringBuffer sb = new StringBuffer();

		sb.append(quote(this.systemID));
		sb.append(", " + quote(this.id));
		sb.append(", " + quote(this.classID));
		sb.append(", " + quote(this.parentID));
		sb.append(", " + quote(this.generalID));

		return sb.toString();
	}

	/**
	 * Puts single quotes around the value and doubles any embedded quote, so it's becomes 'it''s'.
	 * A null value becomes SQL NULL without quotes.
	 */
	private static String quote(String value)
	{
		if (value == null)
			return "NULL";
		return "'" + value.replace("'", "''") + "'";
	}

	/**
	 * Returns list of all columns
	 * @return List of all columns
	 */
	public static String getAttributeList()
	{
		// Column names joined with ", ". They line up one to one with getInsertAttributeList.
		StringBuffer sb = new StringBuffer();

		sb.append(COL_SYSTEMID);
		sb.append(", " + COL_ID);
		sb.append(", " + COL_CLASSID);
		sb.append(", " + COL_PARENTID);
		sb.append(", " + COL_GENERALID);

		return sb.toString();
	}
}
