/*
 * Represents one access entry of the SWASM_ENTRY table: a permission mask, an allow flag, the
 * security object it applies to and the access identifier it is granted to. Instances are built
 * from query rows by column position and written back as a SQL value list in the same column
 * order. getKey and generateKey produce the lookup keys for three indexes (by identifier, by
 * object and by both), and the two methods must build identical strings for a lookup to hit.
 */
package de.ralvilor.bluelineimpl.evita.security.impl;

import de.ralvilor.bluelineimpl.evita.shared.IContainerEntry;

import java.sql.ResultSet;
import java.sql.SQLException;

public class Right implements IContainerEntry{
	
	/**
	 * The values 0 to 2 select which key getKey and generateKey build.
	 */
	public static final int CONTAINER_OBJID = 0;
	public static final int CONTAINER_ACCESS_IDENT = 1;
	public static final int CONTAINER_ACCESS_IDENT_OBJID = 2;
	
	public static final String DEF_TABLE = "SWASM_ENTRY";
	public static final String COL_ENTRY_MASK = "SWASM_ENTRY_MASK";
	public static final String COL_ENTRY_TYPE = "SWASM_ENTRY_TYPE";
	public static final String COL_ENTRY_SECURITY_OBJECT_ID = "SWASM_ENTRY_PARENT";
	public static final String COL_ENTRY_ACCESS_IDENTIFIER = "SWASM_ENTRY_IDENTIFIER";

	private long entryMask;
	private boolean allowed;
	private String securityObjectID;
	private String accessIdentifier;
	
	public Right (){
		
	}
	
	public Right (final long entryMask, final boolean allowed, final String securityObjectID, final String accessIdentifier){
		this.entryMask = entryMask;
		this.allowed = allowed;
		this.securityObjectID = securityObjectID;
		this.accessIdentifier = accessIdentifier;		
	}

	public Right(final ResultSet rs ) throws SQLException{
		setAttributeValues(rs);		
	}
	
	
	public void setAttributeValues(ResultSet rs) throws SQLException{
		int index = 1;
		setEntryMask(hex2Long(rs.getString(index++)));
		// The type column counts as allowed only when it is exactly "1"; any other text or null
		// gives false.
		setAllowed("1".equals(rs.getString(index++)));
		setSecurityObjectID(rs.getString(index++));
		setAccessIdentifier(rs.getString(index++));
	} 
	
	/**
	 * Parses the mask the same way as the right bit field, so "0x10" gives 16 and sixteen hex f
	 * digits give -1.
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
		
		sb.append("'0x" + Long.toHexString(entryMask)+"'");
		// Writes the allow flag back as '1' or '0', the form setAttributeValues reads.
		sb.append(", '"+(allowed ? "1":"0")+"'");
		sb.append(", "+toSqlLiteral(securityObjectID));
		sb.append(", "+toSqlLiteral(accessIdentifier));
		
		return sb.toString();
	}
	
	/**
	 * Quotes the value and doubles embedded single quotes; null turns into 'null'.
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
		
		sb.append(COL_ENTRY_MASK);
		sb.append(", "+COL_ENTRY_TYPE);
		sb.append(", "+COL_ENTRY_SECURITY_OBJECT_ID);
		sb.append(", "+COL_ENTRY_ACCESS_IDENTIFIER);
		
		return sb.toString();
	}
	

	public long getEntryMask() {
		return entryMask;
	}

	public void setEntryMask(long entryMask) {
		this.entryMask = entryMask;
	}

	public boolean isAllowed() {
		return allowed;
	}

	public void setAllowed(boolean allowed) {
		this.allowed = allowed;
	}

	public String getSecurityObjectID() {
		return securityObjectID;
	}

	public void setSecurityObjectID(String securityObjectID) {
		this.securityObjectID = securityObjectID;
	}

	public String getAccessIdentifier() {
		return accessIdentifier;
	}

	public void setAccessIdentifier(String accessIdentifier) {
		this.accessIdentifier = accessIdentifier;
	}	
	

	
	public String getKey(final int container) {
		
		switch (container){
			case CONTAINER_ACCESS_IDENT: return getAccessIdentifier();
			case CONTAINER_OBJID: return getSecurityObjectID();
			// For example, identifier "A1" and object "O7" give "A1_O7".
			case CONTAINER_ACCESS_IDENT_OBJID: return getAccessIdentifier()+"_"+getSecurityObjectID();
		}
		return null;		
	} 
	
	/**
	 * data[0] is the identifier or the object ID. The combined key also needs data[1] as the
	 * object ID and joins the two with "_", exactly as getKey does. Unknown indexes give null.
	 */
	public static  String generateKey(final int container, final String [] data){
		switch (container){
			case CONTAINER_ACCESS_IDENT: return data[0];
			case CONTAINER_OBJID: return data[0];
			case CONTAINER_ACCESS_IDENT_OBJID: return data[0]+"_"+data[1];
		}
		return null;		
	}
}
