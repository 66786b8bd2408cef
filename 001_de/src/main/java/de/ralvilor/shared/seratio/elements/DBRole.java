/*
 * Holds one row of the roles table and also serves the security layer as a source of access
 * identifiers. Column names, row reading and insert values follow one shared order: role ID,
 * system ID, name, attributes and deleted flag. All three methods must change together. For access
 * checks the role carries an assignable identifier and a single parent, which is its unit when one
 * is set and otherwise an Everyone object for the role's system.
 */
package de.ralvilor.shared.seratio.elements;

import com.sytavia.blueline.security.IAccessIdentifier;
import com.sytavia.blueline.security.IAccessIdentifierSource;

import de.ralvilor.bluelineimpl.Everyone;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;

public class DBRole implements DBObjectInterface, Serializable, IAccessIdentifierSource
{
    public static final String DEF_TABLE = "[1100]";
    public static final String COL_ROLEID = "[90001101]";
    public static final String COL_SYSTEMID = "[90001102]";
    public static final String COL_NAME = "[90001103]";
    public static final String COL_ATTRIBUTES = "[90001105]";
    public static final String COL_DELETED = "[90001198]";

	private String roleID = null;
	private String systemID = null;
	private String name = null;
	private String attributes = null;
	private String deleted = null;
    
    /**
     * Set only through setUnit and never from a result set; it decides which parent
     * getAccessIdentifierParents returns.
     */
    private DBUnit unit;
    
    public DBUnit getUnit() 
    {
        return unit;
    }

    public void setUnit(DBUnit unit) 
    {
        this.unit = unit;
    }

	public IAccessIdentifier getAccessIdentifier() 
    {
		return accIdent;
	}

	public void setAccessIdentifier(IAccessIdentifier accIdent) 
    {
		this.accIdent = accIdent;
	}

	/*
	 * Elternelement ist die Einheit; ohne Einheit wird "Everyone" des Systems verwendet.
	 */
	public IAccessIdentifierSource[] getAccessIdentifierParents() 
    {
		if (unit != null) {
			return new IAccessIdentifierSource[] { unit };
		}
		// The Everyone object is built on first need and then reused, so it keeps the systemID
		// present at that first call even if setSystemID changes it later.
		if (everyone == null) {
			everyone = new Everyone(systemID);
		}
		return new IAccessIdentifierSource[] { everyone };
	}
	
	private IAccessIdentifier accIdent = null;
	/**
	 * Cache for the fallback parent, filled only when getAccessIdentifierParents runs without a
	 * unit.
	 */
	private IAccessIdentifierSource everyone = null;
	
	public DBRole()
	{
	}
	
	public void setRoleID(String id){ roleID = id; }

	public String getRoleID(){ return roleID; }

	public void setSystemID(String id){ systemID = id; }

	public String getSystemID(){ return systemID; }

	public void setName(String name){ this.name = name; }

	public String getName(){ return name; }

	public void setAttributes(String attributes){ this.attributes = attributes; }

	public String getAttributes(){ return attributes; }

	public void setDeleted(String deleted){ this.deleted = deleted; }

	public String getDeleted(){ return deleted; }

	public boolean isDeleted()
	{
		// Matches case-insensitively anywhere in the text, so "Deleted" or "marked deleted" both
		// count. Null or any other text means not deleted.
		if (deleted != null)
			return deleted.toLowerCase().indexOf("deleted") != -1;
		return false;
	}

	public String toString()
	{
		return getInsertAttributeList();
	}
	
	public void setAttributeValues(ResultSet rs)
		throws SQLException
	{
		// Reads positions 1 to 5 in getAttributeList order; unit and access identifier are left
		// untouched.
		int index = 1;
		
		roleID = rs.getString(index++);
		systemID = rs.getString(index++);
		name = rs.getString(index++);
		attributes = rs.getString(index++);
		deleted = rs.getString(index++);
	}
	
	public String getInsertAttributeList()
	{
		StringBuffer sb = new StringBuffer();
		
		sb.append(quote(roleID));
		sb.append(", "+quote(systemID));
		sb.append(", "+quote(name));
		sb.append(", "+quote(attributes));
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
	
	public static String getAttributeList()
	{
		StringBuffer sb = new StringBuffer();
		
		sb.append(COL_ROLEID);
		sb.append(", "+COL_SYSTEMID);
		sb.append(", "+COL_NAME);
		sb.append(", "+COL_ATTRIBUTES);
		sb.append(", "+COL_DELETED);

		return sb.toString();
	}
}
