/*
 * Keeps an in-memory cache of groups read from the SWAGM_GROUP table and writes group changes back
 * to the database. Container 0 holds single groups and is looked up by GUID in getGroup. Container
 * 1 holds one EntryList per group.getKey(1); getGroups(String) and getSystemMembers read these
 * lists by system ID. load and reload fill both containers, and getGroups(IGroupMember) and
 * getGroupInformation also load missing groups one at a time while they resolve SWAGM_RELATION
 * rows. storeGroup inserts or updates a row and then updates the cache or the stored names, and
 * delete removes the group from the cache before deleting its row.
 */
package de.ralvilor.bluelineimpl.evita.orga.impl;

import com.sytavia.blueline.BlueLineException;
import com.sytavia.blueline.IGroup;
import com.sytavia.blueline.IGroupMember;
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
import de.ralvilor.shared.seratio.SeratioException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Contains all IGroup instances.
 */
public class GroupContainer extends SeratioContainer implements ISystemMemberSource
{
	/**
	 * Supplies the access identifier that insertGroupInContainer attaches to each group before
	 * caching it.
	 */
	private EvitaSecurityManager evitaSecurityManager = null;

	private static Logger log = Logger.getLogger(GroupContainer.class);

	public GroupContainer(
		ISeratioConnection seratioCon, EvitaSecurityManager evitaSecurityManager, OrgaManager orgaManager)
	{
		// Two containers by default, which matches the indices 0 and 1 used by every method in
		// this class.
		super(seratioCon, 2, orgaManager);
		this.evitaSecurityManager = evitaSecurityManager;
	}

	public GroupContainer(
		ISeratioConnection seratioCon, EvitaSecurityManager evitaSecurityManager, int cntContainers, OrgaManager orgaManager)
	{
		super(seratioCon, cntContainers, orgaManager);
		this.evitaSecurityManager = evitaSecurityManager;
	}

	public void reload() throws BlueLineException
	{
		// Clearing first makes the cache hold only the rows read by this load.
		resetAllContainers();
		load();
	}
	
	public void load() throws BlueLineException
	{
		loadGroups();
	}
	
	/**
	 * Attaches an access identifier, stores the group in container 0 and appends it to the
	 * EntryList for its container-1 key. The list is created when the first group with that key
	 * arrives.
	 */
	private void insertGroupInContainer(final Group group)
	{
		IAccessIdentifier accIdent =
				evitaSecurityManager.getIAccessIdentifier(
					group.getSystemID(),
					GroupRelation.TYPE_GROUP,
					group.getGUID());
		// With this fallback every cached group has a non-null identifier, with "-1" in the first
		// constructor argument.
		if (accIdent == null)
		{
			// No identifier available, create a dummy
			accIdent =
				new AccessIdentifier(
					"-1",
					group.getGUID(),
					group.getName(),
					group.getSystemID(),
					GroupRelation.TYPE_GROUP);
		}
		group.setAccessIdentifier(accIdent);
		putEntry(0, group);
		EntryList el = (EntryList) getEntity(1, group.getKey(1));
		if (el == null)
		{
			el = new EntryList(group.getKey(1));
			putEntry(1, el);
		}
		el.appendEntry(group);
	}	
	
	public void loadGroups() throws BlueLineException
	{
		try
		{
			//1. Build SQL statement
			String sqlCmd =
				"SELECT "
					+ Group.getAttributeList()
					+ " FROM "
					+ "SWAGM_GROUP";
			
			//2. Execute
			ResultSet rs = seratioCon.executeQuery(sqlCmd);
			
			//3. Fetch
			try
			{
				// A row whose system ID orgaManager cannot resolve gets a null system and is left
				// out of the cache, so getGroup returns null for it.
				while(rs.next())
				{
					Group group =
						new Group(rs);
					ISystem system = orgaManager.getSystem(group.getSystemID());
					group.setSystem(system);
					
					if (system!=null)
						insertGroupInContainer(group);
				}
			}
			finally
			{
				// Closing in finally releases the result set even when building a Group from a row
				// throws.
				rs.close();
			}
		}
		catch (SQLException e)
		{
			throw new BlueLineException(e);
		}
	}
	
	/**
	 * Loads the group with this GUID into the cache. It reports nothing, so callers look the group
	 * up again with getGroup to learn whether it arrived. The systemID argument is not used in the
	 * query.
	 */
	private void loadGroup (String groupID, String systemID)
	{
		try
		{
			//1. Build SQL statement
			String sqlCmd =
				"SELECT "
					+ Group.getAttributeList()
					+ " FROM "
					+ "SWAGM_GROUP"
					+ " WHERE " + "SWAGM_GROUP_GUID" + " = "
					+ UserContainer.databaseString(groupID);
			
			//2. Execute
			ResultSet rs = seratioCon.executeQuery(sqlCmd);
			
			//3. Fetch
			while(rs.next())
			{
				Group group =
					new Group(rs);
				ISystem system = orgaManager.getSystem(group.getSystemID());
				group.setSystem(system);
				if (system!=null)
					insertGroupInContainer(group);
			}
			rs.close();
		}
		catch (SQLException e)
		{
			// error
		}
		catch (SeratioException se)
		{
			// error
		}
	}
	
	public IGroup getGroup(final String guid)
	{
		// Returns null when the GUID is not cached; nothing is loaded here.
		return (Group) getEntity(0, guid);
	}

	/**
	 * Reads the relation rows whose member GUID, type and system ID all match gm. Each row's
	 * parent group is resolved from the cache, and a group is loaded by GUID on a cache miss.
	 * Returns null, not an empty array, when no group resolves or a database error is logged.
	 */
	public IGroup[] getGroups(IGroupMember gm)
	{
		try
		{
			//1. Build SQL statement
			String sqlCmd =
				"SELECT "
					+ GroupRelation.getAttributeList()
					+ " FROM "
					+ GroupRelation.DEF_TABLE
					+ " WHERE " + GroupRelation.COL_RELATION_GUID + " = "
					+ UserContainer.databaseString(gm.getGUID())
					+ " AND   "
					+ GroupRelation.COL_RELATION_TYPE + " = "
					+ UserContainer.databaseString(gm.getType())
					+ " AND   "
					+ GroupRelation.COL_RELATION_SYSTEMID + " = "
					+ UserContainer.databaseString(gm.getSystemID());
			
			//2. Execute
			ResultSet rs = seratioCon.executeQuery(sqlCmd);
			
			//3. Fetch
			Vector v = new Vector();
			try
			{
				while(rs.next())
				{
					GroupRelation rel =
						new GroupRelation(rs);
					IGroup group = getGroup(rel.getGroupID());
					if (group==null)
					{
						// Lazy load for a parent group that was not in the cache when load ran.
						loadGroup(rel.getGroupID(),gm.getSystemID());
						group = getGroup(rel.getGroupID());
					}
					// Still null if no row has that GUID or its system is unknown; such relations
					// are skipped.
					if (group!=null)
					{
						v.addElement(group);
					}
				}
			}
			finally
			{
				rs.close();
			}
			
			// Callers must handle null here, because an empty result is never returned as a
			// zero-length array.
			if (v.size()==0)
			{
				return null;
			}
			Group[] result =
				new Group[v.size()];
			v.copyInto(result);
			return result;
		}
		catch (SQLException e)
		{
			log.error("Problem reading group relations for member " + gm.getGUID(), e);
		}
		catch (SeratioException e)
		{
			log.error("Problem reading group relations for member " + gm.getGUID(), e);
		}

		return null;
	}
	
	/**
	 * Collects the parent groups of every Role and Unit relation, keyed by system ID + type +
	 * member GUID with no separator. For example, system "S1", type "Role" and member "R7" give
	 * the key "S1RoleR7". Each value starts as a Vector and is turned into a Group[] at the end.
	 * After a database error the groups collected so far are still returned.
	 */
	public HashMap getGroupInformation ()
	{
		HashMap map = new HashMap();
		// Records each new key so the second pass can replace exactly those Vector values with
		// arrays.
		Vector ids = new Vector();
		try
		{
			//1. Build SQL statement
			String sqlCmd =
				"SELECT "
					+ GroupRelation.getAttributeList()
					+ " FROM "
					+ GroupRelation.DEF_TABLE
					+ " WHERE (" 
					+ GroupRelation.COL_RELATION_TYPE + " = "
					+ "'" + GroupRelation.TYPE_ROLE + "'"
					+ " OR   "
					+ GroupRelation.COL_RELATION_TYPE + " = "
					+ "'" + GroupRelation.TYPE_UNIT + "'"
					+ ")";
			
			//2. Execute
			ResultSet rs = seratioCon.executeQuery(sqlCmd);
			
			//3. Fetch
			while(rs.next())
			{
				GroupRelation rel =
					new GroupRelation(rs);
				IGroup group = getGroup(rel.getGroupID());
				if (group==null)
				{
					loadGroup(rel.getGroupID(),rel.getSystemID());
					group = getGroup(rel.getGroupID());
				}
				if (group!=null)
				{
					String id = 
						rel.getSystemID() + rel.getType() +	rel.getUserID();
					Vector v = (Vector) map.get(id);
					if (v==null)
					{
						v = new Vector();
						map.put(id,v);
						ids.addElement(id);
					}
					v.addElement(group);
				}
			}
			rs.close();
		}
		catch (SeratioException e)
		{
			log.error("Problem reading group information, result may be incomplete", e);
		}
		catch (SQLException e)
		{
			log.error("Problem reading group information, result may be incomplete", e);
		}

		// Runs after the catch blocks as well, so a partial result also holds arrays and never
		// Vectors.
		Iterator it = ids.iterator();
		while (it.hasNext())
		{
			String id = (String) it.next();
			Vector v = (Vector) map.get(id);
			Group[] result = new Group[v.size()];
			v.copyInto(result);
			map.put(id,result);
		}

		return map;
	}

	/**
	 * Returns null when container 1 has no list for this key. Otherwise the entries are copied
	 * into a new IGroup array.
	 */
	public IGroup[] getGroups(final String systemID)
	{
		EntryList el = (EntryList) getEntity(1, systemID);
		if (el == null)
			return null;
		IContainerEntry[] es = el.getEnries();
		IGroup[] result = new IGroup[es.length];
		for (int i = 0; i < es.length; i++)
			result[i] = (IGroup) es[i];
		return result; 
	}

	/***
	 * 
	 * Propagates a changed group name to the identifier
	 * and relation tables.
	 */
	private void updateRelationNames(final Group group)
	{
		// The identifier update and the relation update are separate statements, and each failure
		// is only logged. One table can therefore get the new name while the other keeps the old
		// one.
		if (group.isNameChanged())
		{
			String sql =
				AccessIdentifier.createStatementForNameUpdate(
					group.getSystemID(),
					GroupRelation.TYPE_GROUP,
					group.getGUID(),
					group.getName());
			try
			{
				seratioCon.executeUpdate(sql);
			}
			catch (Throwable e)
			{
				log.error(
					"Problem changing the name in SWASM_IDENTIFIER for group "
						+ group.getName(), 
					e);
			}
			
			sql =
				GroupRelation.createStatementForNameUpdate(
					group.getSystemID(),
					GroupRelation.TYPE_GROUP,
					group.getGUID(),
					group.getName());
			try
			{
				seratioCon.executeUpdate(sql);
			}
			catch (Throwable e)
			{
				log.error(
					"Problem changing the name in SWAGM_RELATION for group "
						+ group.getName(), 
					e);
			}
		}
	}
	
	/**
	 * Same lookup as getGroups(String), but the result is typed as ISystemMember for the
	 * ISystemMemberSource interface.
	 */
	public ISystemMember[] getSystemMembers(final String systemID)
	{
		EntryList el = (EntryList) getEntity(1, systemID);
		if (el == null)
			return null;
		IContainerEntry[] es = el.getEnries();
		ISystemMember[] result = new ISystemMember[es.length];
		for (int i = 0; i < es.length; i++)
			result[i] = (ISystemMember) es[i];
		return result; 
	}

	/**
	 * Rejects a group that has no system ID or name. An empty GUID selects insert mode with a
	 * freshly generated GUID; otherwise the row with that GUID is updated. Exactly one affected
	 * row counts as success. In insert mode, any failure puts the GUID back to null so that a
	 * retry inserts again. Only inserts add the group to the cache, and only updates propagate the
	 * name.
	 */
	public void storeGroup (final IGroup igroup) throws BlueLineException
	{
		if (!(igroup instanceof Group))
		{
			throw new BlueLineException("Can only handle evITA Groups.");
		}
		Group group = (Group) igroup;
		
		boolean insert_mode = false;
		
		if ((group.getSystemID() == null) || (group.getSystemID().trim().length() == 0))
			throw new BlueLineException("Cannot store group without system ID");
		
		if ((group.getName() == null) || (group.getName().trim().length() == 0))
			throw new BlueLineException("Cannot store group without name");
		
		StringBuffer sql;
		// A GUID that is null or only blanks counts as missing, so the group is treated as new.
		if ((group.getGUID() == null) || (group.getGUID().trim().length() == 0))
		{
			// 1) create a new GUID (case insertion)
			UUID uuid = UUID.randomUUID();
			String groupID = uuid.toMsIDString();
			group.setGUID(groupID);			
			
			insert_mode = true;
			
			sql = new StringBuffer("INSERT INTO ");
			sql.append("SWAGM_GROUP");
			sql.append("(");
			sql.append(Group.getAttributeList());
			sql.append(") VALUES (");			
			sql.append(group.getInsertAttributeList());
			sql.append(")");
		}
		else
		{
			// 2) update an existing GUID (case update)
			sql = new StringBuffer("UPDATE ");
	
			sql.append("SWAGM_GROUP");
			
			sql.append(" SET ");
			sql.append("SWAGM_GROUP_SYSTEMID");
			sql.append("=");
			sql.append(UserContainer.databaseString(group.getSystemID()));
			sql.append(", ");
			sql.append("SWAGM_GROUP_DESCRIPTION");
			sql.append("=");
			sql.append(UserContainer.passwordString(group.getDescription()));
			sql.append(", ");
			sql.append("SWAGM_GROUP_TYPE");
			sql.append("=");
			sql.append(UserContainer.databaseString(group.getType()));
			sql.append(", ");
			sql.append("SWAGM_GROUP_NAME");
			sql.append("=");
			sql.append(UserContainer.databaseString(group.getName()));
			
			sql.append(" WHERE ");
			sql.append("SWAGM_GROUP_GUID");
			sql.append("=");
			sql.append(UserContainer.databaseString(group.getGUID()));
		}
		int res;
		try
		{
			res = seratioCon.executeUpdate(sql.toString());
		}
		catch (SeratioException e)
		{
			// Undoing the generated GUID keeps the object in its unsaved state.
			if (insert_mode)
				group.setGUID(null);
			throw e;
		}
		// 0 rows (for example an update of a GUID that is no longer in the table) or more than 1
		// row both fail.
		if (res != 1)
		{
			if (insert_mode)
				group.setGUID(null);
			throw new BlueLineException("Changed " + res + " groups, expected 1.");
		}
			
		if (insert_mode) insertGroupInContainer(group);
		
		// 3) On update, maintain the stored copies of the group name:
		if (!insert_mode) 
			{
				updateRelationNames(group);
			}
			
		// OK, reset the flag for name change
		group.setNameChanged(false);
	}
	
	/**
	 * Removes the group from both containers first and then deletes its row by GUID and system ID.
	 * If the DELETE throws, the group is already gone from the cache.
	 */
	public void delete(final IGroup igroup) throws BlueLineException
	{
		Group group = (Group) igroup;
		removeEntry(group);
		// Finds the group's EntryList by the same container-1 key that insertGroupInContainer
		// used.
		EntryList el = (EntryList) getEntity(1, group.getKey(1));
		if (el != null)
			el.deleteEntry(0, group);

		try
		{
			String sqlCmd =
				"DELETE FROM "
					+ "SWAGM_GROUP"
					+ " WHERE "
					+ "SWAGM_GROUP_GUID"
					+ " = " + UserContainer.databaseString(group.getGUID())
					+ " AND   "
					+ "SWAGM_GROUP_SYSTEMID"
					+ " = " + UserContainer.databaseString(group.getSystemID());
			seratioCon.executeUpdate(sqlCmd);
		}
		catch (SeratioException e)
		{
			throw new BlueLineException(e);
		}
	}
}
