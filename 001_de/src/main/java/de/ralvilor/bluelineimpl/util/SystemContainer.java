/*
 * Caches ITASystem objects keyed by system id: init loads every row of the system table, reaload
 * fetches a single one, and getAll returns the cached systems sorted by name.
 */
package de.ralvilor.bluelineimpl.util;

import com.sytavia.blueline.BlueLineException;

import de.ralvilor.bluelineimpl.ITASystem;
import de.ralvilor.shared.seratio.ISeratioConnection;
import de.ralvilor.shared.seratio.elements.DBITASystem;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

public class SystemContainer extends ReloadCacheContainer
{
	public SystemContainer(ISeratioConnection seratioCon)
	{
		super(seratioCon);
	}

  public void init() throws BlueLineException
  {
  	try
  	{
	  	//Alle Systeme laden
	  	String sqlCmd = "SELECT " + DBITASystem.getAttributeList() + 
	  	                " FROM " + "[3000]";
	  	ResultSet rs = seratioCon.executeQuery(sqlCmd);
	  	while (rs.next())
	  	{
	  		DBITASystem dbSystem = new DBITASystem();
	  		dbSystem.setAttributeValues(rs);
	  		// Every row read is cached under its system id, with no deleted-row filter as in
	  		// RoleContainer.
	  		addData(dbSystem.getSystemID(), new ITASystem(dbSystem));
	  	}
	  	rs.close();
	  }
  	catch(SQLException e)
  	{
  		throw new BlueLineException(e);
  	}
  }

  public ITASystem get(String id) throws BlueLineException
  {
  	return (ITASystem) super.getData(id);
  }

	/**
	 * Systems without a name sort first, named ones compare by name, and two unnamed ones compare
	 * by id.
	 */
	private class SystemComparator implements Comparator
	{
		public int compare(Object o1, Object o2)
		{
			if (o1 instanceof ITASystem && o2 instanceof ITASystem)
			{
				ITASystem system1 = (ITASystem) o1;
				ITASystem system2 = (ITASystem) o2;
				if (system1.getName() != null)
					return system2.getName() == null ? 1 : system1.getName().compareTo(system2.getName());
				else if (system2.getName() != null)
					return -1;
				else
					return system1.getId().compareTo(system2.getId());
			}
			else
				return o1.hashCode() - o2.hashCode();
		}	  
	}
	
  public ITASystem[] getAll() throws BlueLineException
  {
    Vector systems = super.getAllData();
    // The vector from getAllData is sorted with SystemComparator before copying into the returned
    // array.
    Collections.sort(systems, new SystemComparator());
    ITASystem[] ret = new ITASystem[systems.size()];
    systems.copyInto(ret);
  	return ret;
  }  
  
  /**
   * Queries one system by id and returns null when no row matches; only the first row is used if
   * several match.
   */
  protected ITASystem reaload(String systemid) throws BlueLineException
  {
  	try
  	{
	  	//Einzelnes System laden; Hochkommas in der ID werden verdoppelt
	  	String sqlCmd = "SELECT " + DBITASystem.getAttributeList() + 
	  	                " FROM " + "[3000]" + 
	  	                " WHERE " + "[90003001]" + "='"+(systemid == null ? null : systemid.replace("'", "''"))+"'";
	  	ITASystem itasystem = null;
	  	ResultSet rs = seratioCon.executeQuery(sqlCmd);
	  	if (rs.next())
	  	{
	  		DBITASystem dbSystem = new DBITASystem();
	  		dbSystem.setAttributeValues(rs);
	  		itasystem = new ITASystem(dbSystem);
	  	}
	  	rs.close();
	  	return itasystem;
	  }
  	catch(SQLException e)
  	{
  		throw new BlueLineException(e);
  	}
  }  
}
