package de.ralvilor.shared.seratio.elements;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Klasse für die Zuordnung eines Benutzers zu einer Rolle innerhalb des
 * SeraTio Systems.
 *
 */
public class DBUserRoleGroup implements DBObjectInterface, Serializable
{
    /**
     * Definiert den Tabellennamen.
     */
    public static final String DEF_TABLE = "[1300]";

    /**
     * Definiert den Spaltennamen für die ID
     */
    public static final String COL_ID = "[90001301]";

    /**
     * Definiert den Spaltennamen für die SystemID
     */
    public static final String COL_SYSTEMID = "[90001302]";

    /**
     * Definiert den Spaltennamen für die Benutzer-ID
     */
    public static final String COL_USERID = "[90001303]";

    /**
     * Definiert den Spaltennamen für die Rollen-ID
     */
    public static final String COL_ROLEID = "[90001304]";

    /**
     * Definiert den Spaltennamen für DeleteBezeichnung
     */
    public static final String COL_DELETED = "[90001308]";


    //~ Instance fields ********************************************************

    /**
     * Die ID der Zuordnung.
     */
    private String urgID = null;

    /**
     * Die ID des externen Systems.
     */
    private String systemID = null;

    /**
     * Die ID des Benutzers.
     */
    private String userID = null;

    /**
     * Die ID der Rolle.
     */
    private String roleID = null;

    /**
     * Die Loeschkennzeichnung der Zuordnung.
     */
    private String deleted = null;

    /**
     * Legt die ID der Zuordnung fest.
     *
     * @param   urgID  Die ID der Zuordnung.
     */
    public void setURGID(String urgID)
    {
        this.urgID = urgID;
    }

    /**
     * Rückgabe der ID der Zuordnung.
     *
     * @return   Die ID der Zuordnung.
     */
    public String getURGID()
    {
        return this.urgID;
    }

    /**
     * Legt den Identifikator des externen Systems fest.
     *
     * @param   systemID  Der Identifikator des externen Systems.
     */
    public void setSystemID(String systemID)
    {
        this.systemID = systemID;
    }

    /**
     * Rückgabe des Identifikators des externen Systems.
     *
     * @return   Der Identifikator des externen Systems.
     */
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
        return userID;
    }

    /**
     * Legt die ID der Rolle fest.
     *
     * @param   roleID  Die ID der Rolle.
     */
    public void setRoleID(String roleID)
    {
        this.roleID = roleID;
    }

    /**
     * Rückgabe der ID der Rolle.
     *
     * @return   Die ID der Rolle.
     */
    public String getRoleID()
    {
        return this.roleID;
    }

    /**
     * Legt die Loeschkennzeichnung der Zuordnung fest.
     *
     * @param   deleted  Die Loeschkennzeichnung.
     */
    public void setDeleted(String deleted)
    {
        this.deleted = deleted;
    }

    /**
     * Rückgabe der Loeschkennzeichnung der Zuordnung.
     *
     * @return   Die Loeschkennzeichnung.
     */
    public String getDeleted()
    {
        return this.deleted;
    }

    /**
     * Rückgabe der "Ist-gelöscht"-Eigenschaft der Zuordnung.
     *
     * @return   true, wenn die Loeschkennzeichnung "deleted" enthält.
     */
    public boolean isDeleted()
    {
        // A null marker means not deleted.
        boolean ret = false;

        if (this.deleted != null)
        {
            // Matches "deleted" anywhere in the marker, ignoring case, so "DELETED:" and "Deleted"
            // both count. Unlike DBUnit, the marker is kept as raw text and written back
            // unchanged.
            ret = this.deleted.toLowerCase().indexOf("deleted") != -1;
        }

        return ret;
    }

    /**
     * gibt den String-Anteil der Objekt-Klasse
     * für das Schreiben in die DB zurück.
     *
     * @return  Der DB-orientierte String der Objekt-Klasse.
     */
    public String toString()
    {
        return this.getInsertAttributeList();
    }
    //-------------------------------------------------------------------------

    ///////////////////////////////////////////////////////////////////////

    public void setAttributeValues(ResultSet rs) throws SQLException
    {
        // Positional read whose order must match getAttributeList: ID, system ID, user ID, role
        // ID, deletion marker.
        int index = 1;

        this.urgID = rs.getString(index++);
        this.systemID = rs.getString(index++);
        this.userID = rs.getString(index++);
        this.roleID = rs.getString(index++);
        this.deleted = rs.getString(index++);
    }

    ///////////////////////////////////////////////////////////////////////

    public String getInsertAttributeList()
    {
        // Writes fields in the order they are read. A null marker is written as the text 'null',
        // which isDeleted does not treat as deleted.
        StringBuffer sb = new StringBuffer();

        sb.append(quote(this.urgID));
        sb.append(", " + quote(this.systemID));
        sb.append(", " + quote(this.userID));
        sb.append(", " + quote(this.roleID));
        sb.append(", " + quote(this.deleted));

        return sb.toString();
    }

    private static String quote(String value)
    {
        // Single quotes are doubled, e.g. "it's" becomes 'it''s'.
        return "'" + String.valueOf(value).replaceAll("'", "''") + "'";
    }

    /**
     * Rückgabe der Attributliste für die Erzeugung eines SQL-Statements
     * für das Lesen der Daten aus der DB.
     *
     * @return  Die definierte Attributliste für die SQL-Statement-Generierung.
     */
    public static String getAttributeList()
    {
        // This column order fixes the index order in setAttributeValues, so both must change
        // together.
        StringBuffer sb = new StringBuffer();

        sb.append(COL_ID);
        sb.append(", " + COL_SYSTEMID);
        sb.append(", " + COL_USERID);
        sb.append(", " + COL_ROLEID);
        sb.append(", " + COL_DELETED);

        return sb.toString();
    }
}
