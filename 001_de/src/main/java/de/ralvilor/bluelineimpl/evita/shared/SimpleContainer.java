/*
 * Holds Entry values in named sections, each a map from key to Entry, with a default section used
 * by every overload that takes no section name. Construction and clearAll create only the default
 * section. For a section name that has no map, getEntry returns null, while the put and clear
 * methods throw NullPointerException.
 */
package de.ralvilor.bluelineimpl.evita.shared;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class SimpleContainer {

	private HashMap map = new HashMap();
	private static final String defaultSection = "µDEFAULTSECTION";
	
	public SimpleContainer(){
		map.put(defaultSection, new HashMap());
	}
	
	/**
	 * A null name throws; an unknown name yields null.
	 */
	private Map getSection(String name){
		if(name == null)
			throw new NullPointerException("Section name can not be null!");
		return (Map)map.get(name);
	}
	
	protected void clearAll(){
		map = new HashMap();
		map.put(defaultSection, new HashMap());
	}
	
	protected void clear(){
		clear(defaultSection);
	}
	
	protected void clear(String section){
		Map m = getSection(section);
		if(!m.isEmpty())
			m.clear();
	}
	
	public Entry getEntry(String key){
		return getEntry(defaultSection, key);
	}
	
	public Entry getEntry(String section, String key){
		Map m = getSection(section);
		if(m ==  null)
			return null;
		return (Entry)m.get(key);
	}
	
	public Entry putEntry(String key, Entry value){
		return putEntry(defaultSection, key, value);
	}
	
	public Entry putEntry(String section, String key, Entry value){
		Map m = getSection(section);
		return (Entry)m.put(key, value);
	}
	
	public void putAllEntries(String key, Set entries){
		putAllEntries(defaultSection, key, entries);
	}
	
	/**
	 * Merges into the key's existing Entry or creates one; each element goes through
	 * Entry.setValue, so adding {a, b} to a fresh key yields a multi-value entry.
	 */
	public void putAllEntries(String section, String key, Set entries){
		Map m = getSection(section);
		Entry e = (Entry)m.get(key);
		if(e == null){
			e = new Entry();
			m.put(key, e);
		}
		
		Iterator it = entries.iterator();
		while(it.hasNext()){
			e.setValue(it.next());
		}
	}
	
	public void putAllEntries(Map entries){
		putAllEntries(defaultSection, entries);
	}
	
	/**
	 * Only keys that are absent or mapped to null get a new single-value Entry; existing entries
	 * stay unchanged, so putting {k: 2} where k holds 1 keeps 1.
	 */
	public void putAllEntries(String section, Map entries){
		Map m = getSection(section);
		Iterator it = entries.keySet().iterator();
		while(it.hasNext()){
			Object key = it.next();
			Entry e = null;
			if(m.containsKey(key)){
				e = (Entry)m.get(key);
			}
			if(e == null){
				e = new Entry();
				e.setValue(entries.get(key));
				m.put(key, e);
			}
		}
	}
}
