/*
 * Loads all access entries except those of type 2 and indexes each one three ways: by access
 * identifier, by security object ID and by the pair. The same Right instance is appended to one
 * list in each index, so the three views agree after a load. Lookups return the entries of the
 * matching list, or null when nothing was loaded for that key.
 */
package de.ralvilor.bluelineimpl.evita.security.impl;

import com.sytavia.blueline.BlueLineException;
import com.sytavia.blueline.security.IAccessIdentifier;

import de.ralvilor.bluelineimpl.evita.orga.impl.OrgaManager;
import de.ralvilor.bluelineimpl.evita.shared.IContainerEntry;
import de.ralvilor.bluelineimpl.evita.shared.SeratioContainer;
import de.ralvilor.shared.seratio.ISeratioConnection;

import java.sql.ResultSet;
import java.sql.SQLException;

public class RightContainer extends SeratioContainer {

		
	public RightContainer(ISeratioConnection seratioCon, OrgaManager orgaManager){
		// The 3 matches the three key indexes, 0 to 2, defined in Right.
		super(seratioCon,3,orgaManager);		
	}
	
	
	public void reload() throws BlueLineException{
		resetAllContainers();
		load();
	}
	
	public void load() throws BlueLineException{
		try{
			// In SQL a row whose type is NULL also fails the != test, so only rows with a non-null
			// type other than '2' are loaded.
			String sqlCmd="SELECT "+Right.getAttributeList()+" FROM "+Right.DEF_TABLE+" WHERE "+Right.COL_ENTRY_TYPE+" != '2'";
			ResultSet rs = seratioCon.executeQuery(sqlCmd);
			try{
			while (rs.next()){
				Right r = new Right (rs);
				EntryList el = null;
				// The same get-or-create step repeats for each index; the first Right for a key
				// creates and registers its list.
				el = (EntryList)this.getEntity(Right.CONTAINER_ACCESS_IDENT, r.getKey(Right.CONTAINER_ACCESS_IDENT));
				if (el == null){
					el = new EntryList(r.getKey(Right.CONTAINER_ACCESS_IDENT));
					putEntry(Right.CONTAINER_ACCESS_IDENT, el);
				}
				el.appendEntry(r);
				el = (EntryList)this.getEntity(Right.CONTAINER_OBJID, r.getKey(Right.CONTAINER_OBJID));
				if (el == null){
					el = new EntryList(r.getKey(Right.CONTAINER_OBJID));
					putEntry(Right.CONTAINER_OBJID, el);
				}
				el.appendEntry(r);
				el = (EntryList)this.getEntity(Right.CONTAINER_ACCESS_IDENT_OBJID, r.getKey(Right.CONTAINER_ACCESS_IDENT_OBJID));
				if (el == null){
					el = new EntryList(r.getKey(Right.CONTAINER_ACCESS_IDENT_OBJID));
					putEntry(Right.CONTAINER_ACCESS_IDENT_OBJID, el);
				}
				el.appendEntry(r);
			}
			}finally{
				// Runs even if a row fails to read, and the SQLException is then rethrown wrapped.
				rs.close();
			}
		}catch(SQLException e){
			throw new BlueLineException (e);
		}
	}
	
	
	public Right [] getRightsByAccessIdent (IAccessIdentifier ident){
		EntryList el = (EntryList)this.getEntity(Right.CONTAINER_ACCESS_IDENT, ident.getID());
		// Returns null, not an empty array, when the identifier has no entries.
		return (el == null ? null : (Right [])el.getEnries());
	}
	
	public Right [] getRightsBySecurityObjectID (String securityObjectID){
		EntryList el = (EntryList)this.getEntity(Right.CONTAINER_OBJID, securityObjectID);
		return (el == null ? null : (Right [])el.getEnries());			
	}

	public Right [] getRightsBySecurityObject (SecurityObject secObj){
		return getRightsBySecurityObjectID(secObj.getObjectID());
		
	}
	
	
	public Right [] getRightsByAccessIdentAndSecurityObject (IAccessIdentifier ident, SecurityObject secObj){
		// The key comes from Right.generateKey, so it matches the one getKey stored, for example
		// "A1_O7".
		EntryList el = (EntryList)this.getEntity(Right.CONTAINER_ACCESS_IDENT_OBJID, Right.generateKey(Right.CONTAINER_ACCESS_IDENT_OBJID, new String[]{ident.getID(), secObj.getObjectID()}));
		
		if (el == null){
			return null;
		}
		// Copies the entries one by one into a typed Right array.
		IContainerEntry [] entries = el.getEnries();
		Right[] rs = new Right[entries.length];
		for (int i=0; i<rs.length; i++){
			rs[i] = (Right)entries[i];
		}
		return rs;
	}
	
}
