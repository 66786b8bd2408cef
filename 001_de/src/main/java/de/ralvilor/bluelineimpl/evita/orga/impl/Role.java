/*
 * Represents a role row from table "[1100]". Its attributes column is parsed into a
 * RoleAttributesHandler, which holds the role's position and its deleted marker. A Role is a
 * container entry keyed by "system_id" in container 0 and by system ID in container 1. It is also
 * an access identifier source whose parents are computed from its unit or an Everyone for its
 * system, its groups, and a SystemAdministrator when the position is "A". Column order is shared
 * by getAttributeList, setAttributeValues and getInsertAttributeList.
 */
package de.ralvilor.bluelineimpl.evita.orga.impl;

import com.sytavia.blueline.IGroup;
import com.sytavia.blueline.IRole;
import com.sytavia.blueline.ISystem;
import com.sytavia.blueline.IUnit;
import com.sytavia.blueline.security.IAccessIdentifier;
import com.sytavia.blueline.security.IAccessIdentifierSource;

import de.ralvilor.bluelineimpl.Everyone;
import de.ralvilor.bluelineimpl.SystemAdministrator;
import de.ralvilor.bluelineimpl.evita.orga.interfaces.ISystemMember;
import de.ralvilor.bluelineimpl.evita.shared.IContainerEntry;
import de.ralvilor.bluelineimpl.evita.shared.ISeratioTableAccess;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * A role within a system.
 */
public class Role implements ISeratioTableAccess, IContainerEntry, IRole, ISystemMember
{
	////////////////////////////////////////////////////////////////////////////
	// Datenbank-Tabellendefinitionen
	public static final String DEF_TABLE =
		"[1100]";

	public static final String COL_ROLEID =
		"[90001101]";

	/**
	 * The same role-ID column name without the brackets used in the statements.
	 */
	public static final String NAME_COL_ROLEID =
			"90001101";
	  
	public static final String COL_SYSTEMID =
		"[90001102]";
	    
	public static final String COL_NAME =
		"[90001103]";

	public static final String COL_ATTRIBUTES =
		"[90001105]";
	    
	public static final String COL_DELETED =
		"[90001198]";

	public static final String COL_DESCRIPTION =
		"[90001104]";

	////////////////////////////////////////////////////////////////////////////
	// Indices
	public static final int CONT_SYSID_ID   = 0;
	public static final int CONT_SYSID = 1;

	////////////////////////////////////////////////////////////////////////////
	// Values
	
	private IAccessIdentifierSource systemAdministrator;
	
	/**
	 * Set by every setName call, even when the name does not change.
	 */
	private boolean nameChanged = false;
	
	  
	/**
	 * Created on first use in getAccessIdentifierParents, for the current system ID.
	 */
	private IAccessIdentifierSource everyone = null;
	
	private String roleID = null;
	private String systemID = null;
	private String name = null;
	/**
	 * The raw column text. getAttributes returns the handler's rebuilt string instead.
	 */
	private String attributes = null;
	private String deleted = null;
	private String description = null;
	private IAccessIdentifier accIdent = null;
	private IUnit unit;
	private ISystem system;
	private IGroup[] groups;
	private RoleAttributesHandler rah=null;
	
	////////////////////////////////////////////////////////////////////////////
	// Constructor and setters/getters
	public Role() {
		// A new role starts valid with position "M", the handler defaults.
		rah = new RoleAttributesHandler();
	}
	
	public Role(ResultSet rs) throws SQLException
	{
		setAttributeValues(rs);
	}
	
	public IUnit getUnit()
	{
		return unit;
	}

	public void setUnit(IUnit unit)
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
	
	/**
	 * Builds the parent list: the unit if one is set, otherwise Everyone for this system. All of
	 * the role's groups follow, and then the system administrator for position "A". Because the
	 * unit or Everyone is always added, the array has at least one element.
	 */
	public IAccessIdentifierSource[] getAccessIdentifierParents()
	{
		Vector v = new Vector();
		if (this.unit != null)
			v.addElement(this.unit);
		else
		{
			if (this.everyone==null)
				this.everyone = new Everyone(this.systemID);
			v.addElement(this.everyone);
		}
		if (this.getGroups() != null)
		{
			for (int i=0; i<this.groups.length; i++)
			{
				v.addElement(this.groups[i]);
			}
		}
		if (	"A".equals(this.getPosition()) &&
				(this.systemAdministrator != null))
			v.addElement(systemAdministrator);

		IAccessIdentifierSource[] accessIdentifierParents = 
			new IAccessIdentifierSource[v.size()];
		v.copyInto(accessIdentifierParents);
		if (accessIdentifierParents.length == 0)
			return null;
		return accessIdentifierParents;

	}

	public String getId()
	{
		return roleID;
	}

	public void setId(String newId)
	{
		roleID = newId;
	}
	
	public String getSystemID()
	{
		return systemID;
	}

	public void setName(String name) {
		this.name = name;
		this.nameChanged = true;
	}

	public String getName() {
		return name;
	}

	/**
	 * Replacing the handler discards any position or deleted state set earlier through the
	 * setters.
	 */
	public void setAttributes(String attributes)
	{
		this.attributes = attributes;
		this.rah = new RoleAttributesHandler(attributes);
	}

	public String getAttributes()
	{
		return rah.getAttributesString();
	}
	
	/**
	 * Deletion is kept only in the handler. It is written back as the "DELETED:" prefix of the
	 * attributes string.
	 */
	public void setDeleted(boolean deleted)
	{
		this.rah.setValid(!deleted);
	}

	public boolean isDeleted()
	{
		return (!rah.isValid());
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public String toString()
	{
		return getInsertAttributeList();
	}

	/**
	 * Reads by position in the getAttributeList order. The handler and the system administrator
	 * are both derived from the values read.
	 */
	public void setAttributeValues(final ResultSet rs) throws SQLException
	{
		int index = 1;
		this.roleID = rs.getString(index++);
		this.systemID = rs.getString(index++);
		this.name = rs.getString(index++);
		this.attributes = rs.getString(index++);
		this.description = rs.getString(index++);
		
		this.rah = new RoleAttributesHandler(this.attributes);
		
		if (this.systemID!=null) {
			this.systemAdministrator = new SystemAdministrator(this.systemID);
		} else {
			this.systemAdministrator = null;
		}
	}
	
	public String getInsertAttributeList()
	{
		StringBuffer sb = new StringBuffer();
		
		// The role and system IDs are wrapped in plain quotes, while the name and description go
		// through databaseString.
		sb.append("'" + this.roleID + "'");
		sb.append(", '" + this.systemID + "'");
		sb.append (", " + UserContainer.databaseString(this.name));
		
		sb.append(", " + (this.rah.getAttributesString() != null
						? UserContainer.databaseString(this.rah.getAttributesString())
						: "null"));
		sb.append(", " + UserContainer.databaseString(this.description));
	
		return sb.toString();
	}
	
	public static String getAttributeList()
	{
		StringBuffer sb = new StringBuffer();

		sb.append(Role.COL_ROLEID);
		sb.append(", " + Role.COL_SYSTEMID);
		sb.append(", " + Role.COL_NAME);
		sb.append(", " + Role.COL_ATTRIBUTES);
		sb.append(", " + Role.COL_DESCRIPTION);

		return sb.toString();
	}

	public String getKey(int container)
	{
		// For system "S1" and role "R7", container 0 gives "S1_R7" and container 1 gives "S1".
		switch(container)
		{
			case CONT_SYSID_ID:
				return createKey(this.systemID, getGUID());
			case CONT_SYSID:
				return this.systemID;
		}
		return null;
	}
	
	public static String createKey(String sysID, String id) {
		return sysID + "_" + id;
	}

	public String getGUID()
	{
		return getId();
	}

	public String getType()
	{
		return "Role";
	}

	/**
	 * Sets the system of this object.
	 * @param system The system of this object.
	 */
	public void setSystem(ISystem system)
	{
		this.system = system;
		if (system != null)
		{
			this.systemID = system.getId();
			this.systemAdministrator = new SystemAdministrator(this.systemID);
		}
	}

	public ISystem getSystem()
	{
		return this.system;
	}

	public IGroup[] getGroups()
	{
		return this.groups;
	}

	public void setGroups(IGroup[] groups)
	{
		this.groups = groups;
	}
	
	public String getPosition() {
		return this.rah.getPosition();
	}
	
	public void setPosition(String position) {
		this.rah.setPosition(position);
	}

	/**
	 * @return the nameChanged
	 */
	protected boolean isNameChanged() {
		return nameChanged;
	}

	/**
	 * @param nameChanged the nameChanged to set
	 */
	protected void setNameChanged(boolean nameChanged) {
		this.nameChanged = nameChanged;
	}
}
