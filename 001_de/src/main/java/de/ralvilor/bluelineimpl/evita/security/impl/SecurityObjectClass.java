/*
 * Represents one object class of the SWASM_OBJECTCLASS table, read as ID and name and keyed for
 * its container by name. It also holds the known rights attached to the class in two tables, one
 * keyed by right name and one by bit field, both filled through appendClassRight.
 */
package de.ralvilor.bluelineimpl.evita.security.impl;

import de.ralvilor.bluelineimpl.evita.security.interfaces.IObjectClass;
import de.ralvilor.bluelineimpl.evita.shared.IContainerEntry;
import de.ralvilor.bluelineimpl.evita.shared.ISeratioTableAccess;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;

public class SecurityObjectClass implements IObjectClass , ISeratioTableAccess , IContainerEntry{

	protected static final String DEF_TABLE = "SWASM_OBJECTCLASS";
	protected static final String COL_OBJECTCLASS_ID = "SWASM_OBJECTCLASS_ID";
	protected static final String COL_OBJECTCLASS_NAME = "SWASM_OBJECTCLASS_NAME";
	
	public static final int CONT_OBJ_CLASS_NAME = 0;

	private String objectClassID;
	private String objectClassName;
	
	/**
	 * Maps each right name to its KnownRight and is written by appendClassRight.
	 */
	private Hashtable name2classRigths = new Hashtable();
	/**
	 * Maps each bit field, boxed as a Long, to its KnownRight.
	 */
	private Hashtable mask2classRigths = new Hashtable();
		
	
	
	public SecurityObjectClass(){
	}
	
	public SecurityObjectClass(final String objectID, final String objName){
		this.objectClassID = objectID;
		this.objectClassName = objName;
	}
	
	public SecurityObjectClass(final ResultSet rs) throws SQLException{
		setAttributeValues(rs);		
	}
	
	/**
	 * Adds the right to both tables. A later right with the same name or the same bit field
	 * replaces the earlier one in that table, and Hashtable throws NullPointerException for a null
	 * name.
	 */
	public void appendClassRight (final KnownRight knownRight){
		name2classRigths.put(knownRight.getName(), knownRight);
		mask2classRigths.put(new Long(knownRight.getBitField()), knownRight);
	}
	
	
	/**
	 * Reads the ID and then the name by position, matching getAttributeList.
	 */
	public void setAttributeValues(ResultSet rs) throws SQLException{
		int index = 1;
		setObjectClassID(rs.getString(index++));
		setObjectClassName(rs.getString(index++));
	} 
	
	public String getInsertAttributeList() {
		StringBuffer sb = new StringBuffer();
		
		sb.append(", "+toSqlLiteral(objectClassID));
		sb.append(", "+toSqlLiteral(objectClassName));
		
		return sb.toString();
	}
	
	/**
	 * Quotes the value and doubles embedded single quotes; null becomes 'null'.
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
		
		sb.append(COL_OBJECTCLASS_ID);
		sb.append(", "+COL_OBJECTCLASS_NAME);
		
		return sb.toString();
	}

	public String getObjectClassID() {
		return objectClassID;
	}

	public void setObjectClassID(String objectClassID) {
		this.objectClassID = objectClassID;
	}

	public String getObjectClassName() {
		return objectClassName;
	}

	public void setObjectClassName(String objectClassName) {
		this.objectClassName = objectClassName;
	}
	
	public String getKey(final int container) {
		
		switch (container){
			// Only CONT_OBJ_CLASS_NAME yields a key, which is the class name; other indexes return
			// null.
			case CONT_OBJ_CLASS_NAME: return getObjectClassName();
		}
		return null;		
	}
}
