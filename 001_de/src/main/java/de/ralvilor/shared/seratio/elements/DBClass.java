package de.ralvilor.shared.seratio.elements;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Row of table DEF_TABLE with the column order class id, class name, flags. All three column
 * methods depend on that order.
 */
public class DBClass implements DBObjectInterface
{
	/** Default table name */
	public static final String DEF_TABLE      = "[2000]";

	/** ClassID column definition */
	public static final String COL_CLASSID    = "[90002001]";
	/** Classname column definition */
	public static final String COL_CLASSNAME  = "[90002002]";
	/** Flags column definition */
	public static final String COL_FLAGS      = "[90002003]";

	/** Classid */
	private String classID  = null;
	/** Classname */
	private String name  = null;
	/** Flags */
	private String flags  = null;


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
	 * Set classname
	 * @param name Classname
	 */
	public void setName(String name)
	{
		this.name = name;
	}

	/**
	 * Returns the classname
	 * @return Classname
	 */
	public String getName()
	{
		return this.name;
	}

	/**
	 * Set flags
	 * @param flags Flags
	 */
	public void setFlags(String flags)
	{
		this.flags = flags;
	}

	/**
	 * Returns the flags
	 * @return Flags
	 */
	public String getFlags()
	{
		return this.flags;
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

		this.classID = rs.getString(index++);
		this.name = rs.getString(index++);
		this.flags = rs.getString(index++);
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

		sb.append(quote(this.classID));
		sb.append(", " + quote(this.name));
		sb.append(", " + quote(this.flags));

		return sb.toString();
	}

	/**
	 * Doubles embedded single quotes, so a'b becomes 'a''b'. A null field becomes the text 'null',
	 * not SQL NULL.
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

		sb.append(COL_CLASSID);
		sb.append(", " + COL_CLASSNAME);
		sb.append(", " + COL_FLAGS);

		return sb.toString();
	}
}
