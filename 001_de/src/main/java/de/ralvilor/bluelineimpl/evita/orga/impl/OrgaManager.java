/*
 * Loads the organisation data behind one Seratio connection (units, roles, users and groups) into
 * in-memory containers, links them to each other, and writes relation changes back with SQL
 * statements. init must run before any lookup, store or group query, because all four container
 * fields stay null until then; the second constructor calls it itself, the first does not. init
 * loads units, roles and users, then groups, then attaches groups to units and roles, and finally
 * reads table [1400] to set each role's unit and each unit's parent. Lookups delegate to the
 * containers, while user-role rows in [1300] and group rows in SWAGM_RELATION are read and changed
 * directly, with every literal passed through escape. A metadata lock id returned by lockMetaData
 * is kept in the instance and reused by later lock and check calls.
 */
package de.ralvilor.bluelineimpl.evita.orga.impl;

import com.sytavia.blueline.BlueLineException;
import com.sytavia.blueline.IDocumentServer;
import com.sytavia.blueline.IGroup;
import com.sytavia.blueline.IGroupMember;
import com.sytavia.blueline.IRole;
import com.sytavia.blueline.ISession;
import com.sytavia.blueline.ISystem;
import com.sytavia.blueline.IUnit;
import com.sytavia.blueline.IUser;

import de.ralvilor.bluelineimpl.evita.security.impl.EvitaSecurityManager;
import de.ralvilor.shared.seratio.ISeratioConnection;
import de.ralvilor.shared.seratio.SeratioException;

import java.net.InetAddress;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Verantwortlich für den Zugriff auf die Organisationsdaten.
 */
public class OrgaManager
{
    /**
     * The four containers are created and filled only in init, and a second init call replaces all
     * of them with fresh ones. The relation readers below use them to turn IDs stored in rows back
     * into IUser, IRole, IUnit and IGroup objects.
     */
    private GroupContainer groupContainer;
    private RoleContainer roleContainer;
    private UserContainer userContainer;
    private UnitContainer unitContainer;
    /**
     * Connection used for every query, update, new-ID request and metadata lock call in this
     * class, and handed on to every container.
     */
    private ISeratioConnection seratio;
    /**
     * Shared by all four containers and, in the second constructor, by the SystemContainer built
     * there.
     */
    private EvitaSecurityManager evitaSecurityManager;
    /**
     * Read only by getSystem; both constructors set it, so getSystem works even before init.
     */
    private SystemContainer systemContainer;
    /**
     * Static, yet assigned in each constructor, so every new instance resets the logger shared by
     * all instances. getClass gives the runtime class, so a subclass instance switches it to the
     * subclass logger.
     */
    private static Logger log;
    /**
     * Set only when lockMetaData finds the lock held elsewhere; null before that, and a later
     * successful lock leaves the last values in place.
     */
    private String lockingUser;
    private String lockingHost;
    /**
     * Starts empty and is passed to every lockMetaData call; only a successful lock replaces it,
     * and checkLock always checks this stored value.
     */
    private String lockId = "";

    /**
     * Konstruktor.
     * @param seratio
     * @param evitaSecurityManager
     * @param systemContainer
     */
    public OrgaManager(ISeratioConnection seratio, 
        EvitaSecurityManager evitaSecurityManager,
        SystemContainer systemContainer)
    {
        log = Logger.getLogger(getClass());
        this.seratio = seratio;
        this.evitaSecurityManager = evitaSecurityManager;
        // Nothing is loaded here, unlike the other constructor: the caller must call init before
        // using any container-backed method.
        this.systemContainer = systemContainer;
    }

    /**
     * Konstruktor ohne SystemContainer.
     * @param docServer
     * @param seratio
     * @throws BlueLineException
     */
    public OrgaManager(IDocumentServer docServer, ISeratioConnection seratio) 
        throws BlueLineException
    {
        log = Logger.getLogger(getClass());
        this.seratio = seratio;
        // The security manager built here is the same instance later passed to the SystemContainer
        // and, through init, to every container.
        evitaSecurityManager = new EvitaSecurityManager(seratio);
        SystemContainer sc = new SystemContainer(seratio, evitaSecurityManager, null);
        // Systems are loaded before init, so getSystem can answer as soon as this constructor
        // returns.
        sc.load();
        systemContainer = sc;
        init();
    }
    
    /**
     * Laden aller Organisationseinheiten und Beziehungen.
     */
    public void init() throws BlueLineException
    {
        // Units and roles must be loaded before setGroups and setUnits run, because both walk or
        // look up these containers.
        unitContainer = new UnitContainer(seratio, evitaSecurityManager, this);
        unitContainer.load();
        roleContainer = new RoleContainer(seratio, evitaSecurityManager, this);
        roleContainer.load();
        userContainer = new UserContainer(seratio, evitaSecurityManager, this);
        userContainer.load();
        groupContainer = new GroupContainer(seratio, evitaSecurityManager, this);
        // Only a SeratioException whose message contains the text checked below is logged and
        // ignored; the group container then stays constructed but not loaded, and init goes on.
        // Any other SeratioException propagates and init stops before any relations are built.
        try
        {
            groupContainer.load();
        }
         catch (SeratioException e)
        { 
            String msg = e.getMessage();
            // getMessage may return null, so the null check comes before indexOf.
            if (msg != null && msg.indexOf("Database error: Table not defined.") > -1)
            {
                log.error("Table not found (might be ignored)", e);
            }
            else
            {
                throw e;
            }
        }
        // setGroups runs even when group loading was skipped above; it then works with whatever
        // getGroupInformation returns for the unloaded container.
        setGroups();

        // Must come last, since it looks up both units and roles by system and ID.
        setUnits();
    }

    /**
     * Anlegen der Beziehungen.
     */
    private void setGroups()
    {
        // The map is keyed by system ID, a type word and the GUID. For system "S1" and unit GUID
        // "42" the lookup key below is "S1Unit42"; for a role with the same values it is
        // "S1Role42".
        HashMap map = groupContainer.getGroupInformation();
        IUnit[] units = unitContainer.getAll();
        for (int i = 0; i < units.length; i++)
        {
            Unit unit = (Unit)units[i];
            String id = unit.getSystemID() + "Unit" + unit.getGUID();
            // HashMap.get returns null for a unit without an entry, so setGroups may receive null
            // rather than an empty array.
            IGroup[] groups = (IGroup[])map.get(id);
            unit.setGroups(groups);
        }
        IRole[] roles = roleContainer.getAll();
        for (int i = 0; i < roles.length; i++)
        {
            Role role = (Role)roles[i];
            // Same key scheme as for units, with "Role" between system ID and GUID; roles without
            // an entry also get null.
            String id = role.getSystemID() + "Role" + role.getGUID();
            IGroup[] groups = (IGroup[])map.get(id);
            role.setGroups(groups);
        }
    }
    
    /**
     * Aufbau der Beziehungen, nachdem man nun alles geladen hat.
     */
    private void setUnits() throws SeratioException
    {
        try
        {
            // Reads every row of [1400] with no WHERE clause, so relations of all systems are
            // processed in one pass.
            String sqlCmd = "SELECT " + 
                UnitRelation.getAttributeList() + " FROM " + 
                "[1400]";
            ResultSet rs = seratio.executeQuery(sqlCmd);
            while (rs.next())
            {
                UnitRelation uRel = new UnitRelation();
                uRel.setAttributeValues(rs);
                // Rows flagged as deleted are skipped, so a deleted relation leaves the role's
                // unit or the unit's parent unset.
                if (!uRel.isDeleted())
                {
                    // Type "R" links a role to its unit: the parent ID names the unit and the
                    // role/unit ID names the role, both within the row's system.
                    if (uRel.getType().equals("R"))
                    {
                        Unit unit = (Unit)unitContainer.getUnit(uRel.getSystemID(), uRel.getParentID());
                        Role role = (Role)roleContainer.getRole(uRel.getSystemID(), uRel.getRoleUnitID());
                        // Rows pointing at a unit or role not in the containers are ignored
                        // silently.
                        if (unit != null && role != null)
                        {
                            role.setUnit(unit);
                        }
                    }
                    else if (uRel.getType().equals("U"))
                    {
                        // Type "U" links a unit to its parent unit; rows of any type other than
                        // "R" or "U" are ignored.
                        Unit unitPar = (Unit)unitContainer.getUnit(uRel.getSystemID(), uRel.getParentID());
                        Unit unit = (Unit)unitContainer.getUnit(uRel.getSystemID(), uRel.getRoleUnitID());
                        // A row whose child and parent IDs are equal ignoring case (for example
                        // "a1" and "A1") is skipped, so no unit becomes its own parent.
                        if (unit != null && unitPar != null && !uRel.getRoleUnitID().equalsIgnoreCase(uRel.getParentID()))
                        {
                            unit.setParent(unitPar);
                        }
                    }
                }
            }
            // The result set is closed only when reading finishes normally.
            rs.close();
        }
        catch (SQLException e)
        {
            // SQLException from reading rows is wrapped, so callers of init see a
            // SeratioException.
            throw new SeratioException(e);
        }        
    }

    /**
     * @param guid GUID der Gruppe.
     * @return Die entsprechende Gruppe.
     */
    public IGroup getGroup(String guid)
    {
        // Looks up by GUID alone; no system is taken into account.
        return groupContainer.getGroup(guid);
    }
    /**
     * Delegates to the group container with the member itself as key, unlike the ISystem overload
     * that selects by system ID.
     */
    public IGroup[] getGroups(IGroupMember gm)
    {
        return groupContainer.getGroups(gm);
    }

    
    /** 
    * Ermitteln aller User eines Systems.
    * @param system ISystem, in dem die User gesucht werden.
    * @return Die User des Systems
    */
    public IUser[] getUsers(ISystem system)
    {
        // Only the system's ID is used, so system must not be null.
        return userContainer.getUsers(system.getId());
    }
    
    /**
     * Ermitteln User einer bestimmten ID.
     * @param system ISystem
     * @param userID User-ID
     * @return User
     */
    public IUser getUser(ISystem system, String userID)
    {
        return userContainer.getUser(system.getId(), userID);
    }

    /**         
     * Ermitteln eines Users aufgrund der SystemID.
     * @param systemID SystemID
     * @param userID User-ID
     * @return User
     */
    private IUser getUser(String systemID, String userID) 
    {
        // Used by getGroupsUserMembers with system and user IDs read from relation rows.
        return userContainer.getUser(systemID, userID);
    }
    
    /** 
    * Ermitteln aller Rollen eines Systems.
    * @param system ISystem, in dem die Rollen gesucht werden.
    * @return Die Rollen des Systems
    */
   public IRole[] getRoles(ISystem system)
    {
        return roleContainer.getRoles(system.getId());
    }

    /**
     * Ermitteln von Role einer bestimmten ID.
     * @param system ISystem
     * @param roleID Role-ID
     * @return Role
     */
    public IRole getRole(ISystem system, String roleID)
    {
        return roleContainer.getRole(system.getId(), roleID);
    }

    /**
     * Ermitteln von Role mit Hilfe der SystemID.
     * @param systemID System-ID
     * @param roleID Role-ID
     * @return Role
     */
    private IRole getRole(String systemID, String roleID) 
    {
        // Used by getRolesOfUser and getGroupsRoleMembers with IDs read from relation rows.
        return roleContainer.getRole(systemID, roleID);
    }

    /** 
     * Ermitteln einer Unit einer bestimmten ID.
     * @param system ISystem
     * @param unitID Unit-ID
     * @return Unit
     */
    public IUnit getUnit(ISystem system, String unitID)
    {
        return unitContainer.getUnit(system.getId(), unitID);
    }
    
    /**
     * Ermitteln von Unit mit Hilfe der SystemID.
     * @param systemID System-ID
     * @param unitID Unit-ID
     * @return Unit
     */
    private IUnit getUnit(String systemID, String unitID) 
    {
        // Used by getGroupsUnitMembers with the system ID and member ID of each relation row.
        return unitContainer.getUnit(systemID, unitID);
    }

    /** 
     * Ermitteln aller Units eines Systems.
     * @param system ISystem, in dem die Units gesucht werden.
     * @return Die Units des Systems
     */
    public IUnit[] getUnits(ISystem system)
    {
        return unitContainer.getUnits(system.getId());
    }

    
    /**
     * Ermitteln der Gruppen eines Systems.
     * @param system ISystem
     * @return Gruppen
     */
    public IGroup[] getGroups(ISystem system)
    {
        return groupContainer.getGroups(system.getId());
    }
    
    /**
     * Ermitteln einer Gruppe.
     * @param system ISystem
     * @param groupID Gruppen-ID
     * @return Gruppe
     */
    public IGroup getGroup(ISystem system, String groupID)
    {
        // The system argument is ignored; the group is found by its ID alone.
        return groupContainer.getGroup(groupID);
    }

    /**
     * Ermitteln einer Gruppe einer bestimmten GUID.
     * @param systemID System-ID
     * @param groupID Gruppen-ID
     * @return Gruppe
     */
    private IGroup getGroup(String systemID, String groupID) 
    {
        // systemID is ignored as well; getGroupsForChild and getGroupsGroupMembers resolve groups
        // through this overload.
        return groupContainer.getGroup(groupID);
    }

    /**
     * Ablegen eines Users.
     * @param user User
     * @throws BlueLineException
     */
    public void storeUser(IUser user) throws BlueLineException
    {
        // The store methods only delegate; the relation rows of an object are written by the
        // separate relation methods below.
        userContainer.storeUser(user);
    }

    /**
     * Ablegen einer Rolle.
     * @param role Role
     * @throws BlueLineException
     */
    public void storeRole(IRole role) throws BlueLineException
    {
        roleContainer.storeRole(role);
    }
    
    /**
     * Ablegen einer Einheit.
     * @param unit Einheit
     * @throws BlueLineException
     */
    public void storeUnit(IUnit unit) throws BlueLineException
    {
        unitContainer.storeUnit(unit);
    }

    /**
     * Ablegen einer Gruppe.
     * @param group Gruppe
     * @throws BlueLineException
     */
    public void storeGroup(IGroup group) throws BlueLineException
    {
        groupContainer.storeGroup(group);
    }

    /**
     * Abspeichern einer Beziehung.
     * @param systemID System-ID
     * @param unitrole Art der Beziehung
     * @param childid
     * @param parentid
     * @throws BlueLineException
     */
    private void storeUnitRelation(String systemID, String unitrole, String childid, String parentid) 
	    throws BlueLineException
    {
        ResultSet rs = null;
        try
        {
            // Works as an update-or-insert: first the row for this type, child and system is
            // updated, setting both parent columns to parentid.
            String sqlCmd = " UPDATE [1400]" +
                      	" SET [90001405] = '" + escape(parentid) + "', " +
                      	"[90001409]" + " = '" + escape(parentid) + "' " +
                      	" WHERE " +
                      	"[90001408]" + " = '" + escape(unitrole) + "'" + 
                      	" AND   " +
                      	"[90001406]" + " = '" + escape(childid) + "'" + 
                      	" AND   " +
                      	"[90001402]" + " = '" + escape(systemID) + "'";
            // A count of zero means no row matched, so a new one is inserted; if several rows
            // match, all are updated and nothing is inserted.
            int number = seratio.executeUpdate(sqlCmd);
            if (number == 0)
            {
                UnitRelation uRel = new UnitRelation();
                // New row ID drawn from DBHandler for the key "90001401".
                String id = DBHandler.getNewId(seratio, "90001401"); 
                uRel.setOrgaID(id);
                uRel.setSystemID(systemID);
                uRel.setParentID(parentid);
                uRel.setRoleUnitID(childid);
                uRel.setType(unitrole);
                // The item ID gets the parent ID too, mirroring the two columns the update above
                // sets.
                uRel.setItemID(parentid);
        
                StringBuffer sql = new StringBuffer("INSERT INTO ");
                sql.append("[1400]");
                sql.append("(");
                // The limited column list and the limited value list must match column for column
                // for this INSERT to work.
                sql.append(UnitRelation.getLimitedAttributeList());
                sql.append(") VALUES (");
                sql.append(uRel.getLimitedInsertAttributeList());
                sql.append(")");
                int res = seratio.executeUpdate(sql.toString());
                // Any count other than exactly one is reported as an error; this BlueLineException
                // is not caught by the SeratioException handler below.
                if (res != 1)
                {
                    throw new BlueLineException("Added " + res + " unit relations, expected 1.");
                }
            }
        }
        catch (SeratioException e)
        {
            // SeratioException from the update, the insert or the ID request is wrapped into
            // BlueLineException.
            throw new BlueLineException(e);
        }
        finally
        {
            if (rs != null)
            {
                try {rs.close();}
                catch (SQLException ex) {}
                rs = null;
            }
        }
    }

    /**
     * Speichert die Beziehung einer Rolle zu einer Unit.
     * @param role Role
     * @throws BlueLineException
     */
    public void storeRoleUnitRelation(IRole role) throws BlueLineException
    {
        // A role counts as having no unit when the unit or its ID is null, or the ID is "0000" or
        // "ZZZZ". For example, a role whose unit ID is "0000" has its "R" row deleted rather than
        // stored.
        if (role.getUnit() != null && role.getUnit().getId() != null 
           && !role.getUnit().getId().equals("0000") && !role.getUnit().getId().equals("ZZZZ"))
        {
            storeUnitRelation(role.getSystemID(), "R", role.getId(), role.getUnit().getId());
        }
        else
        {
            deleteUnitRelation(role.getSystemID(), "R", role.getId());
        }
    }

    /**
     * Speichert die Beziehung einer Unit zu einer Unit.
     * @param unit Unit
     * @throws BlueLineException
     */
    public void storeUnitUnitRelation(IUnit unit) throws BlueLineException
    {
        // The cast means any IUnit passed here must be a Unit, or a ClassCastException follows.
        // The parent is treated like the role's unit above: null, a null ID, "0000" or "ZZZZ" lead
        // to deletion.
        IUnit parent = ((Unit)unit).getParent();
        if (parent != null && parent.getId() != null 
          && !parent.getId().equals("0000") && !parent.getId().equals("ZZZZ"))
        {
            storeUnitRelation(unit.getSystemID(), "U", unit.getId(), parent.getId());
        }
        else
        {
            deleteUnitRelation(unit.getSystemID(), "U", unit.getId());
        }
    }

    /**
     * Löschen einer Beziehung.
     * @param systemID SystemID
     * @param unitrole UNITROLE_Column
     * @param id Eintrag, der gelöscht wird
     * @throws BlueLineException
     */
    private void deleteUnitRelation(String systemID, String unitrole, String id) 
        throws BlueLineException
    {
        try
        {
            // Deletes every row of the given type for this child and system; the parent is not in
            // the condition, so whatever parent the child had is removed.
            String sqlCmd = "DELETE FROM [1400]" +
                      " WHERE " +
                      "[90001408]" + " = '" + escape(unitrole) + "'" + 
                      " AND   " +
                      "[90001406]" + " = '" + escape(id) + "'" + 
                      " AND   " +
                      "[90001402]" + " = '" + escape(systemID) + "'";
            // The affected row count is ignored, so deleting a relation that does not exist is not
            // an error.
            seratio.executeUpdate(sqlCmd);
        }
        catch (SeratioException e)
        {
            throw new BlueLineException(e);
        }
    }
 
    /**
     * Löschen der Unit-Beziehung einer Rolle.
     * @param childRole zu löschende Role
     * @throws BlueLineException
     */
    public void deleteRoleUnitRelation(IRole childRole) throws BlueLineException
    {
        // Removes the role's "R" row whatever unit it pointed to.
        deleteUnitRelation(childRole.getSystemID(), "R", childRole.getId());
    }
 
    /**
     * Löscht die Unit-Beziehung einer Unit.
     * @param childUnit Unit
     * @throws BlueLineException
     */
    public void deleteUnitUnitRelation(IUnit childUnit) throws BlueLineException
    {
        // Removes the unit's "U" row, leaving the unit without a stored parent.
        deleteUnitRelation(childUnit.getSystemID(), "U", childUnit.getId());
    }
    
    /**
     * Liefert das System mit der entsprechenden SystemID.
     * @param systemID SystemID
     * @return Gefundene System oder null
     */
    public ISystem getSystem(String systemID)
    {
        return systemContainer.getSystem(systemID);
    }
    
    /**
     * Löscht die entsprechende Beziehung.
     * @param user Benutzer
     * @param role Rolle
     * @throws BlueLineException
     */
    public void deleteUserRoleRelation(IUser user, IRole role) throws BlueLineException
    {
        // With neither argument there is nothing to select, so the method returns without touching
        // the database.
        if (user == null && role == null)
            return;
        
        // The system ID comes from the user when one is given, otherwise from the role.
        String systemId = "";
        if (user != null)
        {
            systemId = user.getSystemID();
        }
        else if (role != null)
        {
            systemId = role.getSystemID();
        }
        try
        {
            // Rows are marked by setting [90001308] to "DELETED:" instead of being removed; the
            // readers below skip rows whose isDeleted is true.
            String sqlCmd = " UPDATE [1300]" +
                        " SET [90001308]" + " = '" + "DELETED:" + "'" +
                        " WHERE " + 
                        "[90001302]" + " = '" + escape(systemId) + "'";
            // The conditions narrow the update: with only a user, every role row of that user in
            // the system is marked; with only a role, every user row of that role; with both, just
            // their pair.
            if (user != null)
            {
                sqlCmd = sqlCmd + 
                     " AND   " +
                     "[90001303]" + " = '" + escape(user.getId()) + "'" ;
            }
            if (role != null)
            {
                sqlCmd = sqlCmd + 
                     " AND   " +
                     "[90001304]" + " = '" + escape(role.getId()) + "'" ;
            }
            if (user != null || role != null)
            {
                seratio.executeUpdate(sqlCmd);
            }
        }
        catch (SeratioException e)
        {
            throw new BlueLineException(e);
        }
    }
    
    /**
     * Existiert die Zuordnung schon?
     * @param role Role
     * @param user User
     * @return true, wenn die Beziehung besteht, sonst false
     */
    private boolean userRoleRelationExists(IRole role, IUser user)
    {
        boolean rc = false;
        try
        {
            // Looks for rows of this user and role in the user's system; the role's own system ID
            // is not part of the condition.
            String sqlCmd = " SELECT " + RoleRelation.getAttributeList() + 
                     " FROM " + "[1300]" +
                     " WHERE " + 
                      "[90001303]" + " = '" + escape(user.getId()) + "'" + 
                      " AND   " +
                      "[90001302]" + " = '" + escape(user.getSystemID()) + "'" + 
                      " AND   " +
                      "[90001304]" + " = '" + escape(role.getId()) + "'";
            ResultSet rs = seratio.executeQuery(sqlCmd);
            // Stops at the first row that is not deleted. With two matching rows, the first
            // deleted and the second live, the result is true; with only deleted rows it stays
            // false.
            while (!rc && rs.next())
            {
                RoleRelation rel = new RoleRelation(rs);
                if (!rel.isDeleted())
                {
                    rc = true;
                }
            }
            // If the query or reading fails, both handlers leave rc as found so far, and
            // addUserToRole then goes on to insert.
            rs.close();
        }
        catch (SQLException e)
        {
            // Dann halt nicht
        }
        catch ( SeratioException e )
        {
        }
        return rc;
    }

    /**
     * Zuordnen eines Benutzers zu einer Rolle.
     * @param role Role
     * @param user User
     * @throws BlueLineException
     */
    public void addUserToRole(IRole role, IUser user) throws BlueLineException
    {
        // A pair that exists only as deleted-marked rows does not block the insert, so a new live
        // row is added next to them.
        if (!userRoleRelationExists(role, user))
        {
            try
            {
                RoleRelation relation = new RoleRelation();
                // New row ID drawn from DBHandler for the key "90001301".
                String id = DBHandler.getNewId(seratio, "90001301"); 
                relation.setURGID(id);
                relation.setUserID(user.getId());
                relation.setRoleID(role.getId());
                // The system ID is taken from the user, not from the role.
                relation.setSystemID(user.getSystemID());
        
                StringBuffer sql = new StringBuffer("INSERT INTO ");
                sql.append("[1300]");
                sql.append("(");
                sql.append(RoleRelation.getAttributeList());
                sql.append(") VALUES (");
                sql.append(relation.getInsertAttributeList());
                sql.append(")");
                int res = seratio.executeUpdate(sql.toString());
                // Exactly one inserted row is expected; any other count raises a
                // BlueLineException.
                if (res != 1)
                {
                    throw new BlueLineException("Inserted " + res + " user/role relations, expected 1.");
                }
            }
            catch (SeratioException e)
            {
                throw new BlueLineException(e);
            }
        }
    }
     
    /**
     * Rollen, denen ein User zugeordnet ist.
     * @param user User
     * @throws BlueLineException
     */
    public Vector getRolesOfUser(IUser user) throws BlueLineException  
    {
        try
        {
            Vector vector = new Vector();
            // Selects every relation row of the user in the user's system.
            String sqlCmd = " SELECT " + RoleRelation.getAttributeList() + 
                     " FROM " + "[1300]" +
                     " WHERE " + 
                      "[90001303]" + " = '" + escape(user.getId()) + "'" + 
                      " AND   " +
                      "[90001302]" + " = '" + escape(user.getSystemID()) + "'" ;
            ResultSet rs = seratio.executeQuery(sqlCmd);
            while (rs.next())
            {
               RoleRelation rel = new RoleRelation(rs);
              // Deleted rows are skipped, and so are rows whose role is not in the role container,
              // so the Vector holds only loaded IRole objects and may be empty.
              if (!rel.isDeleted())
              {
                  IRole role = getRole(rel.getSystemID(), rel.getRoleID());
                  if (role != null)
                  {
                      vector.addElement(role);
                  }
              }
            }
            rs.close();
            return vector;
        }
        catch (SQLException e)
        {
            throw new BlueLineException(e);
        }
        catch (SeratioException e)
        {
            throw new BlueLineException(e);
        }
    }
      
    /**
     * Existiert schon eine Gruppenbeziehung?
     * @param relation Beziehung
     * @return true, wenn existiert sonst false
     */
    private boolean relationExists(GroupRelation relation)
    {
        boolean rc = false;
        try
        {
            // A row matches only when group, member ID, type and system all agree. Any matching
            // row counts, with no check for a deleted flag.
            String sqlCmd = "SELECT * FROM SWAGM_RELATION" +
                     " WHERE " + 
                          "SWAGM_RELATION_PARENT" + " = '" + escape(relation.getGroupID()) + "'" +
                     " AND   " +
                          "SWAGM_RELATION_GUID" + " = '" + escape(relation.getUserID()) + "'"  +
                     " AND   " +
                          "SWAGM_RELATION_TYPE" + " = '" + escape(relation.getType()) + "'" +
                     " AND   " +
                          "SWAGM_RELATION_SYSTEMID" + " = '" + escape(relation.getSystemID()) + "'";
            ResultSet rs = seratio.executeQuery(sqlCmd);
            if (rs.next())
            {
                rc = true;
            }
            // Query or read failures are swallowed and false is returned, so storeGroupRelation
            // then attempts the insert.
            rs.close();
        }
        catch (SQLException e)
        {
        }
        catch ( SeratioException e )
        {
            
        }
        return rc;
    }
 
    /**
     * Anlegen einer Beziehung.
     * @param relation Gruppenbeziehung
     * @throws BlueLineException
     */
    public void storeGroupRelation(GroupRelation relation) throws BlueLineException
    {
        if (!relationExists(relation))
        {
            // Nothing is inserted when an identical row already exists, which keeps each
            // group-member pair in one row.
            StringBuffer sql = new StringBuffer("INSERT INTO ");
            sql.append("SWAGM_RELATION");
            sql.append("(");
            sql.append(GroupRelation.getAttributeList());
            sql.append(") VALUES (");
            sql.append(relation.getInsertAttributeList());
            sql.append(")");
            int res = seratio.executeUpdate(sql.toString());
            // Exactly one inserted row is expected; any other count raises a BlueLineException.
            if (res != 1)
            {
                throw new BlueLineException("Changed " + res + " group relations, expected 1.");
            }
        }
    }        
    
    /**
     * Löscht die Verknüpfung zwischen Objekt und Gruppe.
     * @param relation Gruppenbeziehung
     * @throws BlueLineException
     */
    public void deleteGroupRelation(GroupRelation relation) throws BlueLineException
    {
        try
        {
            // SWAGM_RELATION_GUID holds the member's ID, read through getUserID for every member
            // type, not only for users.
            String sqlCmd = "DELETE FROM SWAGM_RELATION" +
                     " WHERE " + 
                          "SWAGM_RELATION_PARENT" + " = '" + escape(relation.getGroupID()) + "'" +
                     " AND   " +
                          "SWAGM_RELATION_GUID" + " = '" + escape(relation.getUserID()) + "'"  +
                     " AND   " +
                          "SWAGM_RELATION_TYPE" + " = '" + escape(relation.getType()) + "'" +
                     " AND   " +
                          "SWAGM_RELATION_SYSTEMID" + " = '" + escape(relation.getSystemID()) + "'";
            seratio.executeUpdate(sqlCmd);
        }
        catch (SeratioException e)
        {
            throw new BlueLineException(e);
        }
    }
    
    /**
     * Löscht alle Beziehungen eines Benutzers.
     * @param user User.
     * @throws BlueLineException
     */
    public void deleteAllGroupRelations(IUser user) throws BlueLineException
    {
        try
        {
            // Removes every group membership of the user, rows of type "Person", in the user's
            // system.
            String sqlCmd = "DELETE FROM SWAGM_RELATION" +
                     " WHERE " + 
                          "SWAGM_RELATION_GUID" + " = '" + escape(user.getId()) + "'" +
                     " AND   " +
                          "SWAGM_RELATION_TYPE" + " = '" + "Person" + "'" +
                     " AND   " +
                          "SWAGM_RELATION_SYSTEMID" + " = '" + escape(user.getSystemID()) + "'";
            seratio.executeUpdate(sqlCmd);
        }
        catch (SeratioException e)
        {
            throw new BlueLineException(e);
        }
    }
    
    /**
     * Löscht alle Beziehungen einer Rolle.
     * @param role Rolle
     * @throws BlueLineException
     */
    public void deleteAllGroupRelations(IRole role) throws BlueLineException
    {
        try
        {
            // Same removal for a role as member, rows of type "Role".
            String sqlCmd = "DELETE FROM SWAGM_RELATION" +
                     " WHERE " + 
                          "SWAGM_RELATION_GUID" + " = '" + escape(role.getId()) + "'" +
                     " AND   " +
                          "SWAGM_RELATION_TYPE" + " = '" + "Role" + "'" +
                     " AND   " +
                          "SWAGM_RELATION_SYSTEMID" + " = '" + escape(role.getSystemID()) + "'";
            seratio.executeUpdate(sqlCmd);
        }
        catch (SeratioException e)
        {
            throw new BlueLineException(e);
        }
    }
    
    /**
     * Löscht alle Beziehungen einer Unit.
     * @param unit Einheit
     * @throws BlueLineException
     */
    public void deleteAllGroupRelations(IUnit unit) throws BlueLineException
    {
        try
        {
            // Same removal for a unit as member, rows of type "Unit".
            String sqlCmd = "DELETE FROM SWAGM_RELATION" +
                     " WHERE " + 
                          "SWAGM_RELATION_GUID" + " = '" + escape(unit.getId()) + "'" +
                     " AND   " +
                          "SWAGM_RELATION_TYPE" + " = '" + "Unit" + "'" +
                     " AND   " +
                          "SWAGM_RELATION_SYSTEMID" + " = '" + escape(unit.getSystemID()) + "'";
            seratio.executeUpdate(sqlCmd);
        }
        catch (SeratioException e)
        {
            throw new BlueLineException(e);
        }
    }
    
    /**
     * Löscht sämtliche Beziehungen einer Gruppe.
     * @param group Gruppe
     * @throws BlueLineException
     */
    public void deleteAllGroupRelations(IGroup group) throws BlueLineException
    {
        try
        {
            // The first delete removes the rows in which this group is a member of other groups.
            String sqlCmd = "DELETE FROM SWAGM_RELATION" +
                     " WHERE " + 
                          "SWAGM_RELATION_GUID" + " = '" + escape(group.getGUID()) + "'" +
                     " AND   " +
                          "SWAGM_RELATION_TYPE" + " = '" + "Group" + "'" +
                     " AND   " +
                          "SWAGM_RELATION_SYSTEMID" + " = '" + escape(group.getSystemID()) + "'";
            seratio.executeUpdate(sqlCmd);
            
            // The second delete removes the rows in which this group is the parent, of every
            // member type. The two statements run one after the other; if the second fails, the
            // first stays done.
            sqlCmd = "DELETE FROM SWAGM_RELATION" +
            " WHERE " + 
            "SWAGM_RELATION_PARENT" + " = '" + escape(group.getGUID()) + "'" +
            " AND   " +
            "SWAGM_RELATION_SYSTEMID" + " = '" + escape(group.getSystemID()) + "'";
            seratio.executeUpdate(sqlCmd);
        }
        catch (SeratioException e)
        {
            throw new BlueLineException(e);
        }
    }
    
    /**
     * Löschen einer Gruppe.
     * @param group Gruppe
     * @throws BlueLineException
     */
    public void deleteGroup(IGroup group) throws BlueLineException
    {
        // Delegates to the group container; SWAGM_RELATION rows are removed only by
        // deleteAllGroupRelations(IGroup).
        groupContainer.delete(group);
    }
    
    /**
     * Liefert die Gruppen für das entsprechende Kind.
     * @param childType Typ des Kindes.
     * @param id ID.
     * @return Die Gruppen des Kindes.
     * @throws BlueLineException
     */
    public Vector getGroupsForChild(String childType, String id) throws BlueLineException
    {
        try
        {
            // No system filter is applied, so rows of any system with this ID and type are
            // returned.
            String sqlCmd = "SELECT " + GroupRelation.getAttributeList() + 
                     " FROM " + "SWAGM_RELATION" +
                     " WHERE " + 
                          "SWAGM_RELATION_GUID" + " = '" + escape(id) + "' " +
                     " AND " + 
                          "SWAGM_RELATION_TYPE" + "= '" + escape(childType) + "'";    
            ResultSet rs = seratio.executeQuery(sqlCmd);
            Vector vector = new Vector();
            while (rs.next())
            {
                GroupRelation rel = new GroupRelation(rs);
                // Each group is found by its GUID alone, and the lookup result is added without a
                // check, unlike getRolesOfUser, which drops roles it cannot find.
                IGroup group = getGroup(rel.getSystemID(), rel.getGroupID());
                vector.addElement(group);
            }
            rs.close();
            return vector;
        }
        catch (SeratioException e)
        {
            throw new BlueLineException(e);
        }
        catch (SQLException e)
        {
            throw new BlueLineException(e);
        }
    }

    /**
     * Ermittelt alle User-Zugehörigkeiten einer Gruppe.
     * @param group Gruppe
     * @return Benutzer der Gruppe
     * @throws BlueLineException
     */
    public Vector getGroupsUserMembers(IGroup group) throws BlueLineException
    {
        try
        {
            // Selects the rows with this group as parent and type "Person"; the group's system is
            // not part of the condition.
            String sqlCmd = "SELECT " + GroupRelation.getAttributeList() + 
                     " FROM " + "SWAGM_RELATION" +
                     " WHERE " + 
                          "SWAGM_RELATION_PARENT" + " = '" + escape(group.getGUID()) + "' " +
                     " AND " + 
                          "SWAGM_RELATION_TYPE" + "= '" + "Person" + "'";
                              
            ResultSet rs = seratio.executeQuery(sqlCmd);
            Vector vector = new Vector();
            while (rs.next())
            {
                GroupRelation rel = new GroupRelation(rs);
                // Each user is resolved with the system ID stored in its own row; the lookup
                // result goes into the Vector unchecked.
                IUser user = getUser(rel.getSystemID(), rel.getUserID());
                vector.addElement(user);
            }
            rs.close();
            return vector;
        }
        catch (SeratioException e)
        {
            throw new BlueLineException(e);
        }
        catch (SQLException e)
        {
            throw new BlueLineException(e);
        }
    }

    
    /**
     * Ermitteln der Rollen-Zugehörigkeiten einer Gruppe.
     * @param group Gruppe
     * @return Rollen der Gruppe
     * @throws BlueLineException
     */
    public Vector getGroupsRoleMembers(IGroup group) throws BlueLineException
    {
        try
        {
            String sqlCmd = "SELECT " + GroupRelation.getAttributeList() + 
                     " FROM " + "SWAGM_RELATION" +
                     " WHERE " + 
                          "SWAGM_RELATION_PARENT" + " = '" + escape(group.getGUID()) + "' " +
                     " AND " + 
                          "SWAGM_RELATION_TYPE" + "= '" + "Role" + "'";
                              
            ResultSet rs = seratio.executeQuery(sqlCmd);
            Vector vector = new Vector();
            while (rs.next())
            {
                GroupRelation rel = new GroupRelation(rs);
                // For role members the member ID column holds the role ID, read through getUserID.
                IRole role = getRole(rel.getSystemID(), rel.getUserID());
                vector.addElement(role);
            }
            rs.close();
            return vector;
        }
        catch (SeratioException e)
        {
            throw new BlueLineException(e);
        }
        catch (SQLException e)
        {
            throw new BlueLineException(e);
        }
    }

    /**
     * Ermitteln der Unit-Zugehörigkeiten einer Gruppe.
     * @param group Gruppe
     * @return Units der Gruppe
     * @throws BlueLineException
     */
    public Vector getGroupsUnitMembers(IGroup group) throws BlueLineException
    {
        try
        {
            String sqlCmd = "SELECT " + GroupRelation.getAttributeList() + 
                     " FROM " + "SWAGM_RELATION" +
                     " WHERE " + 
                          "SWAGM_RELATION_PARENT" + " = '" + escape(group.getGUID()) + "' " +
                     " AND " + 
                          "SWAGM_RELATION_TYPE" + "= '" + "Unit" + "'";
                              
            ResultSet rs = seratio.executeQuery(sqlCmd);
            Vector vector = new Vector();
            while (rs.next())
            {
                GroupRelation rel = new GroupRelation(rs);
                // For unit members the member ID column holds the unit ID, likewise read through
                // getUserID.
                IUnit unit = getUnit(rel.getSystemID(), rel.getUserID());
                vector.addElement(unit);
            }
            rs.close();
            return vector;
        }
        catch (SeratioException e)
        {
            throw new BlueLineException(e);
        }
        catch (SQLException e)
        {
            throw new BlueLineException(e);
        }
    }

    /**
     * Ermittlung aller Gruppen der Gruppe.
     * @param group Gruppe
     * @return Untergruppen der Gruppe
     * @throws BlueLineException
     */
    public Vector getGroupsGroupMembers(IGroup group) throws BlueLineException
    {
        try
        {
            String sqlCmd = "SELECT " + GroupRelation.getAttributeList() + 
                     " FROM " + "SWAGM_RELATION" +
                     " WHERE " + 
                          "SWAGM_RELATION_PARENT" + " = '" + escape(group.getGUID()) + "' " +
                     " AND " + 
                          "SWAGM_RELATION_TYPE" + "= '" + "Group" + "'";
                              
            ResultSet rs = seratio.executeQuery(sqlCmd);
            Vector vector = new Vector();
            while (rs.next())
            {
                GroupRelation rel = new GroupRelation(rs);
                // Only direct subgroups are returned; their own members are not followed.
                IGroup subgroup = getGroup(rel.getSystemID(), rel.getUserID());
                vector.addElement(subgroup);
            }
            rs.close();
            return vector;
        }
        catch (SeratioException e)
        {
            throw new BlueLineException(e);
        }
        catch (SQLException e)
        {
            throw new BlueLineException(e);
        }
    }
    
    /**
     * Löschen eines Benutzers.
     * @param user
     * @throws BlueLineException
     */
    public void deleteUser(IUser user) throws BlueLineException
    {
    	// Delegates to the user container; group and role rows of the user are removed only by the
    	// relation methods above.
    	userContainer.delete(user);
    }

    /** 
    * Erzeugt die neuen UserPasswordInfo und weist sie dem Benutzer zu
    */   
    public void setNewPasswordInfo(ISession session, IUser iuser) throws SeratioException, SQLException
    {
    	// The cast means iuser must be a User instance.
    	User user = (User)iuser;
    	// The new password info is built for the session's system ID, not for the system stored in
    	// the user.
    	user.setUserPasswordInfo( new UserPasswordInfo(seratio, session.getSystem().getId()) );
       
    }

    public void lockMetaData(ISession session)
    throws BlueLineException {
        // If the host name cannot be found, the exception is swallowed and an empty host name is
        // sent with the lock request.
        String hostname = "";
        try {
            hostname = InetAddress.getLocalHost().getHostName();
            if (hostname == null) hostname = "";
        } catch (Exception e) {}
        // Sends the lock id kept from the last successful call, or the initial empty one.
        String lockid = seratio.lockMetaData(session.getUser().getLogin(), hostname, lockId);
        // The literal reply "LOCKED" means the lock is held elsewhere: the holder's user and host
        // are fetched and kept for the getters before the exception, and lockId stays unchanged.
        if ("LOCKED".equals(lockid)) {
            lockingHost = seratio.getLockingHost();
            lockingUser = seratio.getLockingUser();
            throw new BlueLineException("MetaData are locked by user " +
                  lockingUser + " on " + lockingHost);
        }
        // Every other reply is kept as the new lock id for checkLock and the next lockMetaData
        // call.
        lockId = lockid;
    }

    public void unlockMetaData(ISession session) throws SeratioException {
        // lockId is not reset here, so a later checkLock or lockMetaData still sends the old id.
        seratio.unlockMetaData();
    }

    public String getLockingHost() {
        // Null until a lock attempt found the lock held.
        return lockingHost;
    }

    public String getLockingUser() {
        return lockingUser;
    }

    /**
     * Maskiert einfache Hochkommata für die Verwendung in SQL-Literalen.
     * @param value Wert
     * @return Maskierter Wert
     */
    private static String escape(Object value)
    {
        // String.valueOf turns null into the text "null", and each single quote is doubled, so
        // "it's" becomes "it''s" inside the quoted SQL literal.
        return String.valueOf(value).replaceAll("'", "''");
    }

    /**
    * Prüft ob das Lock besteht
    * @param session
    * @return Wenn Lock gültig => true;
    * @throws SeratioException
    *
    */
    public boolean checkLock( ISession session ) throws SeratioException
    {
   	 	// Validity is decided by the connection for the id kept by the last successful
   	 	// lockMetaData.
   	 	return seratio.checkLock(lockId);
    }

}
