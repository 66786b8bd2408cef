package de.ralvilor.bluelineimpl.evita.orga.impl;

import com.sytavia.blueline.BlueLineException;
import com.sytavia.blueline.IRole;
import com.sytavia.blueline.ISystem;
import com.sytavia.blueline.security.IAccessIdentifier;

import de.ralvilor.bluelineimpl.evita.orga.interfaces.ISystemMember;
import de.ralvilor.bluelineimpl.evita.orga.interfaces.ISystemMemberSource;
import de.ralvilor.bluelineimpl.evita.security.impl.AccessIdentifier;
import de.ralvilor.bluelineimpl.evita.security.impl.EntryList;
import de.ralvilor.bluelineimpl.evita.security.impl.EvitaSecurityManager;
import de.ralvilor.bluelineimpl.evita.shared.IContainerEntry;
import de.ralvilor.bluelineimpl.evita.shared.SeratioContainer;
import de.ralvilor.shared.seratio.ISeratioConnection;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;

/**
 * Container for role objects.
 */
public class RoleContainer extends SeratioContainer implements ISystemMemberSource {

	private EvitaSecurityManager evitaSecurityManager;
	private static Logger log = Logger.getLogger("de.ralvilor.bluelineimpl.evita.orga.impl.RoleContainer");
	
	public RoleContainer(ISeratioConnection seratioCon, EvitaSecurityManager evitaSecurityManager, OrgaManager orgaManager) {
		super(seratioCon, 2, orgaManager);
		this.evitaSecurityManager = evitaSecurityManager;
	}

	public RoleContainer(ISeratioConnection seratioCon, EvitaSecurityManager evitaSecurityManager, int cntContainers, OrgaManager orgaManager) {
		super(seratioCon, cntContainers, orgaManager);
		this.evitaSecurityManager = evitaSecurityManager;
	}
	
	/**
	 * Reloads all roles from database
	 * @throws BlueLineException
	 */
	public void reload() throws BlueLineException {
		resetAllContainers();
		load();
	}
	
	/**
	 * loads all roles from database
	 * @throws BlueLineException
	 */
	public void load() throws BlueLineException {
		loadRoles();
	}
	
	/**
	 * Insert a role into the container.
	 * Controls if the access identifier exists and if not a new one is created.
	 * @param role role to insert
	 */
	private void insertRoleInContainer(Role role) {
		IAccessIdentifier accIdent = evitaSecurityManager.getIAccessIdentifier(role.getSystemID(), "Role", role.getGUID());
		if (accIdent==null) {
			// access identifier does not yet exist, so we have to create a new one!
			accIdent = new AccessIdentifier("-1", role.getId(), role.getName(), role.getSystemID(), "Role");
		} 
		role.setAccessIdentifier(accIdent);
		putEntry(0, role);
		EntryList el = (EntryList)getEntity(1, role.getKey(1));
		if (el==null) {
			el = new EntryList(role.getKey(1));
			putEntry(1, el);
		}
		el.appendEntry(role);
	}
	
	/**
	 * loads all roles from database
	 * @throws BlueLineException 
	 */
	public void loadRoles() throws BlueLineException {
		try {
			String sqlCmd = new StringBuffer()
				.append("SELECT ")
				.append(Role.getAttributeList())
				.append(" FROM ")
				.append("[1100]")
				.toString();
			ResultSet rs = seratioCon.executeQuery(sqlCmd);
			while (rs.next()) {
				Role role = new Role(rs);
				ISystem system = orgaManager.getSystem(role.getSystemID());
				role.setSystem(system);
				if (!role.isDeleted() && system!=null) {
					insertRoleInContainer(role);
				}
			}
			rs.close();
		} catch (SQLException e) {
			throw (new BlueLineException(e));
		}
	}
	
	
	/**
	 * Return a role.
	 * @param systemID system ID of the system which owns the role
	 * @param id role id of the role
	 * @return role or null if no role with this id exists
	 */
	public IRole getRole(String systemID, String id) {
		return (IRole)getEntity(0,Role.createKey(systemID, id));
	}
	
	/**
	 * Return all roles of a system.
	 * @param systemID system ID used to select roles
	 * @return array containing all roles of this system
	 */
	public IRole[] getRoles(String systemID) {
		EntryList el = (EntryList)getEntity(1,systemID);
		if (el==null)
			return null;
		IContainerEntry[] es = el.getEnries();
		IRole[] result = new IRole[es.length];
		for (int i=0; i<es.length; i++)
			result[i] = (IRole)es[i];
		return result;
	}
	
	/**
	 * Return all role as ISystemMembers.
	 * @param systemID system ID used to select roles
	 * @return array containing all roles of this system
	 */
	public ISystemMember[] getSystemMembers(String systemID) {
		EntryList el = (EntryList)getEntity(1,systemID);
		if (el==null)
			return null;
		IContainerEntry[] es = el.getEnries();
		ISystemMember[] result = new ISystemMember[es.length];
		for (int i=0; i<es.length; i++)
			result[i] = (ISystemMember)es[i];
		return result;
	}
	
	/**
	 * Return all roles.
	 * @return array containing all loaded roles
	 */
	public IRole[] getAll() {
		IContainerEntry[] entities = getEntities(0);
		IRole[] result = new IRole[entities.length];
		for (int i=0; i<entities.length; i++)
			result[i] = (IRole)entities[i];
		return result;
	}


	

	private void updateRelationNames(Role role) {
		if (role.isNameChanged()) {
			String sql = AccessIdentifier.createStatementForNameUpdate(role.getSystemID(), "Role", role.getId(), role.getName());
			try {		
				seratioCon.executeUpdate(sql);
			}
			catch (Throwable e) {
				log.error("Problem changing the name in SWASM_IDENTIFIER for role " + role.getName(),e);
			}
			
			sql = GroupRelation.createStatementForNameUpdate(role.getSystemID(), "Role", role.getId(), role.getName());
			try {
				seratioCon.executeUpdate(sql);
			}
			catch (Throwable e) {
				log.error("Problem changing the name in SWAGM_RELATION for role " + role.getName(),e);
			}	
		}
	}
	
	/**
	 * Stores a role in the database, inserting it if it has no id yet
	 * and updating it otherwise.
	 * @param irole role to store
	 * @throws BlueLineException if a problem with the database occurs
	 */
	public void storeRole(IRole irole) throws BlueLineException {
		if (!(irole instanceof Role))
			throw(new BlueLineException("Can only handle evITA Roles."));
		Role role = (Role)irole;
		if (role.getSystemID()==null || role.getSystemID().trim().length()==0)
			throw(new BlueLineException("Cannot store role without system ID"));
		if (role.getName()==null || role.getName().trim().length()==0)
			throw(new BlueLineException("Cannot store role without name"));
			String roleID;
			boolean insert_mode = false;
			StringBuffer sql;
			if (role.getId()==null || role.getId().equals("0000") || role.getId().trim().length()==0) {
				// no id -> insert new role
				roleID = DBHandler.getNewId(seratioCon, "90001101");
				role.setId(roleID);
				insert_mode = true;
				sql = new StringBuffer("INSERT INTO ");
				sql.append("[1100]");
				sql.append("(");
				sql.append(Role.getAttributeList());
				sql.append(") VALUES (");
				sql.append(role.getInsertAttributeList());
				sql.append(")");
			} else {
				// update existing role in database
				sql = new StringBuffer("UPDATE ");
				sql.append("[1100]");
				sql.append(" SET ");
				sql.append("[90001102]");
				sql.append("=");
				sql.append(UserContainer.databaseString(role.getSystemID()));
				sql.append(", ");
				sql.append("[90001103]");
				sql.append("=");
				sql.append(UserContainer.databaseString(role.getName()));
				sql.append(", ");
				sql.append("[90001104]");
				sql.append("=");
				sql.append(UserContainer.databaseString(role.getDescription()));
				sql.append(", ");
				sql.append("[90001105]");
				sql.append("=");
				sql.append(role.getAttributes() != null ? UserContainer.databaseString(role.getAttributes()) : "null");
				sql.append(" WHERE ");
				sql.append("[90001101]");
				sql.append("=");
				sql.append(UserContainer.databaseString(role.getId()));
				sql.append(" AND ");
				sql.append("[90001102]");
				sql.append("=");
				sql.append(UserContainer.databaseString(role.getSystemID()));
			}
			int res = seratioCon.executeUpdate(sql.toString());
			if (res!=1) {
				if (insert_mode)
					role.setId(null);
				throw new BlueLineException("Changed "+res+" roles, expected 1.");
			}
			// insert role in container
			if (insert_mode) {
				insertRoleInContainer(role);
			}
			
			if (!insert_mode) {
				// update the name in the relations if it has changed
				updateRelationNames(role);	
			}
			
			// reset name changed
			role.setNameChanged(false);
		}
}
