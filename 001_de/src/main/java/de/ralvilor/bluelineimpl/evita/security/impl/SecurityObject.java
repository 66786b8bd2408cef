/*
 * Represents one protected object of the SWASM_OBJECT table, identified by its class, system and
 * GUID, and carrying a name and an owner. It is read from query rows by column position, written
 * out as quoted SQL values, and keyed for its container by class, system and GUID joined with
 * underscores. generateKey is static, so lookups can build the same key from the three parts
 * without an instance.
 */
package de.ralvilor.bluelineimpl.evita.security.impl;

import de.ralvilor.bluelineimpl.evita.shared.IContainerEntry;
import de.ralvilor.bluelineimpl.evita.shared.ISeratioTableAccess;

import java.sql.ResultSet;
import java.sql.SQLException;

public class SecurityObject implements ISeratioTableAccess , IContainerEntry{

	public static final int CONT_SYSID_GUID = 0;
	public static final String DEF_TABLE = "SWASM_OBJECT";
	public static final String COL_OBJECT_ID = "SWASM_OBJECT_ID";
	public static final String COL_OBJECT_SYSTEMID = "SWASM_OBJECT_SYSTEMID";
	public static final String COL_OBJECT_GUID = "SWASM_OBJECT_GUID";
	public static final String COL_OBJECT_NAME = "SWASM_OBJECT_NAME";
	public static final String COL_OBJECT_OWNER = "SWASM_OBJECT_NAME";
	/**
	 * The class ID is held in the object's parent column.
	 */
	public static final String COL_OBJECT_CLASSID = "SWASM_OBJECT_PARENT";

	
	private String objectID;
	private String systemID;
	private String guid;
	private String name;
	private String owner;
	private String classID;
	
	public SecurityObject() {
		
	}
	
	public SecurityObject(final String objectID, final String systemID, final String guid, final String name,
			final String owner, final String classID) {
		this.objectID = objectID;
		this.systemID = systemID;
		this.guid = guid;
		this.name = name;
		this.owner = owner;
		this.classID = classID;
	}
	
	public SecurityObject (final ResultSet rs) throws SQLException{
		setAttributeValues(rs);		
	}
	
	/**
	 * Reads six columns by position in getAttributeList order, so a change to either list must be
	 * made in both.
	 */
	public void setAttributeValues(ResultSet rs) throws SQLException{
		int index = 1;
		setObjectID(rs.getString(index++));
		setSystemID(rs.getString(index++));
		setGuid(rs.getString(index++));
		setName(rs.getString(index++));
		setOwner(rs.getString(index++));
		setClassID(rs.getString(index++));
	} 
	
	/**
	 * Values appear in getAttributeList order, each one quoted by toSqlLiteral.
	 */
	public String getInsertAttributeList() {
		StringBuffer sb = new StringBuffer();
		
		sb.append(", "+toSqlLiteral(objectID));
		sb.append(", "+toSqlLiteral(systemID));
		sb.append(", "+toSqlLiteral(guid));
		sb.append(", "+toSqlLiteral(name));
		sb.append(", "+toSqlLiteral(owner));
		sb.append(", "+toSqlLiteral(classID));
		
		
		return sb.toString();
	}
	
	/**
	 * Quotes the value and doubles embedded single quotes, so it's becomes 'it''s'; null becomes
	 * 'null'.
	 */
	private static String toSqlLiteral(final String s){
		String v = String.valueOf(s);
		StringBuffer sb = new StringBuffer(v.length() + 2);
		sb.append('\'');
		for (int i = 0; i < v.length(); i++){
			char c = v.charAt(i);
			if (c == '\''){
				sb.append('\'');
			}
			sb.append(c);
		}
		sb.append('\'');
		return sb.toString();
	}
	
	public static String getAttributeList(){
		StringBuffer sb = new StringBuffer();
		
		sb.append(COL_OBJECT_ID);
		sb.append(", "+COL_OBJECT_SYSTEMID);
		sb.append(", "+COL_OBJECT_GUID);
		sb.append(", "+COL_OBJECT_NAME);
		sb.append(", "+COL_OBJECT_OWNER);
		sb.append(", "+COL_OBJECT_CLASSID);
		
		return sb.toString();
	}
	
	public String getObjectID() {
		return objectID;
	}

	public void setObjectID(String objectID) {
		this.objectID = objectID;
	}

	public String getSystemID() {
		return systemID;
	}

	public void setSystemID(String systemID) {
		this.systemID = systemID;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getOwner() {
		return owner;
	}
	
	/**
	 * Calls equals on the stored owner, so the owner must be set; a null argument gives false.
	 */
	public boolean isOwner(final String ai) {
		return owner.equals(ai);
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getClassID() {
		return classID;
	}

	public void setClassID(String classID) {
		this.classID = classID;
	}
	
	public String getKey(final int container) {
		
		switch (container){
			// Only CONT_SYSID_GUID is supported, and other indexes return null.
			case CONT_SYSID_GUID: return generateKey (classID, systemID, guid);
		}
		return null;		
	} 
	
	/**
	 * For example, class "C", system "S" and GUID "G" give "C_S_G"; a null part appears as "null".
	 */
	public static String generateKey(String classID, String systemID, String guid){
		return classID+"_"+systemID+"_"+guid;
	}
}
