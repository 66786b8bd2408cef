package de.ralvilor.shared.seratio.elements;

import com.sytavia.blueline.IGroup;
import com.sytavia.blueline.security.IAccessIdentifier;
import com.sytavia.blueline.security.IAccessIdentifierSource;

import de.ralvilor.bluelineimpl.Everyone;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Klasse für eine Organisationseinheit innerhalb des
 * SeraTio Systems.
 */
public class DBUnit
    implements DBObjectInterface, Serializable, IAccessIdentifierSource
{
    /**
     * Definiert den Tabellennamen.
     */
    public static final String DEF_TABLE = "[1200]";

    /**
     * Definiert den Spaltennamen für die ID
     */
    public static final String COL_UNITID = "[90001201]";

    /**
     * Definiert den Spaltennamen für die SystemID
     */
    public static final String COL_SYSTEMID = "[90001202]";

    /**
     * Definiert den Spaltennamen für den Namen
     */
    public static final String COL_NAME = "[90001203]";

    /**
     * Definiert den Spaltennamen für die Beschreibung
     */
    public static final String COL_DESCRIPTION = "[90001204]";

    /**
     * Definiert den Spaltennamen für DeleteBezeichnung
     */
    public static final String COL_DELETED = "[90001205]";

    /**
     * Access Identifier Parent für Zugriffsprüfungen
     */
    private IAccessIdentifierSource everyone;

    //~ Instance fields ********************************************************

    /**
     * Die ID der Organisationseinheit.
     */
    private String unitID = null;

    /**
     * Die ID des externen Systems.
     */
    private String systemID = null;

    /**
     * Der Name der Organisationseinheit.
     */
    private String name = null;

    /**
     * Die Beschreibung der Organisationseinheit.
     */
    private String description = null;

    /**
     * Kennzeichnet die Organisationseinheit als geloescht.
     */
    private boolean deleted = false;

    /**
     * Übergeordnete Organisationseinheit
     */
    private DBUnit parent = null;

    /**
     * Eigener Zugriffsbegrenzer für diese Organisationseinheit.
     */
    private IAccessIdentifier accIdent = null;

    /**
     * Die SER-Gruppen
     */
    private IGroup[] groups;

    //~ Methods ****************************************************************

    /**
     * Rückgabe des eigenen Access-Identifiers für die Zugriffsberechtigung.
     *
     * @return   Den definierten Access-Identifier für die Organisationseinheit.
     */
    public IAccessIdentifier getAccessIdentifier()
    {
        // Returns null until setAccessIdentifier has been called.
        return this.accIdent;
    }

    /**
     * Legt den Access-Identifier für die Organisationseinheit fest.
     *
     * @param   accIdent  Der Access-Identifier für die Organisationseinheit.
     */
    public void setAccessIdentifier(IAccessIdentifier accIdent)
    {
        this.accIdent = accIdent;
    }

    /**
     * Access Identifier für die Zugriffsprüfung
     * @return   Die übergeordneten Access-Identifier-Quellen.
     */
    public IAccessIdentifierSource[] getAccessIdentifierParents()
    {
        // A new one-element array is built on each call, holding the Everyone source created by
        // setSystemID. Before setSystemID is called it holds null.
        IAccessIdentifierSource[] parents = new IAccessIdentifierSource[1];
        parents[0] = this.everyone;

        return parents;
    }

    /**
     * Legt die ID der Organisationseinheit fest.
     *
     * @param   unitID  Die ID der Organisationseinheit.
     */
    public void setUnitID(String unitID)
    {
        this.unitID = unitID;
    }

    /**
     * Rückgabe der ID der Organisationseinheit.
     *
     * @return   Die ID der Organisationseinheit.
     */
    public String getUnitID()
    {
        return this.unitID;
    }

    /**
     * Legt den Identifikator des externen Systems fest.
     *
     * @param   systemID  Der Identifikator des externen Systems.
     */
    public void setSystemID(String systemID)
    {
        this.systemID = systemID;
        // The Everyone parent is rebuilt whenever the system ID changes, so access checks follow
        // the current system.
        this.everyone = new Everyone(systemID);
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

    public void setName(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    /**
     * Rückgabe der logischen Beschreibung der Organisationseinheit.
     *
     * @return   Die logische Beschreibung der Organisationseinheit.
     */
    public String getDescription()
    {
        return this.description;
    }

    /**
     * Legt die logische Beschreibung der Organisationseinheit fest.
     *
     * @param   description  Die logische Beschreibung der Organisationseinheit.
     */
    public void setDescription(String description)
    {
        this.description = description;
    }

    /**
     * Legt die "Ist-gelöscht"-Eigenschaft der Organisationseinheit fest.
     *
     * @param   deleted  Das Flag für die "Ist-gelöscht"-Eigenschaft.
     */
    public void setDeleted(boolean deleted)
    {
        this.deleted = deleted;
    }

    /**
     * Rückgabe der "Ist-gelöscht"-Eigenschaft der Organisationseinheit.
     *
     * @return   Die "Ist-gelöscht"-Eigenschaft der Organisationseinheit.
     */
    public boolean isDeleted()
    {
        return this.deleted;
    }

    /**
     * Rückgabe einer möglichen übergeordneten Unit
     *
     * @return   Die übergeordnete Unit oder null.
     */
    protected DBUnit getParent()
    {
        return this.parent;
    }

    /**
     * Setzt eine Unit als Parent
     *
     * @param parent  Die übergeordnete Unit.
     */
    public void setParent(DBUnit parent)
    {
        this.parent = parent;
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

    ///////////////////////////////////////////////////////////////////////

    public void setAttributeValues(ResultSet rs) throws SQLException
    {
        // Positional read whose order must match getAttributeList: ID, system ID, name,
        // description, deleted marker.
        int index = 1;

        this.unitID = rs.getString(index++);
        // Goes through setSystemID rather than the field so the Everyone parent is also created
        // for loaded units.
        this.setSystemID(rs.getString(index++));
        this.name = rs.getString(index++);
        this.description = rs.getString(index++);

        String _deleted = rs.getString(index++);
        // Only the marker "DELETED:" in any case means deleted; null, empty or any other text
        // reads as false.
        this.deleted =
            "DELETED:".equalsIgnoreCase(_deleted);
    }

    ///////////////////////////////////////////////////////////////////////

    public String getInsertAttributeList()
    {
        StringBuffer sb = new StringBuffer();

        sb.append(quote(this.unitID));
        sb.append(", " + quote(this.systemID));
        sb.append(", " + quote(this.name));
        sb.append(", " + quote(this.description));
        // Writes the same marker setAttributeValues recognizes, or an empty string, so the flag
        // survives a write and re-read.
        sb.append(
            ", '" + (this.deleted ? "DELETED:"
                                  : "") +
            "'");

        return sb.toString();
    }

    private static String quote(String value)
    {
        // Doubles single quotes for SQL. A null field is written as the text 'null'.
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
        // This column order fixes the index order used in setAttributeValues, so both must change
        // together.
        StringBuffer sb = new StringBuffer();

        sb.append(COL_UNITID);
        sb.append(", " + COL_SYSTEMID);
        sb.append(", " + COL_NAME);
        sb.append(", " + COL_DESCRIPTION);
        sb.append(", " + COL_DELETED);

        return sb.toString();
    }
}
