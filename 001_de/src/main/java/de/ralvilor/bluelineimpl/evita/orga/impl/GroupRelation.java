/*
 * Holds one row of SWAGM_RELATION, which links a member (GUID, type, system ID) to a parent group
 * stored in the _PARENT column. getAttributeList, setAttributeValues and getInsertAttributeList
 * all use the same column order, so a SELECT built from getAttributeList can be read by position.
 * GroupContainer uses the table and column constants to build its relation queries and the static
 * name-update statement to keep stored names current. getKey and createKey return null for every
 * input.
 */
package de.ralvilor.bluelineimpl.evita.orga.impl;

import com.sytavia.blueline.IGroupMember;

import de.ralvilor.bluelineimpl.evita.shared.IContainerEntry;
import de.ralvilor.bluelineimpl.evita.shared.ISeratioTableAccess;

import java.sql.ResultSet;
import java.sql.SQLException;

public class GroupRelation implements ISeratioTableAccess, IContainerEntry
{
	////////////////////////////////////////////////////////////////////////////
	// Datenbank-Tabellendefinitionen
	public static final String DEF_TABLE =
		"SWAGM_RELATION";

	/**
	 * Column names are built from the table name, for example "SWAGM_RELATION_SYSTEMID".
	 */
	public static final String COL_RELATION_SYSTEMID =
		DEF_TABLE + "_SYSTEMID";

	public static final String COL_RELATION_GUID =
			DEF_TABLE + "_GUID";

	public static final String COL_RELATION_TYPE =
			DEF_TABLE + "_TYPE";

	public static final String COL_RELATION_NAME =
			DEF_TABLE + "_NAME";

	/**
	 * The parent group's GUID lives in the _PARENT column, not in a column named after groups.
	 */
	public static final String COL_RELATION_GROUP_ID =
			DEF_TABLE + "_PARENT";
	  
	/**
	 * Values stored in the TYPE column. GroupContainer also passes TYPE_GROUP as the identifier
	 * type for groups.
	 */
	public static final String TYPE_USER = "Person";
	public static final String TYPE_ROLE = "Role";
	public static final String TYPE_GROUP = "Group";
	public static final String TYPE_UNIT = "Unit";
	
	////////////////////////////////////////////////////////////////////////////
	// Values
	private String systemID;
	private String guid;
	private String type;
	private String name;
	private String groupID;

	////////////////////////////////////////////////////////////////////////////
	// Constructor and setters/getters
	public GroupRelation() {}
	
	public GroupRelation(
		String systemID, String userID, String type, String name, String groupID)
	{
		this.systemID = systemID;
		// The userID argument is the member's GUID. That member may be a person, role, unit or
		// group, depending on type.
		this.guid = userID;
		this.type = type;
		this.name = name;
		this.groupID = groupID;
	}

	public GroupRelation(ResultSet rs) throws SQLException
	{
		setAttributeValues(rs);
	}
	
	/**
	 * Reads by position and expects exactly the getAttributeList order: system ID, GUID, type,
	 * name, parent.
	 */
	public void setAttributeValues(final ResultSet rs)
		throws SQLException
	{
		int index = 1;
		
		setSystemID(rs.getString(index++));
		setUserID(rs.getString(index++));
		setType(rs.getString(index++));
		setName(rs.getString(index++));
		setGroupID(rs.getString(index++));
	}
	
	public String getInsertAttributeList()
	{
		StringBuffer sb = new StringBuffer();
		
		// String.valueOf turns an unset field into the four-letter text "null", so databaseString
		// never receives a null reference here.
		sb.append(UserContainer.databaseString(String.valueOf(systemID)));
		sb.append(", " + UserContainer.databaseString(String.valueOf(guid)));
		sb.append(", " + UserContainer.databaseString(String.valueOf(type)));
		sb.append(", " + UserContainer.databaseString(String.valueOf(name)));
		sb.append(", " + UserContainer.databaseString(String.valueOf(groupID)));
	
		return sb.toString();
	}
	
	public static String getAttributeList()
	{
		StringBuffer sb = new StringBuffer();

		sb.append(COL_RELATION_SYSTEMID);
		sb.append(", " + COL_RELATION_GUID);
		sb.append(", " + COL_RELATION_TYPE);
		sb.append(", " + COL_RELATION_NAME);
		sb.append(", " + COL_RELATION_GROUP_ID);

		return sb.toString();
	}
	
	/**
	 * Returns null for every container index.
	 */
	public String getKey(int container)
	{
		return null;
	}
	
	public static String createKey(IGroupMember gm)
	{
		return null;
	}

	public String getSystemID() {
		return systemID;
	}

	public void setSystemID(String sytemID) {
		this.systemID = sytemID;
	}

	public String getUserID() {
		return guid;
	}

	public void setUserID(String guid) {
		this.guid = guid;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getGroupID() {
		return groupID;
	}

	public void setGroupID(String groupID) {
		this.groupID = groupID;
	}

	public String toString()
	{
		String cont = "sys=" + systemID
		+ ", userID=" + guid 
		+ ", type=" + type
		+ ", name=" + name
		+ ", groupID=" + groupID;

		return cont;
	}
	
	/**
	 * The relation does not have an own ID, so the
	 * attributes are needed to single out that relationship.
	 * 
	 * Works on Seratio SWAGM_RELATION
	 */
	public static String createStatementForNameUpdate(
		final String systemID, 
		final String type,
		final String id,
		final String newName)
	{
		StringBuffer sql = new StringBuffer("UPDATE ");
		sql.append(DEF_TABLE);
		sql.append(" SET ");		
		sql.append(COL_RELATION_NAME);
		sql.append("=");
		sql.append(UserContainer.databaseString(newName));
		sql.append(" WHERE ");
		sql.append(COL_RELATION_GUID);
		sql.append("=");
		sql.append(UserContainer.databaseString(id));
		sql.append(" AND ");
		sql.append(COL_RELATION_SYSTEMID);
		sql.append("=");
		sql.append(UserContainer.databaseString(systemID));
		sql.append(" AND ");
		sql.append(COL_RELATION_TYPE);
		sql.append("=");
		sql.append(UserContainer.databaseString(type));
		
		return sql.toString();
	}
	
}
