/*
 * Maps one row of the connection table to an object and back. setAttributeValues reads six columns
 * by position, getAttributeList names them in the same order, and getInsertAttributeList renders
 * the values as SQL literals. The login time is parsed and written with a minute-precision
 * pattern. The fields and the formatter are protected, so subclasses can use them directly instead
 * of through the accessors.
 */
package de.ralvilor.shared.seratio.elements;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;

import org.apache.log4j.Logger;

public class DBITAConnection
    implements DBObjectInterface
{
    public static final String DEF_TABLE = "[1800]";

    public static final String COL_CONNECTIONID = "[90001801]";
    public static final String COL_SYSTEMID = "[90001802]";
    public static final String COL_USERID = "[90001803]";
    public static final String COL_LOGINTIME = "[90001804]";
    public static final String COL_ATTRIBUTES = "[90001805]";
    public static final String COL_DELETED = "[90001898]";

    /**
     * Minute precision: any seconds in a loginTime given to setLoginTime are dropped when written,
     * so reading the row back gives the time cut to the minute.
     */
    protected SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmm");

    protected String connectionID = null;
    protected String systemID = null;
    protected String userID = null;
    protected Timestamp loginTime = null;
    protected String attributes = null;
    protected String deleted = null;

    private static Logger log = Logger.getLogger("de.ralvilor.shared.seratio.elements");

    public void setConnectionID(String connectionID)
    {
        this.connectionID = connectionID;
    }

    public String getConnectionID()
    {
        return connectionID;
    }

    public void setSystemID(String systemID)
    {
        this.systemID = systemID;
    }

    public String getSystemID()
    {
        return systemID;
    }

    public void setUserID(String userID)
    {
        this.userID = userID;
    }

    public String getUserID()
    {
        return userID;
    }

    public void setLoginTime(Timestamp loginTime)
    {
        this.loginTime = loginTime;
    }

    public Timestamp getLoginTime()
    {
        return loginTime;
    }

    public void setAttributes(String attributes)
    {
        this.attributes = attributes;
    }

    public String getAttributes()
    {
        return attributes;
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

    /**
     * Null or empty text gives null; unparseable text is logged and also gives null.
     */
    private Timestamp string2Date(String sIn)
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

            return new Timestamp(dTemp.getTime());

        }
        catch (Exception e)
        {
            log.error("Exception occured", e);
            return null;
        }
    }

    /**
     * Positions must follow getAttributeList order, because fields are assigned by index, not by
     * column name.
     */
    public void setAttributeValues(ResultSet rs)
        throws
        SQLException
    {
        int index = 1;

        connectionID = rs.getString(index++);
        systemID = rs.getString(index++);
        userID = rs.getString(index++);
        loginTime = string2Date(rs.getString(index++));
        attributes = rs.getString(index++);
        deleted = rs.getString(index++);
    }

    /**
     * Quotes the value and doubles any embedded single quotes; null becomes the text 'null'.
     */
    private static String quote(Object value)
    {
        return "'" + String.valueOf(value).replace("'", "''") + "'";
    }

    public String getInsertAttributeList()
    {
        StringBuffer sbReturn = new StringBuffer();

        sbReturn.append(quote(connectionID));
        sbReturn.append(", " + quote(systemID));
        sbReturn.append(", " + quote(userID));
        // A null login time is written as a bare SQL null.
        if (loginTime == null)
        {
            sbReturn.append(", null");
        }
        else
        {
            sbReturn.append(", '" + dateFormat.format(loginTime) + "'");
        }
        sbReturn.append(", " + quote(attributes));
        // Unlike the other string columns, a null deleted value is written as a bare SQL null
        // instead of the quoted text 'null'.
        if (deleted == null)
        {
            sbReturn.append(", null");
        }
        else
        {
            sbReturn.append(", " + quote(deleted));
        }
        return sbReturn.toString();
    }

    public static String getAttributeList()
    {
        StringBuffer sbReturn = new StringBuffer();

        sbReturn.append(COL_CONNECTIONID);
        sbReturn.append(", " + COL_SYSTEMID);
        sbReturn.append(", " + COL_USERID);
        sbReturn.append(", " + COL_LOGINTIME);
        sbReturn.append(", " + COL_ATTRIBUTES);
        sbReturn.append(", " + COL_DELETED);
        return sbReturn.toString();
    }

}
