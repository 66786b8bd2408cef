package de.ralvilor.bluelineimpl.evita.orga.impl;

import de.ralvilor.bluelineimpl.evita.shared.IContainerEntry;
import de.ralvilor.bluelineimpl.evita.shared.ISeratioTableAccess;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * 
 * A class that holds the relation between orga groups and unit.
 * 
 */
public class UnitRelation implements ISeratioTableAccess, IContainerEntry {
	public static final String DEF_TABLE = "[1400]";

	// definition of the numeric columns
	public static final String COL_ORGAID = "[90001401]";

	public static final String NAME_COL_ORGAID = "90001401";

	public static final String COL_SYSTEMID = "[90001402]";

	public static final String COL_PARENTID = "[90001405]";

	public static final String COL_ROLEUNITID = "[90001406]";

	public static final String COL_TYPE = "[90001408]";

	public static final String COL_ITEMID = "[90001409]";

	public static final String COL_DELETED = "[90001498]";

	// the attributes themselves
	private String orgaID = null;

	private String systemID = null;

	private String parentID = null;

	private String roleUnitID = null;

	private String type = null;

	private String itemID = null;

	private String deleted = null;

	/**
	 * @param orgaID
	 *            The orgaID to set.
	 */
	public void setOrgaID(String orgaID) {
		this.orgaID = orgaID;
	}

	/**
	 * @return Returns the orgaID.
	 */
	public String getOrgaID() {
		return this.orgaID;
	}

	/**
	 * @param systemID
	 *            The systemID to set.
	 */
	public void setSystemID(String systemID) {
		this.systemID = systemID;
	}

	/**
	 * @return Returns the systemID.
	 */
	public String getSystemID() {
		return this.systemID;
	}

	/**
	 * @param parentID
	 *            The parentID to set.
	 */
	public void setParentID(String parentID) {
		this.parentID = parentID;
	}

	/**
	 * @return Returns the parentID.
	 */
	public String getParentID() {
		return this.parentID;
	}

	/**
	 * @param roleUnitID
	 *            The roleUnitID to set.
	 */
	public void setRoleUnitID(String roleUnitID) {
		this.roleUnitID = roleUnitID;
	}

	/**
	 * @return Returns the roleUnitID.
	 */
	public String getRoleUnitID() {
		return this.roleUnitID;
	}

	/**
	 * @param type
	 *            The type to set.
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * @return Returns the type.
	 */
	public String getType() {
		return this.type;
	}

	/**
	 * @param itemID
	 *            The itemID to set.
	 */
	public void setItemID(String itemID) {
		this.itemID = itemID;
	}

	/**
	 * @return Returns the itemID.
	 */
	public String getItemID() {
		return this.itemID;
	}

	/**
	 * @param deleted
	 *            The deleted to set.
	 */
	public void setDeleted(String deleted) {
		this.deleted = deleted;
	}

	/**
	 * @return Returns the deleted.
	 */
	public String getDeleted() {
		return this.deleted;
	}

	/**
	 * Is object marked as deleted?
	 * 
	 * @return <b>true</b> if deleted
	 */
	public boolean isDeleted() {
		if (deleted != null)
			return deleted.toLowerCase().indexOf("deleted") != -1;
		return false;
	}

	/**
	 * String representation of the object
	 * 
	 * @return string representation of the object
	 */
	public String toString() {
		return getInsertAttributeList();
	}

	/**
	 * Set attributes of the local object from a result set
	 * 
	 * @param rs
	 *            The result set containing the values for the relation
	 * @throws SQLException
	 *             Error handling the result set
	 */
	public void setAttributeValues(ResultSet rs) throws SQLException {
		int index = 1;
		orgaID = rs.getString(index++);
		systemID = rs.getString(index++);
		parentID = rs.getString(index++);
		roleUnitID = rs.getString(index++);
		type = rs.getString(index++);
		itemID = rs.getString(index++);
		deleted = rs.getString(index++);
	}

	/**
	 * Get an Sql description of all attribute values
	 * 
	 * @return SQL description of all attribute values to be used in INSERT
	 *         statement
	 */
	public String getInsertAttributeList() {
		StringBuffer sb = new StringBuffer();
		sb.append(quote(orgaID));
		sb.append(", " + quote(systemID));
		sb.append(", " + quote(parentID));
		sb.append(", " + quote(roleUnitID));
		sb.append(", " + quote(type));
		sb.append(", " + quote(itemID));
		sb.append(", " + quote(deleted));
		return sb.toString();
	}

	private static String quote(String value) {
		return UserContainer.databaseString(String.valueOf(value));
	}

	/**
	 * Get the list of all column names (SQL)
	 * 
	 * @return list of all column names
	 */
	public static String getAttributeList() {
		StringBuffer sb = new StringBuffer();
		sb.append(UnitRelation.COL_ORGAID);
		sb.append(", " + UnitRelation.COL_SYSTEMID);
		sb.append(", " + UnitRelation.COL_PARENTID);
		sb.append(", " + UnitRelation.COL_ROLEUNITID);
		sb.append(", " + UnitRelation.COL_TYPE);
		sb.append(", " + UnitRelation.COL_ITEMID);
		sb.append(", " + UnitRelation.COL_DELETED);
		return sb.toString();
	}

	/**
	 * Get an Sql description of all attribute values
	 * 
	 * @return SQL description of attribute values without the deleted flag to
	 *         be used in INSERT statement
	 */
	public String getLimitedInsertAttributeList() {
		StringBuffer sb = new StringBuffer();
		sb.append(quote(orgaID));
		sb.append(", " + quote(systemID));
		sb.append(", " + quote(parentID));
		sb.append(", " + quote(roleUnitID));
		sb.append(", " + quote(type));
		sb.append(", " + quote(itemID));
		return sb.toString();
	}

	/**
	 * Get the list of all column names (SQL)
	 * 
	 * @return list of all column names without the deleted flag
	 */
	public static String getLimitedAttributeList() {
		StringBuffer sb = new StringBuffer();
		sb.append(UnitRelation.COL_ORGAID);
		sb.append(", " + UnitRelation.COL_SYSTEMID);
		sb.append(", " + UnitRelation.COL_PARENTID);
		sb.append(", " + UnitRelation.COL_ROLEUNITID);
		sb.append(", " + UnitRelation.COL_TYPE);
		sb.append(", " + UnitRelation.COL_ITEMID);
		return sb.toString();
	}

	/**
	 * Get container specific key
	 * 
	 * @param container
	 *            container ID
	 * @return always null, unit relations have no container key
	 */
	public String getKey(int container) {
		return null;
	}

}
