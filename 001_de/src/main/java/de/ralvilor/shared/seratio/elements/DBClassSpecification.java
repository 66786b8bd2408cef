package de.ralvilor.shared.seratio.elements;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Row of table DEF_TABLE with the column order class id, specification id, name. All three column
 * methods depend on that order.
 */
public class DBClassSpecification implements DBObjectInterface
{
	/** Default table name */
	public static final String DEF_TABLE            = "[2200]";

	/** Classid column definition */
	public static final String COL_CLASSID          = "[90002201]";
	/** Specification id column definition */
	public static final String COL_SPECID           = "[90002202]";
	/** Name column definition */
	public static final String COL_NAME             = "[90002203]";


	/** Classid */
	private String classID       = null;
	/** Specification id */
	private String specificationID       = null;
	/** Name */
	private String name       = null;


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
	 * Set specification id
	 * @param specificationID Specification id
	 */
	public void setSpecificationID(String specificationID)
	{
		this.specificationID = specificationID;
	}

	/**
	 * Returns the specification id
	 * @return Specification id
	 */
	public String getSpecificationID()
	{
		return this.specificationID;
	}

	/**
	 * Set name
	 * @param name Name
	 */
	public void setName(String name)
	{
		this.name = name;
	}

	/**
	 * Returns the name
	 * @return Name
	 */
	public String getName()
	{
		return this.name;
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
		int index = 1;

		// Reads by position from column 1, so the query must select the columns in
		// getAttributeList order.
		this.classID = rs.getString(index++);
		this.specificationID = rs.getString(index++);
		this.name = rs.getString(index++);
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
		sb.append(", " + quote(this.specificationID));
		sb.append(", " + quote(this.name));

		return sb.toString();
	}

	private static String quote(String value)
	{
		// Doubles embedded single quotes, so a'b becomes 'a''b'. A null field becomes the text
		// 'null', not SQL NULL.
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
		sb.append(", " + COL_SPECID);
		sb.append(", " + COL_NAME);

		return sb.toString();
	}
}
