/*
 * Loads every row of the known-rights table into memory and groups the rights into one entry list
 * per object class ID, so callers can fetch all rights defined for a class. reload clears the
 * stored containers before querying again.
 */
package de.ralvilor.bluelineimpl.evita.security.impl;

import com.sytavia.blueline.BlueLineException;

import de.ralvilor.bluelineimpl.evita.orga.impl.OrgaManager;
import de.ralvilor.bluelineimpl.evita.shared.IContainerEntry;
import de.ralvilor.bluelineimpl.evita.shared.SeratioContainer;
import de.ralvilor.shared.seratio.ISeratioConnection;

import java.sql.ResultSet;
import java.sql.SQLException;

public class KnownRightsContainer extends SeratioContainer{


	public KnownRightsContainer(ISeratioConnection seratioCon, OrgaManager orgaManager){
		super(seratioCon,orgaManager);
	} 
	
	public void reload() throws BlueLineException{
		resetAllContainers();
		load();
	}
	
	
	public void load() throws BlueLineException {
		try{
			String sqlCmd="SELECT "+KnownRight.getAttributeList()+" FROM "+KnownRight.DEF_TABLE;
			ResultSet rs = seratioCon.executeQuery(sqlCmd);
			try{
			// Rows with the same class ID go into the same list, and the first row for a class
			// creates and registers that list.
			while (rs.next()){
				KnownRight kr = new KnownRight (rs);
				EntryList el = (EntryList)this.getEntity(kr.getKey(KnownRight.CONT_OBJ_CLASS_ID));
				if (el == null){
					el = new EntryList(kr.getKey(KnownRight.CONT_OBJ_CLASS_ID));
					putEntry(el);
				}
				el.appendEntry(kr);
			}
			}finally{
			// Closing in finally releases the result set even when a row fails to read; the
			// SQLException is then wrapped as a BlueLineException.
			rs.close();
			}
		}catch(SQLException e){
			throw new BlueLineException (e);
		}
	}
	
	/**
	 * Returns null, not an empty array, for an unknown class ID; otherwise the entries are copied
	 * one by one into a typed array.
	 */
	public KnownRight [] getKnownRights (String objClassID){
		EntryList el = (EntryList)this.getEntity(objClassID);
		if (el == null){
			return null;
		}
		IContainerEntry [] entries = el.getEnries();
		KnownRight[] rs = new KnownRight[entries.length];
		for (int i=0; i<rs.length; i++){
			rs[i] = (KnownRight)entries[i];
		}
		return rs;
	}
	
	public KnownRight [] getKnownRights (SecurityObjectClass objc){
		return getKnownRights (objc.getObjectClassID());
	}
}
