package de.ralvilor.shared.seratio.elements;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Row of table DEF_TABLE with three columns in the fixed order system id, instance id, right. All
 * three column methods depend on that order.
 */
public class DBAccessSpecElement implements DBObjectInterface
{
	/** Default table name */
	public static final String DEF_TABLE      = "[2500]";

	/** System id column definition */
	public static final String COL_SYSTEMID   = "[90002501]";
	/** instanceid column definition */
	public static final String COL_INSTANCEID         = "[90002502]";
	/** Right column definition */
	public static final String COL_RIGHT    = "[90002503]";



	/** Systemid */
	private String systemID = null;
	/** Instanceid */
	private String instanceID = null;
	/** Right */
	private String right = null;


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
	 * Set instance id
	 * @param instanceID Instance id
	 */
	public void setInstanceID(String instanceID)
	{
		this.instanceID = instanceID;
	}

	/**
	 * Returns the instance id
	 * @return Instance id
	 */
	public String getInstanceID()
	{
		return this.instanceID;
	}

	/**
	 * Set right
	 * @param right Right
	 */
	public void setRight(String right)
	{
		this.right = right;
	}

	/**
	 * Returns the right
	 * @return Right
	 */
	public String getRight()
	{
		return this.right;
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
		this.instanceID = rs.getString(index++);
		this.right = rs.getString(index++);
	}

	/**
	 * Returns all attributes formed in a sql insert string
	 *
	 * @return List of attributes in a sql insert string
	 */
	public String getInsertAttributeList()
	{
		// Gives three quoted values in the same order as getAttributeList.
		StringBuffer sb = new StringBuffer();

		sb.append(quote(this.systemID));
		sb.append(", " + quote(this.instanceID));
		sb.append(", " + quote(this.right));

		return sb.toString();
	}

	/**
	 * Doubles embedded single quotes. A null field becomes the text 'null', not SQL NULL.
	 */
	private static String quote(String value)
	{
		return "'" + String.valueOf(value).replace("'", "''") + "'";
	}

	/**
	 * Returns list of all columns
	 * @return List of all columns
	 */
	public static String getAttributeList()
	{
		StringBuffer sb = new StringBuffer();

		sb.append(COL_SYSTEMID);
		sb.append(", " + COL_INSTANCEID);
		sb.append(", " + COL_RIGHT);

		return sb.toString();
	}
}
