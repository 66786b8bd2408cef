/*
 * Keeps an in-memory cache of users read from the SERATIO tables [1000] and [1500] and writes user
 * changes back with SQL built as strings. Loading first reads all password-info rows into a map
 * keyed by system and user id. It then builds a User for each valid row, attaches its system and
 * password info, and files it under two container slots: slot 0 by the user's own key, and slot 1
 * in one EntryList per key(1), which the per-system lookups query by system ID. storeUser checks
 * the user, inserts or updates the row, then updates the cache, identifier and group-relation
 * names, and password info. delete marks a user invalid through storeUser before taking it out of
 * both slots.
 */
package de.ralvilor.bluelineimpl.evita.orga.impl;

import com.sytavia.blueline.BlueLineException;
import com.sytavia.blueline.ExceptionMessage;
import com.sytavia.blueline.ISystem;
import com.sytavia.blueline.IUser;
import com.sytavia.blueline.security.IAccessIdentifier;

import de.ralvilor.bluelineimpl.evita.orga.interfaces.ISystemMember;
import de.ralvilor.bluelineimpl.evita.orga.interfaces.ISystemMemberSource;
import de.ralvilor.bluelineimpl.evita.security.impl.AccessIdentifier;
import de.ralvilor.bluelineimpl.evita.security.impl.EntryList;
import de.ralvilor.bluelineimpl.evita.security.impl.EvitaSecurityManager;
import de.ralvilor.bluelineimpl.evita.shared.IContainerEntry;
import de.ralvilor.bluelineimpl.evita.shared.SeratioContainer;
import de.ralvilor.shared.seratio.ISeratioConnection;
import de.ralvilor.shared.seratio.SeratioException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * Container für alle Benutzer.
 */
public class UserContainer extends SeratioContainer implements ISystemMemberSource {

    /**
     * Resolves the access identifier attached to every user put into the cache.
     */
    private EvitaSecurityManager evitaSecurityManager = null;

    /**
     * Used only by updateRelationNames, whose name-update failures are logged rather than thrown.
     */
    private static Logger log = Logger.getLogger("de.ralvilor.bluelineimpl.evita.orga.impl.UserContainer");


    /**
     * Konstruktor.
     * @param seratioCon SERATIO-Verbindung
     * @param evitaSecurityManager evITA-Security-Manager
     * @param orgaManager Verwalter der Organisationen
     */
    public UserContainer(ISeratioConnection seratioCon, EvitaSecurityManager evitaSecurityManager, OrgaManager orgaManager) {
        // Two slots are enough here: slot 0 holds users by their own key and slot 1 holds the
        // per-system EntryLists.
        super(seratioCon,2,orgaManager);
        this.evitaSecurityManager = evitaSecurityManager;
    }


    /**
     * Konstruktor.
     * @param seratioCon SERATIO-Verbindung
     * @param evitaSecurityManager evITA-Security-Manager
     * @param cntContainers Anzahl Container
     * @param orgaManager Verwalter der Organisationen
     */
    public UserContainer(ISeratioConnection seratioCon, EvitaSecurityManager evitaSecurityManager, int cntContainers, OrgaManager orgaManager) {
        super(seratioCon,cntContainers,orgaManager);
        this.evitaSecurityManager = evitaSecurityManager;
    }


    /* (non-Javadoc)
     * @see de.ralvilor.bluelineimpl.evita.shared.SeratioContainer#reload()
     */
    public void reload() throws BlueLineException{
        // Both slots are cleared first so that load fills them from empty and does not add users
        // to lists that already hold them.
        resetAllContainers();
        load();
    }


    /* (non-Javadoc)
     * @see de.ralvilor.bluelineimpl.evita.shared.SeratioContainer#load()
     */
    public void load() throws BlueLineException{
        loadUsers();
    }


    /**
     * Lädt einen Benutzer in den Container.
     * @param user Benutzer
     */
    private void insertUserInContainer(User user){
        // The identifier is looked up by system ID, the type "Person" and the user's GUID.
        IAccessIdentifier accIdent = evitaSecurityManager.getIAccessIdentifier(user.getSystemID(), "Person", user.getGUID());
        if(accIdent == null){
            // If the security manager has no identifier, a local one with id "-1" is built from
            // the user's id, login and system ID, so every cached user carries an identifier.
            accIdent = new AccessIdentifier("-1",user.getId(),user.getLogin(),user.getSystemID(),"Person");
        }
        user.setAccessIdentifier(accIdent);

        // Slot 0 is the one getUser reads through User.createKey(systemID, id).
        this.putEntry(0, user);

        // The first user with a given key(1) creates and registers that key's EntryList; later
        // users are appended to the same list.
        EntryList el = (EntryList)this.getEntity(1, user.getKey(1));
        if(el == null){
            el = new EntryList(user.getKey(1));
            this.putEntry(1, el);
        }
        el.appendEntry(user);
    }


    /**
     * Lädt alle Benutzer.
     * @throws BlueLineException
     */
    public void loadUsers() throws BlueLineException{
        try{
            // Wir lesen die Benutzer-Passwort-Infos
            HashMap pwiMap = new HashMap();
            // When extended user info is disabled, the map stays empty and the check at the user
            // loop skips password info entirely.
            if(!seratioCon.isExtendedUserInfoDisabled()){
                String sqlCmd = new StringBuffer()
                    .append("SELECT ")
                    .append(UserPasswordInfo.getAttributeList())
                    .append(" FROM ")
                    .append("[1500]")
                    .toString();
                // Any failure while reading [1500] is swallowed and the map set to null, so users
                // still load, just without password info.
                try {
                    ResultSet rs = seratioCon.executeQuery(sqlCmd);
                    try {
                        while(rs.next()){
                            UserPasswordInfo pwi = new UserPasswordInfo(rs);
                            // The key joins system ID and user ID with "###", e.g. system "S1" and
                            // user "42" give "S1###42"; the user loop builds the same string to
                            // find the match.
                            pwiMap.put(new StringBuffer()
                                .append(pwi.getSystemId())
                                .append("###")
                                .append(pwi.getUserId())
                                .toString(), pwi);
                        }
                    } finally {
                        rs.close();
                    }
                } catch(Exception ex){
                    /* ok, dann ohne Passwort-Infos */
                    pwiMap = null;
                }
            }


            String sqlCmd = new StringBuffer()
            .append("SELECT ")
            .append(User.getAttributeList())
            .append(" FROM ")
            .append("[1000]")
            .toString();
            ResultSet rs = seratioCon.executeQuery(sqlCmd);
            try {
            while(rs.next()){
                User user = new User(rs);
                // Rows that are not valid are skipped entirely, so users marked deleted never
                // reach the cache.
                if(user.isValid()){
                    ISystem system = orgaManager.getSystem(user.getSystemID());
                    // The system is set even when it is null, but only users whose system is known
                    // are inserted into the container.
                    user.setSystem(system);

                    if(!seratioCon.isExtendedUserInfoDisabled() && pwiMap != null){
                        UserPasswordInfo pwi = (UserPasswordInfo)pwiMap.get(new StringBuffer()
                                .append(user.getSystemID())
                                .append("###")
                                .append(user.getId())
                                .toString());
                        // A user with no [1500] row still gets a fresh password-info object for
                        // its system, carrying its user ID, so later stores have something to
                        // write.
                        if(pwi == null){
                            pwi = new UserPasswordInfo(seratioCon, user.getSystemID());
                            pwi.setUserId(user.getId());
                        }
                        user.setUserPasswordInfo(pwi);
                    }

                    if(system != null){
                        insertUserInContainer(user);
                    }
                }
            }
            } finally {
                rs.close();
            }
        } catch(SQLException ex){
            // Only SQLException is wrapped here; the password-info query has its own catch and
            // never reaches this point.
            throw new BlueLineException(ex);
        }
    }


    /**
     * Speichert die Passwort-Infos für den gegebenen Benutzer.
     *
     * @param user Benutzer
     * @throws BlueLineException
     */
    private void storeUserPasswordInfo(User user) throws BlueLineException{
        UserPasswordInfo pwi = user.getUserPasswordInfo();
        if(pwi != null){
            String sql;
            // A new password info is inserted with the column list from UserPasswordInfo; an
            // existing one supplies its own UPDATE statement.
            if(pwi.isNew()){
                StringBuffer sqlb = new StringBuffer("INSERT INTO ");
                sqlb.append("[1500]");
                sqlb.append("(");
                sqlb.append(UserPasswordInfo.getAttributeList());
                sqlb.append(") VALUES (");
                sqlb.append(pwi.getInsertAttributeList());
                sqlb.append(")");
                sql = sqlb.toString();
            }else{
                sql = pwi.getUpdateSqlString();
            }

            int res = 0;
            try {
                res = seratioCon.executeUpdate(sql);
            }catch(Exception ex){
                throw new BlueLineException(ex);
            }
            // Exactly one row must change; zero or several rows raise an error carrying the count.
            if(res != 1){
                throw new BlueLineException(new StringBuffer()
                .append("Changed ")
                .append(res)
                .append(" pwd-infos, expected 1.")
                .toString());
            }
            // Marked saved only after a successful write, so after a failure the object keeps its
            // state and the next store tries the same statement type again.
            pwi.setSaved();
        }
    }


    /**
     * Konvertiert einen String für den Datenbankzugriff in einen Datenbankwert.
     * @param value Wert
     * @return Datenbankwert
     */
    public static String databaseString(String value){
        // Quotes are doubled and the value wrapped in quotes, e.g. O'Brien becomes 'O''Brien';
        // null becomes the bare SQL literal null.
        if(value != null){
            return new StringBuffer()
            .append("'")
            .append(value.replaceAll("'","''"))
            .append("'")
            .toString();
        }else{
            return "null";
        }
    }


    /**
     * Konvertiert einen String für den Datenbankzugriff in einen Passwort-Datenbankwert.
     * @param value Wert
     * @return Datenbankwert
     */
    public static String passwordString(String value){
        if(value != null){
            return new StringBuffer()
            .append("'")
            .append(value.replaceAll("'","''"))
            .append("'")
            .toString();
        }else{
            // Unlike databaseString, null becomes a quoted empty literal instead of SQL null.
            return "''";
        }
    }


    /**
     * Prüft, ob der Benutzer-Login bereits existiert.
     * @param user Neuer Benutzer
     * @return <code>true</code> wenn der Benutzer-Login bereits existiert.
     * @throws SeratioException
     * @throws SQLException
     */
    private boolean loginNameExists(User user) throws SeratioException, SQLException{
        boolean rc = false;

        // Selects rows in the same system whose login equals the user's login, using the columns
        // that the UPDATE in storeUser writes these two values to.
        String sqlCmd = new StringBuffer()
        .append("SELECT ")
        .append(User.getAttributeList())
        .append(" FROM ")
        .append("[1000]")
        .append(" WHERE ")
        .append("[90001002]")
        .append("= ")
        .append(databaseString(user.getSystemID()))
        .append(" AND   ")
        .append("[90001003]")
        .append("= ")
        .append(databaseString(user.getLogin()))
        .toString();
        ResultSet rs = seratioCon.executeQuery(sqlCmd);
        try {
            // Stops at the first match, so at most one conflicting row is built.
            while (!rc && rs.next()) {
                User otherUser = new User(rs);

                // Invalid rows and the user's own row do not count; with a null id, String.equals
                // returns false, so any valid row with that login conflicts.
                if (otherUser.isValid() && !otherUser.getId().equals(user.getId())) {
                    rc = true;
                }
            }
        } finally {
            rs.close();
        }
        return rc;
    }

    /**
     * Ändert ggf. im Modell die Benutzernamen in den Gruppenrelationen und Identifiern.
     * @param user Benutzer
     */
    private void updateRelationNames(User user){
        // Runs only when the login changed, and before storeUser clears that flag.
        if(user.isLoginNameChanged()){
            String sql;
            // Identifier
            sql = AccessIdentifier.createStatementForNameUpdate(user.getSystemID(), "Person", user.getId(), user.getLogin());

            // Each update has its own catch, so a failure on the identifier table is logged and
            // the group-relation update still runs.
            try {
                seratioCon.executeUpdate(sql);
            } catch (Throwable e) {
                log.error("Problem changing the name in SWASM_IDENTIFIER for user "+user.getLogin(), e);
            }

            // Gruppen
            sql = GroupRelation.createStatementForNameUpdate(user.getSystemID(), "Person", user.getId(), user.getLogin());

            try {
                seratioCon.executeUpdate(sql);
            } catch (Throwable e) {
                log.error("Problem changing the name in SWAGM_RELATION for user "+user.getLogin(), e);
            }
        }
    }

    /**
     * Speichert den Benutzer in der Datenbank.
     * @param iuser Benutzer
     * @throws BlueLineException
     */
    public void storeUser(IUser iuser) throws BlueLineException{
        // Only the concrete User type is accepted, because the method needs its setters and SQL
        // helpers.
        if(!(iuser instanceof User)){
            throw new BlueLineException("Can only handle evITA Users.");
        }
        User user = (User)iuser;

        boolean insert_mode = false;

        // System ID and login must be non-blank before any database access.
        if(user.getSystemID() == null || user.getSystemID().trim().length() == 0){
            throw new BlueLineException("Cannot store user without system ID.");
        }

        if(user.getLogin() == null || user.getLogin().trim().length() == 0){
            throw new BlueLineException("Cannot store user without login name.");
        }

        try {
            // The uniqueness check runs before a new id is assigned, so an insert compares against
            // every valid user with that login.
            if(loginNameExists(user)){
                throw new BlueLineException("Cannot store user: user with given login name already exists.");
            }
        } catch (SeratioException e) {
            throw new BlueLineException(e);
        } catch (SQLException e) {
            throw new BlueLineException(e);
        }

        StringBuffer sql;

        // A null, blank or "0000" id selects insert mode; any other id selects update.
        if(user.getId() == null || user.getId().equals("0000") || user.getId().trim().length() == 0){
            // Insert
            String userID = DBHandler.getNewId(seratioCon, "90001001");
            // The new id is assigned before the INSERT is built so that getInsertAttributeList and
            // the password info both use it.
            user.setId(userID);
            insert_mode = true;

            // Password info of a new user is bound to the new id and system and stamped with the
            // current date, so its later insert lands under this user.
            UserPasswordInfo pwi = user.getUserPasswordInfo();
            if(pwi != null){
                pwi.setUserId(userID);
                pwi.setSystemId(user.getSystemID());
                pwi.setCreationDate(new Date());
            }
            sql = new StringBuffer("INSERT INTO ");
            sql.append("[1000]");
            sql.append("(");
            sql.append(User.getAttributeList());
            sql.append(") VALUES (");
            sql.append(user.getInsertAttributeList());
            sql.append(")");
        }else{
            // The UPDATE rewrites every editable column, including the password, and matches the
            // row by id and system ID.
            sql = new StringBuffer("UPDATE ");
            sql.append("[1000]");
            sql.append(" SET ");
            // Attributliste
            sql.append("[90001008]");
            sql.append("=");
            sql.append(databaseString(user.getAttributeField()));
            sql.append(", ");
            sql.append("[90001007]");
            sql.append("=");
            sql.append(databaseString(user.getDescription()));
            sql.append(", ");
            sql.append("[90001006]");
            sql.append("=");
            sql.append(databaseString(user.getFirstName()));
            sql.append(", ");
            sql.append("[90001005]");
            sql.append("=");
            sql.append(databaseString(user.getLastName()));
            sql.append(", ");
            sql.append("[90001003]");
            sql.append("=");
            sql.append(databaseString(user.getLogin()));
            sql.append(", ");
            sql.append("[90001004]");
            sql.append("=");
            sql.append(passwordString(user.getPassword()));
            sql.append(", ");
            sql.append("[90001002]");
            sql.append("=");
            sql.append(databaseString(user.getSystemID()));
            sql.append(" WHERE ");
            sql.append("[90001001]");
            sql.append("=");
            sql.append(databaseString(user.getId()));
            sql.append(" AND ");
            sql.append("[90001002]");
            sql.append("=");
            sql.append(databaseString(user.getSystemID()));
        }
        // Unlike the query helpers, failures thrown here are not wrapped by this method and reach
        // the caller as they are.
        int res = seratioCon.executeUpdate(sql.toString());

        if(res != 1){
            if(insert_mode){
                // The id is reset so that a retry takes the insert path again instead of updating
                // a row that was never written.
                user.setId(null);
            }
            throw new BlueLineException(new StringBuffer()
            .append("Changed ")
            .append(res)
            .append(" users, expected 1.")
            .toString());
        }

        // Only new users are added to the cache; an updated user is already the cached object.
        if(insert_mode){
            insertUserInContainer(user);
        }

        // Identifier and group-relation names need changing only for existing users, since a new
        // user has no such rows yet.
        if(!insert_mode){
            // Ggf noch die Namen in Gruppenrelationen / Identifiern ändern
            updateRelationNames(user);
        }

        // Cleared after updateRelationNames; clearing it earlier would skip the name updates.
        user.setLoginNameChanged(false);

        try{
            // Password info is written last, so if it fails the user row is already stored; the
            // rethrown error carries the message key TABLE1500_PROBLEM.
            storeUserPasswordInfo(user);
        }catch(BlueLineException ex){
            BlueLineException bx = new BlueLineException(ex);
            bx.setExceptionMessage(new ExceptionMessage("EXCEP",new Object[]{"TABLE1500_PROBLEM"}));
            throw bx;
        }
    }


    /**
     * Gibt den gesuchten Benutzer zurück.
     * @param systemID System-Id
     * @param id Benutzer-Id
     * @return Benutzer; <code>null</code> falls nicht gefunden
     */
    public IUser getUser(String systemID,String id){
        // Reads slot 0 with the same key form that insertUserInContainer used; returns null if
        // absent.
        return (IUser)this.getEntity(0, User.createKey(systemID, id));
    }


    /**
     * Gibt alle Benutzer des Systems zurück.
     * @param systemID System-Id
     * @return Benutzer; <code>null</code> falls nicht gefunden
     */
    public IUser[] getUsers(String systemID){
        // Slot 1 is looked up by system ID; a system without any cached user yields null, not an
        // empty array.
        EntryList el = (EntryList)this.getEntity(1, systemID);
        if(el == null){
            return null;
        }
        // The entries are copied into a new array cast to IUser.
        IContainerEntry[] es = el.getEnries();
        IUser[] result = new IUser[es.length];
        for(int i = 0; i < es.length; i++){
            result[i] = (IUser)es[i];
        }
        return result;
    }

    /* (non-Javadoc)
     * @see de.ralvilor.bluelineimpl.evita.orga.interfaces.ISystemMemberSource#getSystemMembers(java.lang.String)
     */
    public ISystemMember[] getSystemMembers(String systemID) {
        // Same lookup as getUsers, but the entries are cast to ISystemMember for the
        // ISystemMemberSource contract.
        EntryList el = (EntryList)this.getEntity(1, systemID);
        if(el == null){
            return null;
        }
        IContainerEntry[] es = el.getEnries();
        ISystemMember[] result = new ISystemMember[es.length];
        for(int i = 0; i < es.length; i++){
            result[i] = (ISystemMember)es[i];
        }
        return result;
    }


    /**
     * Rückgabe alle Benutzer.
     * @return Alle Benutzer; leeres Array wenn keine gefunden
     */
    public IUser[] getAll(){
        // Slot 0 has one entry per cached user, so each user appears once in the result.
        IContainerEntry[] entities = this.getEntities(0);
        IUser[] result = new IUser[entities.length];
        for(int i = 0; i < entities.length; i++){
            result[i] = (IUser)entities[i];
        }
        return result;
    }


    /**
     * Löscht einen Benutzer (Markierung <i>ungültig</i>).
     * @param iuser Benutzer
     * @throws BlueLineException
     */
    public void delete(IUser iuser) throws BlueLineException{
        if(!(iuser instanceof User)){
            throw new BlueLineException("Can only handle evITA Users.");
        }
        User user = (User)iuser;

        // The flag is set on the cached object itself, so if storeUser then fails, the user stays
        // in both slots but already reads as invalid.
        user.setValid(false);
        // Storing before removal means a failed write leaves the cache entries in place.
        this.storeUser(iuser);
        this.removeEntry(user);
        // The user is also taken out of its per-system list so that getUsers and getSystemMembers
        // no longer return it.
        EntryList el = (EntryList)this.getEntity(1, user.getKey(1));
        if(el != null){
            el.deleteEntry(0, user);
        }
    }
}
