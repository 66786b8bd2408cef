package de.ralvilor.shared.seratio.elements;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Row of table DEF_TABLE with eight columns. setAttributeValues, getInsertAttributeList and
 * getAttributeList must all keep the order system id, element id, name, class id, condition,
 * semantics, flags, parent element id.
 */
public class DBAccessClassElement implements DBObjectInterface
{
	/** Default table name */
	public static final String DEF_TABLE               = "[2400]";

	/** SystemID column definition */
	public static final String COL_SYSTEMID            = "[90002401]";
	/** Elementid column definition */
	public static final String COL_ELEMNTID            = "[90002402]";
	/** Name column definition */
	public static final String COL_NAME                = "[90002403]";
	/** Classid column definition */
	public static final String COL_CLASSID             = "[90002404]";
	/** Condition column definition */
	public static final String COL_CONDITION           = "[90002405]";
	/** Semantic column definition */
	public static final String COL_SEMANTICS           = "[90002406]";
	/** Flag column definition */
	public static final String COL_FLAGS               = "[90002407]";
	/** Parent element id column definition */
	public static final String COL_PARENTELEMENTID     = "[90002408]";

	/** Systemid */
	private String systemID       = null;
	/** Element id */
	private String elementID    = null;
	/** Name */
	private String name       = null;
	/** Classid */
	private String classID = null;
	/** Condition */
	private String condition = null;
	/** Semantic */
	private String semantics = null;
	/** Flags */
	private String flags = null;
	/** Parentid */
	private String parentID = null;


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
	 * Set element id
	 * @param elementID Element id
	 */
	public void setElementID(String elementID)
	{
		this.elementID = elementID;
	}

	/**
	 * Returns the element id
	 * @return Element id
	 */
	public String getElementID()
	{
		return this.elementID;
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
	 * Set condition
	 * @param condition Condition
	 */
	public void setCondition(String condition)
	{
		this.condition = condition;
	}

	/**
	 * Returns condition
	 * @return Condition
	 */
	public String getCondition()
	{
		return this.condition;
	}

	/**
	 * Set semantic
	 * @param semantics semantic
	 */
	public void setSemantic(String semantics)
	{
		this.semantics = semantics;
	}

	/**
	 * Returns the semantic
	 * @return Semantic
	 */
	public String getSemantics()
	{
		return this.semantics;
	}

	/**
	 * Set parent element id
	 * @param parentID Parent element id
	 */
	public void setParentElementID(String parentID)
	{
		this.parentID = parentID;
	}

	/**
	 * Returns the parent element id
	 * @return Parent element id
	 */
	public String getParentElementID()
	{
		return this.parentID;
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
		// getAttributeList order. Adding a column means changing all three methods together.
		int index = 1;

		this.systemID = rs.getString(index++);
		this.elementID = rs.getString(index++);
		this.name = rs.getString(index++);
		this.classID = rs.getString(index++);
		this.condition = rs.getString(index++);
		this.semantics = rs.getString(index++);
		this.flags = rs.getString(index++);
		this.parentID = rs.getString(index++);
	}

	/**
	 * Returns all attributes formed in a sql insert string
	 *
	 * @return List of attributes in a sql insert string
	 */
	public String getInsertAttributeList()
	{
		// Gives eight quoted values separated by ", ", in the same order as getAttributeList.
		StringBuffer sb = new StringBuffer();

		sb.append(quote(this.systemID));
		sb.append(", " + quote(this.elementID));
		sb.append(", " + quote(this.name));
		sb.append(", " + quote(this.classID));
		sb.append(", " + quote(this.condition));
		sb.append(", " + quote(this.semantics));
		sb.append(", " + quote(this.flags));
		sb.append(", " + quote(this.parentID));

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
		// The column list matching getInsertAttributeList. COL_ELEMNTID is the element id column.
		StringBuffer sb = new StringBuffer();

		sb.append(COL_SYSTEMID);
		sb.append(", " + COL_ELEMNTID);
		sb.append(", " + COL_NAME);
		sb.append(", " + COL_CLASSID);
		sb.append(", " + COL_CONDITION);
		sb.append(", " + COL_SEMANTICS);
		sb.append(", " + COL_FLAGS);
		sb.append(", " + COL_PARENTELEMENTID);

		return sb.toString();
	}
}
