/*
 * Builds a per-user cache of Role arrays from four reads on the connection. Units and roles are
 * first loaded into maps keyed by their ids. Organisation rows then link each role to its unit and
 * system, and nest units under parent units. Finally, user-role rows are grouped by user id and
 * stored through addData. The SystemContainer passed in must already hold the systems, because
 * each role's system is looked up there during init; getUserRoleList reads back what init stored.
 */
package de.ralvilor.bluelineimpl.util;

import com.sytavia.blueline.BlueLineException;
import com.sytavia.blueline.security.IAccessIdentifier;

import de.ralvilor.bluelineimpl.ITASystem;
import de.ralvilor.bluelineimpl.Role;
import de.ralvilor.bluelineimpl.Unit;
import de.ralvilor.bluelineimpl.User;
import de.ralvilor.bluelineimpl.evita.orga.impl.OrgaManager;
import de.ralvilor.bluelineimpl.evita.security.impl.AccessIdentifier;
import de.ralvilor.bluelineimpl.evita.security.impl.EvitaSecurityManager;
import de.ralvilor.shared.seratio.ISeratioConnection;
import de.ralvilor.shared.seratio.SeratioException;
import de.ralvilor.shared.seratio.elements.DBOrganisation;
import de.ralvilor.shared.seratio.elements.DBRole;
import de.ralvilor.shared.seratio.elements.DBUnit;
import de.ralvilor.shared.seratio.elements.DBUserRoleGroup;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.log4j.Logger;

public class RoleContainer extends ReloadCacheContainer
{
	/**
	 * Shared system cache, queried once for each role row in init to attach an ITASystem to the
	 * new Role.
	 */
	private SystemContainer systemContainer = null;
	private Logger logger = Logger.getLogger("blueline.seratio.role");
	
	public RoleContainer(ISeratioConnection seratioCon, SystemContainer systemContainer)
	{
		super(seratioCon);
		this.systemContainer = systemContainer;
	}

  public void init(EvitaSecurityManager evitaSecurityManager, OrgaManager orgaManager) throws BlueLineException
  {
  	try
  	{
	  	//Units und Orgaeinträge für Rollen werden für den Aufbau der Hierarchie benötigt.
	  	Hashtable unitList = getDBUnitList(evitaSecurityManager, orgaManager);
	  	Hashtable roleList = getDBRoleList(evitaSecurityManager, orgaManager);
	  	// Role id to finished Role; a role lands here only if its unit and role rows were found
	  	// and its system resolved.
	  	Hashtable roleUnit = new Hashtable();
    	String sqlCmd = "SELECT " + DBOrganisation.getAttributeList() +
                    " FROM " + "[1400]";
    	ResultSet rs = seratioCon.executeQuery(sqlCmd);
    	while (rs.next())
    	{
    		DBOrganisation dbOrga = new DBOrganisation();
    		dbOrga.setAttributeValues(rs);
    		if (!dbOrga.isDeleted())
    		{
    			// For role rows, parentID names the unit and roleUnitID names the role; a row
    			// whose unit or role is missing from the maps is silently dropped.
    			if (dbOrga.getType().equals("R")) //Role
    			{
		    		DBUnit dbUnit = (DBUnit) unitList.get(dbOrga.getParentID());
		    		DBRole dbRole = (DBRole) roleList.get(dbOrga.getRoleUnitID());
		    		if (dbUnit != null && dbRole != null)
		    		{
		    			// The unit is set on the DBRole before the system check, so a role skipped
		    			// below still keeps its unit link.
		    			dbRole.setUnit(dbUnit);
		    			ITASystem system = systemContainer.get(dbOrga.getSystemID());
		    			if (system == null)
		    			{
		    				logger.warn("Can't get system with id >"+dbOrga.getSystemID()+"< for role >"+dbRole.getRoleID()+"<");
		    				// Skipping here keeps the role out of roleUnit, so every user
		    				// assignment to it is ignored in the second loop.
		    				continue;
		    			}
		    			// A fresh Unit is built per role row, so two roles under the same unit get
		    			// separate Unit objects with their own group lookups.
		    			Unit unit = new Unit(dbUnit, system);
		    			unit.setGroups(orgaManager.getGroups(unit));
		    			Role role = new Role(dbRole, system, unit);
		    			role.setGroups(orgaManager.getGroups(role));
		    			roleUnit.put(dbRole.getRoleID(), role);
		    		}
    			}
    			else if (dbOrga.getType().equals("U")) //UnitInUnit
    			{
    				if (dbOrga.getParentID() != null && dbOrga.getRoleUnitID() != null)
    				{
			    		DBUnit dbUnitPar = (DBUnit) unitList.get(dbOrga.getParentID());
			    		DBUnit dbUnit = (DBUnit) unitList.get(dbOrga.getRoleUnitID());
			    		// Self-links are skipped case-insensitively, e.g. child "a1" under parent
			    		// "A1" sets no parent.
			    		if (dbUnit != null && dbUnitPar != null && 
			            !dbOrga.getRoleUnitID().equalsIgnoreCase(dbOrga.getParentID()))
			    		{
			    			dbUnit.setParent(dbUnitPar);
			    		}
    				}
    			}
    		}
    	} 
    	rs.close();
    	//map UserID auf Vector mit den Rollen
    	Hashtable tmpUserRoleList = new Hashtable();
    	sqlCmd = "SELECT " + DBUserRoleGroup.getAttributeList() +
    	                " FROM " + "[1300]";
    	rs = seratioCon.executeQuery(sqlCmd);
    	while (rs.next())
    	{
    		DBUserRoleGroup dbURG = new DBUserRoleGroup();
    		dbURG.setAttributeValues(rs);
    		if (!dbURG.isDeleted())
    		{
    			// Assignments to roles not in roleUnit are dropped; duplicate rows for the same
    			// user and role add that Role twice to the user's vector.
    			Role role = (Role) roleUnit.get(dbURG.getRoleID());
    			if (role != null)
    			{
    				Vector roles = (Vector) tmpUserRoleList.get(dbURG.getUserID());
    				if (roles == null)
    				{
    					roles = new Vector();
    					tmpUserRoleList.put(dbURG.getUserID(), roles);
    				}
    				roles.addElement(role);
    			}
    		}
    	}
    	rs.close();
    	// Each user's vector becomes a Role[] before caching, so users without any valid role get
    	// no entry at all.
    	Enumeration enumeration = tmpUserRoleList.keys();
    	while (enumeration.hasMoreElements())
    	{
    		String userID = (String) enumeration.nextElement();
    		Vector roles = (Vector) tmpUserRoleList.get(userID);
    		Role[] roleArray = new Role[roles.size()];
    		roles.copyInto(roleArray);
    		super.addData(userID, roleArray);
    	}
	  }
  	catch(SQLException e)
  	{
  		throw new BlueLineException(e);
  	}
  }

  public Role[] getUserRoleList(User user) throws BlueLineException
  {
    // Returns the Role[] that init stored under the user's id, cast from the inherited cache.
    Role[] roles = (Role[]) super.getData(user.getId());
    return roles;
  }

  private Hashtable getDBUnitList(EvitaSecurityManager evitaSecurityManager, OrgaManager orgaManager) throws SQLException, SeratioException
  {
    String sqlCmd = "SELECT " + DBUnit.getAttributeList() +
                    " FROM " + "[1200]";
    Hashtable list = new Hashtable();
    ResultSet rs = seratioCon.executeQuery(sqlCmd);
    while (rs.next())
    {
      DBUnit unit = new DBUnit();
      unit.setAttributeValues(rs);
    	if (!unit.isDeleted())
    	{
        // When the security manager has no identifier for the unit, a placeholder with id "-1" is
        // built from the unit's own id, name and system so every unit carries one.
        IAccessIdentifier accIdentUnit = evitaSecurityManager.getIAccessIdentifier(unit.getSystemID(), "Unit", unit.getUnitID());
        if (accIdentUnit == null)
        {
          accIdentUnit = new AccessIdentifier("-1", unit.getUnitID(), unit.getName(), unit.getSystemID(), "Unit");
        }
      	unit.setAccessIdentifier(accIdentUnit);
      	list.put(unit.getUnitID(), unit);
    	}
    }
    rs.close();
    return (list);
  }

  private Hashtable getDBRoleList(EvitaSecurityManager evitaSecurityManager, OrgaManager orgaManager) throws SQLException, SeratioException
  {
    String sqlCmd = "SELECT " + DBRole.getAttributeList() +
                    " FROM " + "[1100]";
    Hashtable list = new Hashtable();
    ResultSet rs = seratioCon.executeQuery(sqlCmd);
    while (rs.next())
    {
      DBRole role = new DBRole();
      role.setAttributeValues(rs);
    	if (!role.isDeleted())
    	{
        // Unlike units, roles get no placeholder; whatever the lookup returns is set as is.
        IAccessIdentifier accIdentRole = evitaSecurityManager.getIAccessIdentifier(role.getSystemID(), "Role", role.getRoleID());
      	role.setAccessIdentifier(accIdentRole);
      	list.put(role.getRoleID(), role);
    	}
    }
    rs.close();
    return (list);
  }
}
