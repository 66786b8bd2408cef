package de.ralvilor.bluelineimpl.evita.orga.impl;

import com.sytavia.blueline.IGroup;
import com.sytavia.blueline.ISystem;
import com.sytavia.blueline.IUnit;
import com.sytavia.blueline.security.IAccessIdentifier;
import com.sytavia.blueline.security.IAccessIdentifierSource;

import de.ralvilor.bluelineimpl.Everyone;
import de.ralvilor.bluelineimpl.evita.orga.interfaces.ISystemMember;
import de.ralvilor.bluelineimpl.evita.shared.IContainerEntry;
import de.ralvilor.bluelineimpl.evita.shared.ISeratioTableAccess;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * Represents an evITA unit.
 */
public class Unit implements ISeratioTableAccess, IContainerEntry, IUnit, ISystemMember  {

	private IAccessIdentifierSource everyone;
	public static final String DEF_TABLE = "[1200]";
	public static final String COL_UNITID = "[90001201]";
	public static final String NAME_COL_UNITID = "90001201";
	public static final String COL_SYSTEMID = "[90001202]";
	public static final String COL_NAME = "[90001203]";
	public static final String COL_DESCRIPTION = "[90001204]";
	public static final String COL_ATTRIBUTES = "[90001205]";
	
	public static final int CONT_SYSID_ID = 0;
	public static final int CONT_SYSID = 1;
	
	private String unitID = null;
	private String systemID = null;
	private String name = null;
	private String description = null;
	private IAccessIdentifier accIdent = null;
	private IGroup[] groups;
	private ISystem system;
	/**
	 * Pointer to the parent or null if no parent exists.
	 */
	private Unit parent;
	
	private UnitAttributesHandler uah = null;
		
	/**
	 * Indicates that the name has been changed 
	 */
	private boolean nameChanged = false;
	
	public Unit() {
	   uah = new UnitAttributesHandler();
	}
	
	public Unit(ResultSet rs) throws SQLException {
		setAttributeValues(rs);
	}
	
	//////////////////////////////////
	// Functions for security model //
	//////////////////////////////////

	/**
	 * Returns the access identifier of this unit.
	 * 
	 * @return the access identifier of this unit
	 */
	public IAccessIdentifier getAccessIdentifier() {
		return accIdent;
	}
	
	/**
	 * Sets the access identifier of this unit.
	 * 
	 * @param accIdent access identifier of this unit
	 */
	public void setAccessIdentifier(IAccessIdentifier accIdent) {
		this.accIdent = accIdent;
	}
	
	/**
	 * Returns all appropriate access identifier parents of this unit.
	 * 
	 * @return all appropriate access identifier parents of this unit
	 */
	public IAccessIdentifierSource[] getAccessIdentifierParents() {
		Vector v = new Vector();
		v.addElement(everyone);
		if (getGroups()!=null) {
		  for (int i=0; i<groups.length; i++) {
			  v.addElement(groups[i]);
		  }
		}
		IAccessIdentifierSource[] accessIdentifierParents = new IAccessIdentifierSource[v.size()];
		v.copyInto(accessIdentifierParents);
		if (accessIdentifierParents.length==0)
		  return null;
		return accessIdentifierParents;
	}
	
	/**
	 * Set the id.
	 * @param unitID id of this unit
	 */
	public void setId(String unitID) {
		this.unitID = unitID;
	}
	
	/**
	 * Returns the unit id of this unit.
	 * @return the unit id of this unit
	 */
	public String getId() {
		return unitID; 
	}
	private void setSystemID(String systemID) {
		this.systemID = systemID;
		this.everyone = new Everyone(systemID);
	}
	public String getSystemID() {
		return systemID;
	}
	/**
	 * Changes the name of the unit.
	 * @param name new name of the unit
	 */
	public void setName(String name) {
		this.name = name;
		nameChanged = true;
	}
	public String getName() {
		return name;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	
	/**
	 * Sets the deleted flag. 
	 * @param deleted whether this unit is deleted or not
	 */
	public void setDeleted(boolean deleted) {
		uah.setValid(!deleted);
	}
	
	/**
	 * Checks if the unit is deleted.
	 * @return true, if the unit is deleted, false otherwise
	 */
	public boolean isDeleted() {
		return !uah.isValid();
	}
	
	/**
	 * returns a string representation of this object
	 * @return a string representation of this object
	 */
	public String toString() {
		return getInsertAttributeList();
	}
	
	/**
	 * Sets an object of this class with values of the specified resultset.
	 * @param rs ResultSet containing the data for this object
	 * @throws SQLException if a problem with the database occurs
	 */
	public void setAttributeValues(ResultSet rs) throws SQLException {
		int index = 1;
		unitID = rs.getString(index++);
		setSystemID(rs.getString(index++));
		name = rs.getString(index++);
		description = rs.getString(index++);
		String attributes = rs.getString(index++);
		uah = new UnitAttributesHandler(attributes);
	}
	
	/**
	 * Returns a String containing all attributes of this object
	 * as they are expected by the constructor of the class.
	 *  
	 * @return String containing all attributes of this object
	 */
	public String getInsertAttributeList() {
		StringBuffer sb = new StringBuffer();
		sb.append("'"+unitID+"'");
		sb.append(", '"+systemID+"'");
		sb.append(", "+UserContainer.databaseString(name));
		sb.append(", "+UserContainer.databaseString(description));
		sb.append(", "+(uah.getAttributesString()!=null ? UserContainer.databaseString(uah.getAttributesString()) : "null"));
		return sb.toString();
	}
	
	/**
	 * Returns a String containing all SQL attribute descriptions 
	 * separated by a ',' from this class.
	 * @return the SQL attribute descriptions of this class
	 */
	public static String getAttributeList() {
		StringBuffer sb = new StringBuffer();
		sb.append(COL_UNITID);
		sb.append(", "+COL_SYSTEMID);
		sb.append(", "+COL_NAME);
		sb.append(", "+COL_DESCRIPTION);
		sb.append(", "+COL_ATTRIBUTES);
		return sb.toString();
	}
	
	public ISystem getSystem() {
		return system;
	}
	
	public void setSystem(ISystem system) {
		this.system = system;
		if (system!=null)
			setSystemID(system.getId());
	}
	
	/**
	 * Returns a key for the requested container.
	 * (evITA container specific part, not seratio!)
	 * @param container specifies the container
	 */
	public String getKey(int container) {
		switch (container) {
		case CONT_SYSID_ID: return createKey(systemID, getGUID());
		case CONT_SYSID: return systemID;
		default: return null;
		}
	}
	
	/**
	 * Creates a key for the container specified by systemID_id.
	 * @param sysID system ID part of the key
	 * @param id unit ID part of the key
	 * @return key for the container specified by systemID_id
	 */
	public static String createKey(String sysID, String id) {
		return sysID+"_"+id;
	}
	
	public IGroup[] getGroups() {
		return groups;
	}

	public void setGroups(IGroup[] groups) {
		this.groups = groups;		
	}

	public String getGUID() {
		return getId();
	}

	public String getType() {
		return "Unit";
	}

	/**
	 * Returns the parent unit.
	 *
	 * @return the parent unit or null if this unit has no parent
	 */
	public IUnit getParent() {
		return parent;
	}

	/**
	 * Sets the parent unit of this unit.
	 *
	 * @param parent the parent unit of this unit
	 */
	public void setParent(Unit parent) {
		this.parent = parent;
	}
	
	/**
	 * Returns the attributes string.
	 *  
	 * @return the attributes string
	 */
	public String getAttributes() {
		return uah.getAttributesString();
	}

	protected boolean isNameChanged() {
		return nameChanged;
	}
	
	protected void setNameChanged(boolean nameChanged) {
		this.nameChanged = nameChanged;
	}
}
