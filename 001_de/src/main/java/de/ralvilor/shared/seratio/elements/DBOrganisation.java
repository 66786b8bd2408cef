package de.ralvilor.shared.seratio.elements;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Database object 1400 organisation
 */
public class DBOrganisation
    implements DBObjectInterface
{
    /** databasetable name */
    public static final String DEF_TABLE = "[1400]";

    /** databasecolumnnames */
    public static final String COL_ORAGID = "[90001401]";
    public static final String COL_SYSTEMID = "[90001402]";

    public static final String COL_PARENTID = "[90001405]";
    public static final String COL_ROLEUNITID = "[90001406]";
    public static final String COL_TYPE = "[90001408]";
    public static final String COL_ITEMID = "[90001409]";
    public static final String COL_DELETED = "[90001498]";

    /** orgaId */
    private String orgaID = null;

    /** systemId */
    private String systemID = null;

    /** parentID */
    private String parentID = null;

    /** roleUnitID */
    private String roleUnitID = null;

    /** type */
    private String type = null;

    /** itemID */
    private String itemID = null;

    /** flag deleted */
    private String deleted = null;

    /**
     * set orgaId
     * @param orgaID id of organisation
     */
    public void setOrgaID(String orgaID)
    {
        this.orgaID = orgaID;
    }

    /**
     * get orgaID
     * @return id of organisation
     */
    public String getOrgaID()
    {
        return this.orgaID;
    }

    /**
     * set systemId
     * @param systemID  id of system
     */
    public void setSystemID(String systemID)
    {
        this.systemID = systemID;
    }

    /**
     * get systemid
     * @return id of system
     */
    public String getSystemID()
    {
        return this.systemID;
    }

    /**
     * set parentID
     * @param parentID id of parentorganisation
     */
    public void setParentID(String parentID)
    {
        this.parentID = parentID;
    }

    /**
     * get parentID
     * @return id of parentorganisation
     */
    public String getParentID()
    {
        return this.parentID;
    }

    /**
     * set roleUnitID
     * @param roleUnitID id of the role or unit
     */
    public void setRoleUnitID(String roleUnitID)
    {
        this.roleUnitID = roleUnitID;
    }

    /**
     * get roleUnitID
     * @return id of the role or unit
     */
    public String getRoleUnitID()
    {
        return this.roleUnitID;
    }

    /**
     * set type
     * @param type organisationtype
     */
    public void setType(String type)
    {
        this.type = type;
    }

    /**
     * get type
     * @return the organisationtype
     */
    public String getType()
    {
        return this.type;
    }

    /**
     * set itemID
     * @param itemID item of the organisationtype
     */
    public void setItemID(String itemID)
    {
        this.itemID = itemID;
    }

    /**
     * get itemID
     * @return item of the organisationtype
     */
    public String getItemID()
    {
        return this.itemID;
    }

    /**
     * set flag deleted
     * @param deleted the deleted flag
     */
    public void setDeleted(String deleted)
    {
        this.deleted = deleted;
    }

    /**
     * get flag deleted
     * @return the deleted flag
     */
    public String getDeleted()
    {
        return this.deleted;
    }

    /**
     * see if this instance is deleted
     * 
     * @return true if this instance is deleted
     */
    public boolean isDeleted()
    {
        // True when the flag contains "deleted" in any case, for example "DELETED" or "marked
        // deleted". A null flag gives false.
        if(deleted != null)
        {
            return (deleted.toLowerCase().indexOf("deleted") != -1);
        }
        else
        {
            return false;
        }
    }

    /**
     * DBOrganisation to string
     */
    public String toString()
    {
        return getInsertAttributeList();
    }

    /**
     * fill an object with database values
     * @param rs resultset of a sql command 
     * @exception SQLException e
     */
    public void setAttributeValues(ResultSet rs)
        throws SQLException
    {
        // Reads seven columns by position, starting at 1. The query must select getAttributeList
        // in exactly this order.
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
     * return the attributes for an insert command
     * @return the comma separated value list
     */
    public String getInsertAttributeList()
    {
        StringBuffer sbReturn = new StringBuffer();

        // Null fields become the text 'null' through quote, not SQL NULL.
        sbReturn.append(quote(orgaID));
        sbReturn.append(", " + quote(systemID));
        sbReturn.append(", " + quote(parentID));
        sbReturn.append(", " + quote(roleUnitID));
        sbReturn.append(", " + quote(type));
        sbReturn.append(", " + quote(itemID));
        sbReturn.append(", " + quote(deleted));
        return sbReturn.toString();

    }

    /**
     * quote a value as an SQL string literal
     * @param value the value
     * @return the quoted literal
     */
    private static String quote(Object value)
    {
        // Doubling each single quote keeps the value inside one literal, so it's becomes 'it''s'.
        return "'" + String.valueOf(value).replace("'", "''") + "'";
    }

    /**
     * returns a list of all attributes
     * @return the comma separated column list
     */
    public static String getAttributeList()
    {
        StringBuffer sbReturn = new StringBuffer();

        // The order here defines the positions read by setAttributeValues and written by
        // getInsertAttributeList.
        sbReturn.append(COL_ORAGID);
        sbReturn.append(", " + COL_SYSTEMID);

        sbReturn.append(", " + COL_PARENTID);
        sbReturn.append(", " + COL_ROLEUNITID);
        sbReturn.append(", " + COL_TYPE);
        sbReturn.append(", " + COL_ITEMID);
        sbReturn.append(", " + COL_DELETED);
        return sbReturn.toString();
    }

}
