/*
 * Represents one row of the SWASM_RIGHT table: a named right with a bit-field value that belongs
 * to an object class. It is filled from a query row by column position, written back as a SQL
 * value list for inserts, and keyed by its object class ID for the container that groups rights
 * per class. The column order from getAttributeList, the read order in setAttributeValues and the
 * value order in getInsertAttributeList must all stay the same.
 */
package de.ralvilor.bluelineimpl.evita.security.impl;

import de.ralvilor.bluelineimpl.evita.shared.IContainerEntry;
import de.ralvilor.bluelineimpl.evita.shared.ISeratioTableAccess;

import java.sql.ResultSet;
import java.sql.SQLException;

public class KnownRight implements ISeratioTableAccess , IContainerEntry {

	public static final String DEF_TABLE = "SWASM_RIGHT";
	public static final int CONT_OBJ_CLASS_ID = 0;	 
	public static final String COL_RIGHT_BITFIELD = "SWASM_RIGHT_BITFIELD";
	public static final String COL_RIGHT_NAME = "SWASM_RIGHT_NAME";
	public static final String COL_RIGHT_PARENT = "SWASM_RIGHT_PARENT";
	 
	
	private long bitField = 0;
	private String name;
	private String objectClassID;
	
	public KnownRight(){
		
	}
	public KnownRight(final long bitField, final String name, final String objectClassID){
		this.bitField = bitField;
		this.name = name;
		this.objectClassID = objectClassID;		
	}
	public KnownRight(final ResultSet rs) throws SQLException{
		setAttributeValues(rs);		
	}
	
	
	/**
	 * Reads columns 1 to 3 by position, so the query must select them in getAttributeList order;
	 * the bit field arrives as hex text.
	 */
	public void setAttributeValues(ResultSet rs) throws SQLException{
		int index = 1;
		setBitField(hex2Long(rs.getString(index++)));
		setName(rs.getString(index++));
		setObjectClassID(rs.getString(index++));
	} 
	
	/**
	 * Strips a lower-case "0x" prefix and parses up to 16 hex digits as unsigned, so "0xff" gives
	 * 255 and "0xffffffffffffffff" gives -1; a null argument or an upper-case "0X" prefix makes
	 * the parse throw.
	 */
	public long hex2Long(String s){
		if (s.startsWith("0x")){
			s = s.substring(2);
		}
		long l = Long.parseUnsignedLong(s, 16);
		return l;		 
	}
	
	public String getInsertAttributeList() {
		StringBuffer sb = new StringBuffer();
		
		// Long.toHexString writes the unsigned form, so a negative field such as -1 round-trips
		// through hex2Long.
		sb.append("'0x" + Long.toHexString(bitField) + "'");
		sb.append(", "+toSqlLiteral(name));
		sb.append(", "+toSqlLiteral(objectClassID));
		
		return sb.toString();
	}
	
	/**
	 * Wraps the value in single quotes and doubles each embedded quote, so it's becomes 'it''s'; a
	 * null value becomes the text 'null'.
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
		
		sb.append(COL_RIGHT_BITFIELD);
		sb.append(", "+COL_RIGHT_NAME);
		sb.append(", "+COL_RIGHT_PARENT);
		
		return sb.toString();
	}
	

	public long getBitField() {
		return bitField;
	}

	public void setBitField(long bitField) {
		this.bitField = bitField;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getObjectClassID() {
		return objectClassID;
	}

	public void setObjectClassID(String objectClassID) {
		this.objectClassID = objectClassID;
	}
	
	/**
	 * Only CONT_OBJ_CLASS_ID yields a key, and any other index returns null.
	 */
	public String getKey(final int container) {
		
		switch (container){
			case CONT_OBJ_CLASS_ID: return getObjectClassID();
		}
		return null;		
	}
}
