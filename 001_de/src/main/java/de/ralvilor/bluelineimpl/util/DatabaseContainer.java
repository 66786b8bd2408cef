/*
 * Loads database records and their retention rules over a Seratio connection into a cache keyed by
 * system ID and database ID, and serves lookups from it. init reads every retention rule into a
 * map by database ID first, then reads every database row and copies the matching rule's active
 * flag and rules onto it, so the rule query must finish before the database query. reload repeats
 * both queries for one database ID and returns the record without adding it to the cache. Rule
 * read failures are only logged, while an SQLException while reading databases is rethrown as
 * BlueLineException.
 */
package de.ralvilor.bluelineimpl.util;

import com.sytavia.blueline.BlueLineException;
import com.sytavia.blueline.IServerInfo;
import com.sytavia.blueline.ISystem;

import de.ralvilor.shared.seratio.ISeratioConnection;
import de.ralvilor.shared.seratio.SeratioException;
import de.ralvilor.shared.seratio.elements.DBDatabase;
import de.ralvilor.shared.seratio.elements.RetentionRuleWrapper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

import org.apache.log4j.Logger;

public class DatabaseContainer extends ReloadCacheContainer {
    /**
     * Server key taken from the connection and handed to every DBDatabase built here.
     */
    private String serverKey;
    /**
     * Retention rules by database ID; filled by init and by reload, and read while building
     * database records.
     */
    private HashMap retentionRuleWrappers = new HashMap();

    private static Logger log = Logger.getLogger(DatabaseContainer.class);

    public DatabaseContainer(ISeratioConnection seratioCon) {
        super(seratioCon);
        serverKey = seratioCon.getServerKey();
    }

    /**
     * Chooses which warning init logs when rules can't be read. Missing server info counts as
     * support; otherwise the version must be at least 4.42, so 3.99 and 4.41 give false while 4.42
     * and 5.0 give true.
     */
    private boolean isServerSupportsRetentionManagement(IServerInfo serverInfo) {
        if (serverInfo == null) {
            return true;
        }
        if (serverInfo.getMajorNumber() < 4) {
            return false;
        } else if (serverInfo.getMajorNumber() == 4) {
            if (serverInfo.getMinorNumber() < 42) {
                return false;
            }
        }
        return true;
    }

    public void init(IServerInfo serverInfo) throws BlueLineException {

        try {
            String cmd = "SELECT " + RetentionRuleWrapper.getAttributeList() + " FROM " + "RETENTIONRULES";
            ResultSet rs = seratioCon.executeQuery(cmd);
            try {

            while (rs.next()) {
                RetentionRuleWrapper rrw = new RetentionRuleWrapper();

                rrw.setAttributeValues(rs);
                retentionRuleWrappers.put(rrw.getDbid(), rrw);
            }
            } finally {
                rs.close();
            }
        } catch (SQLException e) {
            // A failed rule query doesn't stop init: databases are still loaded, just without
            // retention settings.
            if (isServerSupportsRetentionManagement(serverInfo)) {
                log.warn("Error reading retention rules.", e);
            } else {
                log.warn("Server does not support retention management");
            }
        } catch (SeratioException e) {
            if (isServerSupportsRetentionManagement(serverInfo)) {
                log.warn("Error reading retention rules.", e);
            } else {
                log.warn("Server does not support retention management");
            }
        }

        try {
            String sqlCmd = "SELECT " + DBDatabase.getAttributeList() + " FROM " + "[3100]";
            ResultSet rs = seratioCon.executeQuery(sqlCmd);
            try {
            while (rs.next()) {
                DBDatabase dbDatabase = new DBDatabase(serverKey);
                dbDatabase.setAttributeValues(rs);
                // Rules are looked up by database ID alone, so one rule applies to every database
                // row with that ID whatever its system.
                RetentionRuleWrapper rrw = (RetentionRuleWrapper) retentionRuleWrappers.get(dbDatabase.getDatabaseID());

                if (rrw != null) {
                    dbDatabase.setRetentionManagementActive(rrw.isActive());
                    dbDatabase.setRetentionManagementRules(rrw.getRetentionRules());
                }
                // Key is systemID_dbID, as built by createKey; a later row with the same pair
                // replaces the earlier one.
                addData(createKey(dbDatabase.getSystemID(), dbDatabase.getDatabaseID()), dbDatabase);
            }
            } finally {
                rs.close();
            }
        } catch (SQLException e) {
            throw new BlueLineException(e);
        }
    }

    /**
     * Takes an already combined cache key, such as those enumerated by getKeys, not a bare
     * database ID.
     */
    public DBDatabase get4key(String id) throws BlueLineException {
        return (DBDatabase) super.getData(id);
    }

    public DBDatabase get(String systemID, String dbID) throws BlueLineException {
        return (DBDatabase) super.getData(createKey(systemID, dbID));
    }

    /**
     * Scans every cached entry and keeps those whose system ID equals the given system's ID, so
     * system must not be null. Array order follows the hash table's enumeration and isn't defined.
     */
    public DBDatabase[] getAll(ISystem system) throws BlueLineException {
        Vector v = new Vector();
        Enumeration enumeration = getKeys();
        while (enumeration.hasMoreElements()) {
            String id = (String) enumeration.nextElement();
            DBDatabase db = get4key(id);
            if (db != null) {
                if (system.getId().equals(db.getSystemID())) {
                    v.addElement(db);
                }
            }
        }
        DBDatabase[] dbs = new DBDatabase[v.size()];
        v.copyInto(dbs);
        return dbs;
    }

    /**
     * Returns null when nothing is cached under this system and database ID pair.
     */
    public String getDatabaseName(String systemID, String id) throws BlueLineException {
        DBDatabase db = get(systemID, id);
        if (db != null) {
            return db.getDatabaseName();
        }
        return null;
    }

    /**
     * For example system S1 and database 7 give S1_7, the same format init uses when adding
     * entries.
     */
    private String createKey(String systemID, String dbID) {
        return systemID + "_" + dbID;
    }

    // Doubles single quotes so the value can be embedded in an SQL string literal.
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Queries the rule and database rows for the single database ID id and returns a new record,
     * or null if no database row matches; only the first row of each query is used. A rule found
     * is stored in retentionRuleWrappers, but the returned record isn't added to the cache here,
     * and a rule read error only leaves it without retention settings.
     */
    protected DBDatabase reload(String id) throws BlueLineException {
        RetentionRuleWrapper rrw = null;

        try {
            String cmd = "SELECT " + RetentionRuleWrapper.getAttributeList() + " FROM " + "RETENTIONRULES" + " WHERE " + "RETENTIONRULES_DBID" + "='" + escapeSql(id) + "'";
            ResultSet rs = seratioCon.executeQuery(cmd);
            try {

            if (rs.next()) {
                rrw = new RetentionRuleWrapper();

                rrw.setAttributeValues(rs);
                retentionRuleWrappers.put(rrw.getDbid(), rrw);
            }
            } finally {
                rs.close();
            }
        } catch (SQLException e) {
            log.error("Error reading retention rule.", e);
        } catch (SeratioException e) {
            log.error("Error reading retention rules.", e);
        }

        try {
            String sqlCmd = "SELECT " + DBDatabase.getAttributeList() + " FROM " + "[3100]" + " WHERE " + "[90003101]" + "='" + escapeSql(id) + "'";
            ResultSet rs = seratioCon.executeQuery(sqlCmd);
            DBDatabase dbDatabase = null;
            try {

            if (rs.next()) {
                dbDatabase = new DBDatabase(serverKey);
                dbDatabase.setAttributeValues(rs);
                if (rrw != null) {
                    dbDatabase.setRetentionManagementActive(rrw.isActive());
                    dbDatabase.setRetentionManagementRules(rrw.getRetentionRules());
                }
            }
            } finally {
                rs.close();
            }
            return dbDatabase;
        } catch (SQLException e) {
            throw new BlueLineException(e);
        }
    }
}
