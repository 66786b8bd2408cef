package de.ralvilor.bluelineimpl.evita.shared;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Eintrag f&uuml;r simple sections (map of
 * map)
 * kann nur einzelne oder mehrere Werte (s.
 * setValue) halten!
 */
public class Entry {
	/**
	 * Holds either one value in single or several in multi, never both. singleValue tells which
	 * field is in use.
	 */
	private Object single = null;
	private HashSet multi = null;
	private boolean singleValue = true;
	public boolean isSingleValue(){
		return singleValue;
	}
	
	/**
	 * A second call always switches to multi mode, even if it repeats the first value; the set
	 * then holds one element. A null value while in single mode leaves the entry empty.
	 */
	public void setValue(Object value){
		if(!singleValue){
			multi.add(value);
		}
		else
		{
			if(single == null){
				single = value;
			}
			else
			{
				singleValue = false;
				multi = new HashSet();
				multi.add(single);
				multi.add(value);
				single = null;
			}
		}
	}
	
	public Object getSingleValue(){
		return single;
	}
	
	public Iterator getMultiValues(){
		return Collections.unmodifiableSet(multi).iterator();
	}
}
