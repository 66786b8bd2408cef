/*
 * Maps one row of the descriptor table to a Java object and back. setAttributeValues fills the
 * fields from a ResultSet by column position, and getAttributeList and getInsertAttributeList
 * build the matching column list and value list for an INSERT. All three must keep the same
 * seventeen-column order, because nothing matches columns by name. getFormat and getLength consult
 * the server configuration picked by the constructor's key, so they can report values that differ
 * from those stored. One yyyyMMddHHmmss formatter parses dates coming from the database and
 * formats them going back.
 */
package de.ralvilor.shared.seratio.elements;

import de.ralvilor.bluelineimpl.config.BLConfig;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;

import org.apache.log4j.Logger;

public class DBDescriptor
    implements DBObjectInterface
{
    /**
     * Table and column names are bracketed codes that getAttributeList appends verbatim into SQL
     * text, one per field in read order.
     */
    public static final String DEF_TABLE = "[0200]";

    public static final String COL_DESCRIPTORID = "[90000201]";
    public static final String COL_SYSTEMID = "[90000202]";
    public static final String COL_USERID = "[90000203]";
    public static final String COL_ROLEID = "[90000204]";
    public static final String COL_UNITID = "[90000205]";
    public static final String COL_DATASPACEID = "[90000206]";
    public static final String COL_VERSION = "[90000207]";
    public static final String COL_VALIDFLAG = "[90000208]";
    public static final String COL_CREATEDATE = "[90000209]";
    public static final String COL_DELETEDATE = "[90000210]";
    public static final String COL_FORMAT = "[90000212]";
    public static final String COL_LENGTH = "[90000213]";
    public static final String COL_INDEXKEY = "[90000215]";
    public static final String COL_LISTOFTERMS = "[90000216]";
    public static final String COL_NAME = "[90000218]";
    public static final String COL_SCRIPTID = "[90000219]";
    public static final String COL_DELETED = "[90000298]";


    /**
     * Equals the length that getLength reports for a 90-byte descriptor when the length fix is on.
     */
    public static final int MAX_LEN_DESC = 250;

    private static Logger log = Logger.getLogger("de.ralvilor.shared.seratio.elements");

    /**
     * Per-instance formatter shared by string2Date and getInsertAttributeList, so dates are
     * written back in the same fourteen-digit form they are parsed from.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

    private String descriptorID = null;
    private String systemID = null;
    private String userID = null;
    private String roleID = null;
    private String unitID = null;
    private String dataSpaceID = null;
    private String version = null;
    /**
     * Starts true, but setAttributeValues overwrites it with false unless the valid column reads
     * Y.
     */
    private boolean isValid = true;
    private Timestamp createDate = null;
    private Timestamp deleteDate = null;
    private String format = null;
    private int length = 0;
    private String indexType = null;
    private boolean useListOfTerms = false;
    private String name = null;
    private String scriptID = null;
    private String deleted = null;

    private static final String DATE_FORMAT = "yyyyMMddHHmmss";

    /**
     * Key passed to BLConfig.getSeratio on every getFormat and getLength call; the configuration
     * is looked up each time, not cached.
     */
    private String serverKey = null;

    /**
     * Constructor for a descriptor
     * 
     * @param serverKeyIn the serverkey
     */
    public DBDescriptor(String serverKeyIn)
    {
        serverKey = serverKeyIn;
    }

    public void setDescriptorID(String descriptorID)
    {
        this.descriptorID = descriptorID;
    }

    public String getDescriptorID()
    {
        return this.descriptorID;
    }

    public void setSystemID(String systemID)
    {
        this.systemID = systemID;
    }

    public String getSystemID()
    {
        return this.systemID;
    }

    public void setUserID(String userID)
    {
        this.userID = userID;
    }

    public String getUserID()
    {
        return this.userID;
    }

    public void setRoleID(String roleID)
    {
        this.roleID = roleID;
    }

    public String getRoleID()
    {
        return this.roleID;
    }

    public void setUnitID(String unitID)
    {
        this.unitID = unitID;
    }

    public String getUnitID()
    {
        return this.unitID;
    }

    public void setDatabaseID(String dataSpaceID)
    {
        this.dataSpaceID = dataSpaceID;
    }

    public String getDatabaseID()
    {
        return this.dataSpaceID;
    }

    public void setVersion(String version)
    {
        this.version = version;
    }

    public String getVersion()
    {
        return this.version;
    }

    public void setValid(boolean isValid)
    {
        this.isValid = isValid;
    }

    public boolean isValid()
    {
        return this.isValid;
    }

    public void setCreateDate(Timestamp createDate)
    {
        this.createDate = createDate;
    }

    public Timestamp getCreateDate()
    {
        return this.createDate;
    }

    public void setDeleteDate(Timestamp deleteDate)
    {
        this.deleteDate = deleteDate;
    }

    public Timestamp getDeleteDate()
    {
        return deleteDate;
    }

    public void setFormat(String format)
    {
        this.format = format;
    }

    /**
     * Returns the widened format in exactly the case in which getLength returns 250, so the two
     * getters agree. Both test the raw length and format fields, not each other's result.
     */
    public String getFormat()
    {
        if(BLConfig.getSeratio(serverKey).isMaxDescLenFix())
        {
            if(length == 90 && format.equals("*90*@"))
            {
                return "*250*@"; // with the length fix, 90 byte descriptors are widened to 250 bytes
            }
        }
        return this.format;
    }

    public void setLength(int length)
    {
        this.length = length;
    }

    public int getLength()
    {

        // Example: with the fix on, a stored length of 90 and format *90*@ give 250; a length of
        // 90 with any other format, or the fix off, returns 90 unchanged.
        if(BLConfig.getSeratio(serverKey).isMaxDescLenFix())
        {
            if(length == 90 && format.equals("*90*@"))
            {
                return 250; // with the length fix, 90 byte descriptors are widened to 250 bytes
            }
        }
        return this.length;
    }

    public void setIndexType(String indexType)
    {
        this.indexType = indexType;
    }

    public String getIndexType()
    {
        return this.indexType;
    }

    public void setUseListOfTerms(boolean useListOfTerms)
    {
        this.useListOfTerms = useListOfTerms;
    }

    public boolean useListOfTerms()
    {
        return useListOfTerms;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return this.name;
    }

    public void setScriptID(String scriptID)
    {
        this.scriptID = scriptID;
    }

    public String getScriptID()
    {
        return this.scriptID;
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

    public String getPrefix()
    {
        if(getIndexType().equalsIgnoreCase("Y"))
        {
            return "K";
        }
        if(getIndexType().equalsIgnoreCase("I"))
        {
            return "I";
        }
        if(getIndexType().equalsIgnoreCase("J"))
        {
            return "J";
        }
        return "A";
    }

    /**
     * Compares without regard to case; a null column value counts as false rather than failing.
     */
    private boolean string2boolean(String sIn, String sCompare)
    {
        if(sIn != null)
        {
            return sIn.equalsIgnoreCase(sCompare);
        }
        return false;
    }

    /**
     * Returns null for a null or empty string, and also when parsing fails after logging the
     * exception, so an unreadable date column quietly becomes a missing date.
     */
    private Timestamp string2Date(String sIn)
    {
        try
        {
            if((sIn == null) || (sIn.length() <= 0))
            {
                return null;
            }

            java.util.Date dTemp = null;
            dTemp = dateFormat.parse(sIn);
            if(dTemp == null)
            {
                return null;
            }

            return new Timestamp(dTemp.getTime());

        }
        catch(Exception e)
        {
            log.error("Exception occured", e);
            return null;
        }
    }

    /**
     * Reads seventeen columns by position starting at 1, so the query must select them in
     * getAttributeList order; a shifted column would fill the wrong fields without any error.
     */
    public void setAttributeValues(ResultSet rs)
        throws SQLException
    {
        int index = 1;

        descriptorID = rs.getString(index++);
        systemID = rs.getString(index++);
        userID = rs.getString(index++);
        roleID = rs.getString(index++);
        unitID = rs.getString(index++);
        dataSpaceID = rs.getString(index++);
        version = rs.getString(index++);
        // Flags are stored as text; only Y, in either case, yields true.
        isValid = string2boolean(rs.getString(index++), "Y");
        createDate = string2Date(rs.getString(index++));
        deleteDate = string2Date(rs.getString(index++));
        format = rs.getString(index++);
        // getInt returns 0 when the length column is SQL NULL.
        length = rs.getInt(index++);
        indexType = rs.getString(index++);
        useListOfTerms = string2boolean(rs.getString(index++), "Y");
        name = rs.getString(index++);
        scriptID = rs.getString(index++);
        deleted = rs.getString(index++);
    }

    /**
     * Wraps the value in single quotes and doubles any embedded ones, so it's becomes 'it''s'; a
     * null value becomes the quoted text 'null', not SQL NULL.
     */
    private static String quote(Object value)
    {
        return "'" + String.valueOf(value).replace("'", "''") + "'";
    }

    /**
     * Builds the seventeen values in getAttributeList order for the VALUES part of an insert, and
     * toString returns the same text. It uses the raw fields, so the widening done in getFormat
     * and getLength is not applied here.
     */
    public String getInsertAttributeList()
    {
        StringBuffer sbReturn = new StringBuffer();

        sbReturn.append(quote(descriptorID));
        sbReturn.append(", " + quote(systemID));
        sbReturn.append(", " + quote(userID));
        sbReturn.append(", " + quote(roleID));
        sbReturn.append(", " + quote(unitID));
        sbReturn.append(", " + quote(dataSpaceID));
        sbReturn.append(", " + quote(version));
        // Booleans are written back as Y or N, the form that setAttributeValues reads.
        sbReturn.append(", '" + (isValid ? "Y" : "N") + "'");
        // A missing date becomes a bare SQL null, unlike null strings, which quote turns into
        // 'null'.
        if(createDate == null)
        {
            sbReturn.append(", null");
        }
        else
        {
            sbReturn.append(", '" + dateFormat.format(createDate) + "'");
        }
        if(deleteDate == null)
        {
            sbReturn.append(", null");
        }
        else
        {
            sbReturn.append(", '" + dateFormat.format(deleteDate) + "'");
        }
        sbReturn.append(", " + quote(format));
        // The number is written as a quoted literal, for example '90'.
        sbReturn.append(", '" + length + "'");
        sbReturn.append(", " + quote(indexType));
        sbReturn.append(", '" + (useListOfTerms ? "Y" : "N") + "'");
        sbReturn.append(", " + quote(name));
        sbReturn.append(", " + quote(scriptID));
        sbReturn.append(", " + quote(deleted));
        return sbReturn.toString();
    }

    /**
     * Static, so a column list for SELECT or INSERT can be built without an instance.
     */
    public static String getAttributeList()
    {
        StringBuffer sbReturn = new StringBuffer();

        sbReturn.append(COL_DESCRIPTORID);
        sbReturn.append(", " + COL_SYSTEMID);
        sbReturn.append(", " + COL_USERID);
        sbReturn.append(", " + COL_ROLEID);
        sbReturn.append(", " + COL_UNITID);
        sbReturn.append(", " + COL_DATASPACEID);
        sbReturn.append(", " + COL_VERSION);
        sbReturn.append(", " + COL_VALIDFLAG);
        sbReturn.append(", " + COL_CREATEDATE);
        sbReturn.append(", " + COL_DELETEDATE);
        sbReturn.append(", " + COL_FORMAT);
        sbReturn.append(", " + COL_LENGTH);
        sbReturn.append(", " + COL_INDEXKEY);
        sbReturn.append(", " + COL_LISTOFTERMS);
        sbReturn.append(", " + COL_NAME);
        sbReturn.append(", " + COL_SCRIPTID);
        sbReturn.append(", " + COL_DELETED);
        return sbReturn.toString();
    }

}
