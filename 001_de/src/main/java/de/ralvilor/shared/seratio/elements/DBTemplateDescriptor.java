/*
 * Holds one template-descriptor row as strings. setAttributeValues fills it from a JDBC ResultSet
 * by column position, and getInsertAttributeList turns it back into a comma-separated list of
 * quoted SQL literals, which toString also returns. The attributes text is parsed each time it is
 * assigned through setAttributes or setAttributeValues. parseAttributes clears the visible and
 * multiple flags, splits the text at semicolons and hands each key/value pair to
 * setAttributeField. The flags therefore match the attributes text only when that text is changed
 * through those two methods.
 */
package de.ralvilor.shared.seratio.elements;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.StringTokenizer;

//-------------------------------------------------------------------------

/**
 * Basisklasse fuer alle Elemente, die sich auf Descriptoren beziehen.
 *
 */
public abstract class DBTemplateDescriptor implements DBObjectInterface
{
    /**
     * The nine string fields hold raw column values, and their declaration order matches the
     * column positions read in setAttributeValues and written in getInsertAttributeList.
     */
    protected String    systemID           = null;
    protected String    templateID         = null;
    protected String    templateVersion    = null;
    protected String    sequenceNr         = null;
    protected String    descriptorID       = null;
    protected String    descriptorVersion  = null;
    /**
     * Raw "key=value;key=value" text; isVisible and multiple are derived from it and must be
     * refreshed by parseAttributes whenever it changes.
     */
    protected String    attributes         = null;
    protected String    titel              = null;
    protected String    deleted            = null;

    /** Gibt an, ob der Descriptor fuer den Benutzer sichtbar ist. */
    protected boolean   isVisible          = false;

    /** Gibt an, ob es erlaubt ist mehrere Werte fuer einen Descriptor
     *  zu definieren, z. B. bei Aufzaehlungen
     */
    protected boolean   multiple           = false;
    //-------------------------------------------------------------------------

    protected DBTemplateDescriptor()
    {
    }
    //-------------------------------------------------------------------------

    /**
     * Setzt das zum Attributschluessel gehoerende Feld
     * ("VF" = sichtbar, "MF" = mehrfach).
     *
     * @param key    Der Attributschluessel.
     * @param value  Der Attributwert, "1" steht fuer wahr.
     */
    protected void setAttributeField(String key, String value)
    {
        // Keys compare case-insensitively, but the value must be exactly "1": "vf=1" sets
        // isVisible to true, while "VF=true" or "VF= 1" sets it to false. Keys other than VF and
        // MF change nothing here.
        if  (key.equalsIgnoreCase("VF"))
        {
            isVisible = value.equals("1");
        }
        else if (key.equalsIgnoreCase("MF"))
        {
            multiple = value.equals("1");
        }
    }
    //-------------------------------------------------------------------------

    /**
     * Setzt alle aus den Attributen abgeleiteten Felder zurueck.
     */
    protected void clearAttributeFields()
    {
        isVisible = false;
        multiple = false;
    }
    //-------------------------------------------------------------------------

    public boolean getMultiple()
    {
        return multiple;
    }
    //-------------------------------------------------------------------------

    public void setSystemID(String systemID)
    {
        this.systemID = systemID;
    }
    //-------------------------------------------------------------------------

    public String getSystemID()
    {
        return systemID;
    }
    //-------------------------------------------------------------------------

    public void setTemplateID(String templateID)
    {
        this.templateID = templateID;
    }
    //-------------------------------------------------------------------------

    public String getTemplateID()
    {
        return templateID;
    }
    //-------------------------------------------------------------------------

    public void setTemplateVersion(String templateVersion)
    {
        this.templateVersion = templateVersion;
    }
    //-------------------------------------------------------------------------

    public String getTemplateVersion()
    {
        return templateVersion;
    }
    //-------------------------------------------------------------------------

    public void setSequenceNr(String sequenceNr)
    {
        this.sequenceNr = sequenceNr;
    }
    //-------------------------------------------------------------------------

    public String getSequenceNr()
    {
        return sequenceNr;
    }
    //-------------------------------------------------------------------------

    public void setDescriptorID(String descriptorID)
    {
        this.descriptorID = descriptorID;
    }
    //-------------------------------------------------------------------------

    public String getDescriptorID()
    {
        return descriptorID;
    }
    //-------------------------------------------------------------------------

    public void setDescriptorVersion(String descriptorVersion)
    {
        this.descriptorVersion = descriptorVersion;
    }
    //-------------------------------------------------------------------------

    public String getDescriptorVersion()
    {
        return descriptorVersion;
    }
    //-------------------------------------------------------------------------

    public void setAttributes(String attributes)
    {
        this.attributes = attributes;
        // Parsing here keeps the derived flags in step with the new text; assigning the field
        // alone would leave isVisible and multiple holding values from the previous text.
        parseAttributes();
    }
    //-------------------------------------------------------------------------

    public String getAttributes()
    {
        return attributes;
    }
    //-------------------------------------------------------------------------

    public boolean isVisible()
    {
        return isVisible;
    }
    //-------------------------------------------------------------------------

    public void setTitel(String titel)
    {
        this.titel = titel;
    }
    //-------------------------------------------------------------------------

    public String getTitel()
    {
        return titel;
    }
    //-------------------------------------------------------------------------

    public void setDeleted(String deleted)
    {
        this.deleted = deleted;
    }
    //-------------------------------------------------------------------------

    public String getDeleted()
    {
        return deleted;
    }
    //-------------------------------------------------------------------------

    /*
     * Parst die Attribute im Format "key=value;key=value".
     */
    private void parseAttributes()
    {
        // Resetting first means a flag absent from the new text falls back to false instead of
        // keeping the value from a previous row.
        clearAttributeFields();

        // A null attribute string leaves both flags false.
        if (attributes == null)
        {
            return;
        }

        // Consecutive semicolons produce no empty tokens, and a token without '=' is skipped.
        // Example: "VF=1;;MF=0;X" gives the tokens "VF=1", "MF=0" and "X", so isVisible becomes
        // true, multiple becomes false and X is ignored.
        StringTokenizer tk = new StringTokenizer(attributes, ";");
        int idx;
        String token;
        String key;
        String value;

        while (tk.hasMoreTokens())
        {
            token = tk.nextToken();
            // Only the first '=' splits the token, so "MF=1=2" yields key "MF" and value "1=2",
            // which counts as false.
            idx = token.indexOf("=");

            if (idx != -1)
            {
                key = token.substring(0, idx);
                value = token.substring(idx + 1);
                setAttributeField(key, value);
            }
        }
    }

    public String toString()
    {
        // The SQL value list doubles as the text form, so logging an object prints its quoted
        // column values.
        return getInsertAttributeList();
    }
    //-------------------------------------------------------------------------

    public void setAttributeValues(ResultSet rs) throws SQLException
    {
        // Columns are read strictly by position 1 to 9, so the query's select list must name them
        // in this order.
        int index = 1;

        systemID        = rs.getString(index++);
        templateID      = rs.getString(index++);
        templateVersion = rs.getString(index++);
        sequenceNr      = rs.getString(index++);
        descriptorID    = rs.getString(index++);
        descriptorVersion = rs.getString(index++);
        attributes      = rs.getString(index++);
        // Parsing right after the attributes column sets the flags from this row before the
        // remaining two columns are read.
        parseAttributes();
        titel           = rs.getString(index++);
        deleted         = rs.getString(index++);
    }
    //-------------------------------------------------------------------------

    public String getInsertAttributeList()
    {
        // Produces the nine values in the same order setAttributeValues reads them, e.g. 'S1',
        // 'T1', '2', and so on, for use as the value list of an SQL insert.
        StringBuffer sb = new StringBuffer();

        sb.append(quote(systemID));
        sb.append(", " + quote(templateID));
        sb.append(", " + quote(templateVersion));
        sb.append(", " + quote(sequenceNr));
        sb.append(", " + quote(descriptorID));
        sb.append(", " + quote(descriptorVersion));
        sb.append(", " + quote(attributes));
        sb.append(", " + quote(titel));
        sb.append(", " + quote(deleted));

        return sb.toString();
    }
    //-------------------------------------------------------------------------

    private static String quote(String value)
    {
        // Single quotes are doubled so the value stays inside the SQL literal: it's becomes
        // 'it''s'.
        return "'" + String.valueOf(value).replaceAll("'", "''") + "'";
    }
    //-------------------------------------------------------------------------
}
