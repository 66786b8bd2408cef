/*
 * Maps one row of the system table (an ID, a name and a deleted marker) to an object and back.
 * setAttributeValues reads the three columns by position in getAttributeList order, and
 * getInsertAttributeList renders them as quoted SQL literals in that same order.
 */
package de.ralvilor.shared.seratio.elements;

import java.sql.ResultSet;
import java.sql.SQLException;

public class DBITASystem
    implements DBObjectInterface
{
    public static final String DEF_TABLE = "[3000]";

    public static final String COL_SYSTEMID = "[90003001]";
    public static final String COL_SYSTEMNAME = "[90003002]";
    public static final String COL_DELETED = "[90003098]";

    private String systemID = null;
    private String systemName = null;
    private String deleted = null;

    public void setSystemID(String systemID)
    {
        this.systemID = systemID;
    }

    public String getSystemID()
    {
        return systemID;
    }

    public void setSystemName(String systemName)
    {
        this.systemName = systemName;
    }

    public String getSystemName()
    {
        return systemName;
    }

    public void setDeleted(String deleted)
    {
        this.deleted = deleted;
    }

    public String getDeleted()
    {
        return deleted;
    }

    public String toString()
    {
        return getInsertAttributeList();
    }

    public void setAttributeValues(ResultSet rs)
        throws SQLException
    {
        int index = 1;

        systemID = rs.getString(index++);
        systemName = rs.getString(index++);
        deleted = rs.getString(index++);
    }

    /**
     * Doubles embedded single quotes; a null field becomes the quoted text 'null' rather than SQL
     * NULL, and this includes deleted.
     */
    private static String quote(Object value)
    {
        return "'" + String.valueOf(value).replace("'", "''") + "'";
    }

    public String getInsertAttributeList()
    {
        StringBuffer sbReturn = new StringBuffer();

        sbReturn.append(quote(systemID));
        sbReturn.append(", " + quote(systemName));
        sbReturn.append(", " + quote(deleted));
        return sbReturn.toString();
    }

    public static String getAttributeList()
    {
        StringBuffer sbReturn = new StringBuffer();

        sbReturn.append(COL_SYSTEMID);
        sbReturn.append(", " + COL_SYSTEMNAME);
        sbReturn.append(", " + COL_DELETED);
        return sbReturn.toString();
    }

}
