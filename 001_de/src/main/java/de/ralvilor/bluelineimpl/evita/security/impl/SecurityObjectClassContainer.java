/*
 * Loads every object class row and registers each one as an entry, so a class can then be looked
 * up by its name. reload clears the stored containers first, and getSecurityObjectClassByName
 * looks up the key built by SecurityObjectClass.getKey.
 */
package de.ralvilor.bluelineimpl.evita.security.impl;

import com.sytavia.blueline.BlueLineException;

import de.ralvilor.bluelineimpl.evita.orga.impl.OrgaManager;
import de.ralvilor.bluelineimpl.evita.shared.SeratioContainer;
import de.ralvilor.shared.seratio.ISeratioConnection;

import java.sql.ResultSet;
import java.sql.SQLException;

public class SecurityObjectClassContainer extends SeratioContainer{
	
	public SecurityObjectClassContainer(ISeratioConnection seratioCon, OrgaManager orgaManager){
		super(seratioCon,orgaManager);
	}
	
	public void reload() throws BlueLineException{
		resetAllContainers();
		load();
	}
	
	public void load() throws BlueLineException{
		try{
			String sqlCmd="SELECT "+SecurityObjectClass.getAttributeList()+" FROM "+SecurityObjectClass.DEF_TABLE;
			ResultSet rs = seratioCon.executeQuery(sqlCmd);
			try{
				while (rs.next()){
					SecurityObjectClass ok = new SecurityObjectClass (rs);
					// Each row becomes a separate SecurityObjectClass instance registered through
					// putEntry.
					putEntry(ok);
				}
			}finally{
				rs.close();
			}
		}catch(SQLException e){
			throw new BlueLineException (e);
		}
	}

	
	public SecurityObjectClass getSecurityObjectClassByName (final String objClassName){
		// Uses the CONT_OBJ_CLASS_NAME index, whose key getKey builds from the class name.
		return (SecurityObjectClass)getEntity(SecurityObjectClass.CONT_OBJ_CLASS_NAME, objClassName);
	}	
}
