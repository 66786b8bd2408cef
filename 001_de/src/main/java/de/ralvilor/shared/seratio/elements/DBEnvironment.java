/*
 * Maps one row of the environment table to an object and back. setAttributeValues reads eight
 * columns by position, getAttributeList names them, and getInsertAttributeList renders the values
 * as SQL literals in that same order. The creation date is kept only to the day, because the
 * formatter used for both parsing and writing has no time part. COL_ID1 and COL_FLAG appear in
 * neither list, so this class never reads or writes those two columns.
 */
package de.ralvilor.shared.seratio.elements;

import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;

import org.apache.log4j.Logger;

public class DBEnvironment
    implements DBObjectInterface
{
    /**
     * Bracketed table and column codes are appended verbatim into SQL text by getAttributeList.
     */
    public static final String DEF_TABLE = "[0900]";

    public static final String COL_ENVIRONMENTID = "[90000901]";
    public static final String COL_SYSTEMID = "[90000902]";
    public static final String COL_USERID = "[90000903]";
    public static final String COL_ROLEID = "[90000904]";
    public static final String COL_UNITID = "[90000905]";
    public static final String COL_ID1 = "[90000906]";
    public static final String COL_FLAG = "[90000907]";
    public static final String COL_CREATEDATE = "[90000908]";
    public static final String COL_NAME = "[90000910]";
    public static final String COL_SCRIPT = "[90000911]";

    private static Logger log = Logger.getLogger("de.ralvilor.shared.seratio.elements");

    /**
     * Day-only pattern, so any time of day on createDate is dropped when the value is written.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");

    private String environmentID = null;
    private String systemID = null;
    private String userID = null;
    private String roleID = null;
    private String unitID = null;
    /**
     * Uses java.sql.Date rather than Timestamp, to match the day-only format.
     */
    private Date createDate = null;
    private String name = null;
    private String script = null;

    public DBEnvironment()
    {
    }

    public void setEnvironmentID(String environmentID)
    {
        this.environmentID = environmentID;
    }

    public String getEnvironmentID()
    {
        return (this.environmentID);
    }

    public void setSystemID(String systemID)
    {
        this.systemID = systemID;
    }

    public String getSystemID()
    {
        return (this.systemID);
    }

    public void setUserID(String userID)
    {
        this.userID = userID;
    }

    public String getUserID()
    {
        return (this.userID);
    }

    public void setRoleID(String roleID)
    {
        this.roleID = roleID;
    }

    public String getRoleID()
    {
        return (this.roleID);
    }

    public void setUnitID(String unitID)
    {
        this.unitID = unitID;
    }

    public String getUnitID()
    {
        return (this.unitID);
    }

    public void setCreateDate(Date createDate)
    {
        this.createDate = createDate;
    }

    public Date getCreateDate()
    {
        return (this.createDate);
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return (this.name);
    }

    /**
     * Stores into script, the field that getScript returns and that is written as the last value.
     */
    public void setScriptID(String script)
    {
        this.script = script;
    }

    public String getScript()
    {
        return (this.script);
    }

    public String toString()
    {
        return getInsertAttributeList();
    }

    /**
     * Returns null for null or empty input, and also for text the day pattern cannot parse after
     * logging it, so a bad date column reads as a missing date.
     */
    private Date string2Date(String sIn)
    {
        try
        {
            if ( (sIn == null) || (sIn.length() <= 0))
            {
                return null;
            }

            java.util.Date dTemp = null;
            dTemp = dateFormat.parse(sIn);
            if (dTemp == null)
            {
                return null;
            }

            return new Date(dTemp.getTime());

        }
        catch (Exception e)
        {
            log.error("Exception occured", e);
            return null;
        }
    }

    /**
     * Reads eight columns by position, starting at 1. The query must select getAttributeList in
     * exactly that order, because positions, not names, decide which field is filled.
     */
    public void setAttributeValues(ResultSet rs)
        throws SQLException
    {
        int index = 1;

        environmentID = rs.getString(index++);
        systemID = rs.getString(index++);
        userID = rs.getString(index++);
        roleID = rs.getString(index++);
        unitID = rs.getString(index++);
        createDate = string2Date(rs.getString(index++));
        name = rs.getString(index++);
        script = rs.getString(index++);

    }

    /**
     * Wraps the value in single quotes and doubles embedded ones, so it's becomes 'it''s'.
     */
    private static String quote(Object value)
    {
        return "'" + String.valueOf(value).replace("'", "''") + "'";
    }

    /**
     * Eight values in the same order as getAttributeList. A null createDate becomes a bare null;
     * null strings become 'null' through quote.
     */
    public String getInsertAttributeList()
    {
        StringBuffer sbReturn = new StringBuffer();

        sbReturn.append(quote(environmentID));
        sbReturn.append(", " + quote(systemID));
        sbReturn.append(", " + quote(userID));
        sbReturn.append(", " + quote(roleID));
        sbReturn.append(", " + quote(unitID));
        // A missing date becomes a bare SQL null rather than a quoted string.
        if (createDate == null)
        {
            sbReturn.append(", null");
        }
        else
        {
            sbReturn.append(", '" + dateFormat.format(createDate) + "'");
        }
        sbReturn.append(", " + quote(name));
        sbReturn.append(", " + quote(script));

        return sbReturn.toString();
    }

    /**
     * Static, so the column list can be built without an instance; its order sets the positions
     * that setAttributeValues reads.
     */
    public static String getAttributeList()
    {
        StringBuffer sbReturn = new StringBuffer();

        sbReturn.append(COL_ENVIRONMENTID);
        sbReturn.append(", " + COL_SYSTEMID);
        sbReturn.append(", " + COL_USERID);
        sbReturn.append(", " + COL_ROLEID);
        sbReturn.append(", " + COL_UNITID);
        sbReturn.append(", " + COL_CREATEDATE);
        sbReturn.append(", " + COL_NAME);
        sbReturn.append(", " + COL_SCRIPT);

        return (sbReturn.toString());
    }

}
