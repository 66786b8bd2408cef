package de.ralvilor.bluelineimpl.evita.security.impl;

import com.sytavia.blueline.security.IAccessIdentifier;

import de.ralvilor.bluelineimpl.evita.orga.impl.UserContainer;
import de.ralvilor.bluelineimpl.evita.shared.IContainerEntry;
import de.ralvilor.bluelineimpl.evita.shared.ISeratioTableAccess;

import java.sql.ResultSet;
import java.sql.SQLException;

public class AccessIdentifier implements IAccessIdentifier, ISeratioTableAccess, IContainerEntry {
    public final static int CONT_SYSID_TYPE_GUID = 0;
    
    public static final String DEF_TABLE = "SWASM_IDENTIFIER";
    public static final String COL_ID = "SWASM_IDENTIFIER_ID";
    public static final String COL_GUID = "SWASM_IDENTIFIER_GUID";
    public static final String COL_NAME = "SWASM_IDENTIFIER_NAME";
    public static final String COL_SYSTEMID = "SWASM_IDENTIFIER_SYSTEMID";
    public static final String COL_TYPE = "SWASM_IDENTIFIER_TYPE";
    
    private String id;
    private String guid;
    private String name;
    private String systemID;
    private String type;

    public AccessIdentifier() {
    }
    
    public AccessIdentifier(ResultSet rs) throws SQLException {
        setAttributeValues(rs);
    }
    
    /**
     * Parameterized constructor.
     * 
     * @param id    ID of AccessIdentifier.
     * @param guid  GUID of AccessIdentifier.
     * @param name  The name of the AccessIdentifier.
     * @param systemID  The system ID.
     * @param type  The AccessIdentifier type.
     */
    public AccessIdentifier(String id, String guid, String name, String systemID, String type) {
        this.id = id;
        this.guid = guid;
        this.name = name;
        this.systemID = systemID;
        this.type = type;
    }
    
    /**
     * @see de.ralvilor.bluelineimpl.evita.shared.ISeratioTableAccess#setAttributeValues(java.sql.ResultSet)
     */
    public void setAttributeValues(ResultSet rs) throws SQLException {
        int index = 1;
        setID(rs.getString(index++));
        setGUID(rs.getString(index++));
        setName(rs.getString(index++));
        setSystemID(rs.getString(index++));
        setType(rs.getString(index++));
    }
    /**
     * Builds the string for a insert SQL statement to write a new record.
     * @return  SQL part with all value information.
     */
    public String getInsertAttributeList() {
        StringBuffer sb = new StringBuffer();
        sb.append (UserContainer.databaseString(id));
        sb.append (", ").append(UserContainer.databaseString(guid));
        sb.append (", ").append(UserContainer.databaseString(name));
        sb.append (", ").append(UserContainer.databaseString(systemID));
        sb.append (", ").append(UserContainer.databaseString(type));
        
        return sb.toString();
    }
    /**
     * @see de.ralvilor.bluelineimpl.evita.shared.ISeratioTableAccess#getAttributeList()
     */
    public static String getAttributeList() {
        StringBuffer sb = new StringBuffer();
        sb.append(COL_ID);
        sb.append (", ").append(COL_GUID);
        sb.append (", ").append(COL_NAME);
        sb.append (", ").append(COL_SYSTEMID);
        sb.append (", ").append(COL_TYPE);
        return sb.toString();
    }
    /**
     * @return Gets the ID.
     */
    public String getID() {
        return id;
    }
    /**
     * Sets the ID.
     * @param id    ID of AccessIdentifier.
     */
    public void setID(String id) {
        if (id != null) {
            this.id = id.trim();
        } else {
            this.id = id;
        }
    }
    /**
     * @return Gets the GUID.
     */
    public String getGUID() {
        return guid;
    }
    /**
     * Sets the GUID.
     * @param guid  GUID of AccessIdentifier.
     */
    public void setGUID(String guid) {
        if (guid != null) {
            this.guid = guid.trim();
        } else {
            this.guid = guid;
        }
    }
    /**
     * @return Gets the name.
     */
    public String getName() {
        return name;
    }
    /**
     * Sets the name.
     * @param name  The name of the AccessIdentifier.
     */
    public void setName(String name) {
        if (name != null) {
            this.name = name.trim();
        } else {
            this.name = name;
        }
    }
    /**
     * @return Gets the System ID.
     */
    public String getSystemID() {
        return systemID;
    }
    /**
     * Sets the system ID.
     * @param systemID  The system ID.
     */
    public void setSystemID(String systemID) {
        if (systemID == null) {
            this.systemID = "";
        } else {
            this.systemID = systemID.trim();
        }
    }
    /**
     * @return Gets the type.
     */
    public String getType() {
        return type;
    }
    /**
     * Sets the Type.
     * @param type  The AccessIdentifier type.
     */
    public void setType(String type) {
        if (type == null || type.trim().length() == 0) {
            this.type = "Unknown";
        } else {
            this.type = type.trim();
        }
    }
    /**
     * Genrates a valid key for AccessIdentifier.
     * 
     * @param system    System ID.
     * @param type      A String representation for the AccessIdentifier type.
     * @param guid      The AccessIdentifier GUID.
     * @return          AccessIdenfier key
     */
    public static String generateKey(String system, String type, String guid) {
        return (new StringBuffer().append(system).append("_").append(type).append("_").append(guid)).toString();
    }
    /**
     * @see de.ralvilor.bluelineimpl.evita.shared.IContainerEntry#getKey(int)
     */
    public String getKey(int container) {
        switch (container) {
            case CONT_SYSID_TYPE_GUID :
                return generateKey(getSystemID(), getType(), getGUID());
            default :
                return null;
        }
    }
    /**
     * Generates SQL statement for name update in AccessIdentifier.
     * @param systemID  System ID the AccessIdentifier belongs to.
     * @param type      AccessIdentifier type.
     * @param id        AccessIdentifier ID.
     * @param newName   New AccessIdentifier name
     * @return          SQL UPDATE statement for the new name.
     */
    public static String createStatementForNameUpdate(String systemID, String type, String id, String newName) {
        StringBuffer sql = new StringBuffer("UPDATE ");
        sql.append(DEF_TABLE);
        sql.append(" SET ");
        sql.append(COL_NAME);
        sql.append("=");
        sql.append(UserContainer.databaseString(newName));
        sql.append(" WHERE ");
        sql.append(COL_GUID);
        sql.append("=");
        sql.append(UserContainer.databaseString(id));
        sql.append(" AND ");
        sql.append(COL_SYSTEMID);
        sql.append("=");
        sql.append(UserContainer.databaseString(systemID));
        sql.append(" AND ");
        sql.append(COL_TYPE);
        sql.append("=");
        sql.append(UserContainer.databaseString(type));
        return sql.toString();
    }
}
