package de.ralvilor.bluelineimpl.evita.orga.impl;

import de.ralvilor.bluelineimpl.evita.shared.IContainerEntry;
import de.ralvilor.bluelineimpl.evita.shared.ISeratioTableAccess;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Represents an evITA role-user relation.
 */
public class RoleRelation implements ISeratioTableAccess, IContainerEntry {

	public static final String DEF_TABLE = "[1300]";
	public static final String COL_ID = "[90001301]";
	public static final String NAME_COL_ID = "90001301";
	public static final String COL_SYSTEMID = "[90001302]";
	public static final String COL_USERID = "[90001303]";
	public static final String COL_ROLEID = "[90001304]";
	public static final String COL_DELETED = "[90001308]";
	
	public static final int CONT_SYSID_USER_ID = 0;
	
	private String urgID = null;
	private String systemID = null;
	private String userID = null;
	private String roleID = null;
	private String deleted = null;
	
	public RoleRelation(ResultSet rs) throws SQLException {
		setAttributeValues(rs);
	}
	
	public RoleRelation() {
	}
	
	public void setURGID(String urgID) {
		this.urgID = urgID;
	}
	public String getURGID() {
		return urgID;
	}
	public void setSystemID(String systemID) {
		this.systemID = systemID;
	}
	public String getSystemID() {
		return systemID;
	}
	public void setUserID(String userID) {
		this.userID = userID;
	}
	public String getUserID() {
		return userID;
	}
	public void setRoleID(String roleID) {
		this.roleID = roleID;
	}
	public String getRoleID() {
		return roleID;
	}
	/**
	 * @param deleted The deleted to set.
	 */
	public void setDeleted(String deleted) {
		this.deleted = deleted;
	}
	/**
	 * @return Returns the deleted.
	 */
	public String getDeleted() {
		return deleted;
	}
	public boolean isDeleted() {
		if (deleted!=null) {
			return deleted.toLowerCase().indexOf("deleted")!=-1;
		}
		return false;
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
		urgID = rs.getString(index++);
		systemID = rs.getString(index++);
		userID = rs.getString(index++);
		roleID = rs.getString(index++);
		deleted = rs.getString(index++);
	}
	
	/**
	 * Returns a String containing all attributes of this object
	 * as they are expected by the constructor of the class.
	 *  
	 * @return String containing all attributes of this object
	 */
	public String getInsertAttributeList() {
		StringBuffer sb = new StringBuffer();
		sb.append("'"+urgID+"'");
		sb.append(", '"+systemID+"'");
		sb.append(", '"+userID+"'");
		sb.append(", '"+roleID+"'");
		sb.append(", "+(deleted!=null ? "'"+deleted+"'" : "' '"));
		return sb.toString();
	}
	
	/**
	 * Returns a String containing all SQL attribute descriptions 
	 * separated by a ',' from this class.
	 * @return the SQL attribute descriptions of this class
	 */
	public static String getAttributeList() {
		StringBuffer sb = new StringBuffer();
		sb.append(COL_ID);
		sb.append(", "+COL_SYSTEMID);
		sb.append(", "+COL_USERID);
		sb.append(", "+COL_ROLEID);
		sb.append(", "+COL_DELETED);
		return sb.toString();
	}
	
	/**
	 * Returns a key for the requested container.
	 * (evITA container specific part, not seratio!)
	 * @param container specifies the container
	 */
	public String getKey(int container) {
		switch (container) {
		case CONT_SYSID_USER_ID : {
			return createKey(systemID, userID);
		}
		default : return null;
		}
	}
	
	/**
	 * creates a key for the system ID - user ID container
	 * @param systemID system ID of the role-user relation
	 * @param userID user ID of the role-user relation
	 * @return key for the system ID - user ID container
	 */
	public static String createKey(String systemID, String userID) {
		return systemID+"_"+userID;
	}
	
}
