package de.ralvilor.bluelineimpl.evita.orga.impl;

import com.sytavia.blueline.ISystem;

import de.ralvilor.bluelineimpl.evita.shared.IContainerEntry;
import de.ralvilor.bluelineimpl.evita.shared.ISeratioTableAccess;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A system object.
 */
public class System implements ISeratioTableAccess, IContainerEntry, ISystem {
	
	public static final String DEF_TABLE = "[3000]";
	public static final String COL_SYSTEMID = "[90003001]";
	public static final String COL_SYSTEMNAME = "[90003002]";
	public static final String COL_DELETED = "[90003098]";
	
	public static final int CONT_ID = 0;
	
	private String systemID = null;
	private String systemName = null;
	private String deleted = null;
	
	public System() {
	}
	
	public System(ResultSet rs) throws SQLException {
		setAttributeValues(rs);
	}
	
	public void setSystemID(String systemID) {
		this.systemID = systemID;
	}
	public String getSystemID() {
		return systemID;
	}
	public void setSystemName(String systemName) {
		this.systemName = systemName;
	}
	public String getSystemName() {
		return systemName;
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
		systemID = rs.getString(index++);
		systemName = rs.getString(index++);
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
		sb.append("'"+systemID+"'");
		sb.append(", '"+systemName+"'");
		sb.append(", '"+deleted+"'");
		return sb.toString();
	}
	
	/**
	 * Returns a String containing all SQL attribute descriptions 
	 * separated by a ',' from this class.
	 * @return the SQL attribute descriptions of this class
	 */
	public static String getAttributeList() {
		StringBuffer sb = new StringBuffer();
		sb.append(COL_SYSTEMID);
		sb.append(", "+COL_SYSTEMNAME);
		sb.append(", "+COL_DELETED);
		return sb.toString();
	}
	
	/**
	 * Returns the key for the desired container.
	 * (evITA container specific part, not seratio!)
	 * @param container number of the container
	 * @return key for the desired container
	 */
	public String getKey(int container) {
		switch (container) {
		case CONT_ID: return getId();
		default : return null;
		}
	}
	
	/* >>>>> ISystem Interface Implementation >>>>>  */
	
	// id
	public String getId() {
		return getSystemID();
	}
	
	/**
	 * Returns the securety object class name.
	 * @return the securety object class name
	 */
	public String getSecurityObjectClassName() {
		return "Systems";
	}
	
	/**
	 * Returns the securety object id.
	 * @return the securety object id
	 */
	public String getSecurityObjectID() {
		return getId();
	}
	

	/**
	 * Returns the name of the system.
	 * @return the name of the system
	 */
	public String getName() {
		return getSystemName();
	}
	
	/* <<<<< ISystem Interface Implementation <<<<<  */

}
