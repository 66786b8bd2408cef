/*
 * Loads all security objects and makes them findable in two ways: through the base container by
 * class, system and GUID, and through its own map by class, system and name. load clears the map
 * before querying, and reload also clears the base containers first.
 */
package de.ralvilor.bluelineimpl.evita.security.impl;

import com.sytavia.blueline.BlueLineException;

import de.ralvilor.bluelineimpl.evita.orga.impl.OrgaManager;
import de.ralvilor.bluelineimpl.evita.shared.SeratioContainer;
import de.ralvilor.shared.seratio.ISeratioConnection;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

public class SecurityObjectContainer extends SeratioContainer{
	
	/**
	 * Maps the key classID##systemID##name to its SecurityObject and is rebuilt on each load.
	 */
	private HashMap securityObjects = new HashMap();
	
	public SecurityObjectContainer(ISeratioConnection seratioCon, OrgaManager orgaManager){
		super(seratioCon,orgaManager);		
	}
	
	public void reload() throws BlueLineException{
		resetAllContainers();
		load();
	}
	
	public void load() throws BlueLineException{
		try{
			securityObjects.clear();
			String sqlCmd="SELECT "+SecurityObject.getAttributeList()+" FROM "+SecurityObject.DEF_TABLE;
			ResultSet rs = seratioCon.executeQuery(sqlCmd);
			try{
			while (rs.next()){
				SecurityObject o = new SecurityObject (rs);	
				putEntry(o);
				// A later row with the same class, system and name replaces the earlier one in
				// this map.
				securityObjects.put(getSecurityObjectKey(o.getClassID(), o.getSystemID(), o.getName()), o);
			}				
			}finally{
				rs.close();
			}
		}catch(SQLException e){
			throw new BlueLineException (e);
		}
	}

	
	public SecurityObject getSecurityObject(String classID, String systemID, String guid){
		// Builds the key with SecurityObject.generateKey, so it matches the one getKey produced,
		// for example "C_S_G".
		return (SecurityObject)getEntity(SecurityObject.generateKey(classID, systemID, guid));
	}
	
	private String getSecurityObjectKey(final String classID, final String systemID, final String name){
		// Uses "##" as separator, unlike the "_" of the GUID key; for example class "C", system
		// "S" and name "report" give "C##S##report".
		return classID+"##"+systemID+"##"+name;
	}
	
	public SecurityObject getSecurityObjectByName(final String classID, final String systemID, final String name){
		return (SecurityObject)securityObjects.get(getSecurityObjectKey(classID, systemID, name));
	}
	
}
