/*
 * Base for the caches in this package: keeps the Seratio connection for subclasses and a Hashtable
 * they fill through addData and read by key or by enumeration.
 */
package de.ralvilor.bluelineimpl.util;

import de.ralvilor.shared.seratio.ISeratioConnection;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public abstract class ReloadCacheContainer 
{
	protected ISeratioConnection	seratioCon = null;
	/**
	 * A Hashtable, so a null key or value throws NullPointerException and a repeated key replaces
	 * the old value.
	 */
	private Hashtable data = null;
	
	protected ReloadCacheContainer(ISeratioConnection seratioCon)
	{
		this.seratioCon = seratioCon;
		data = new Hashtable();
	}
	
	protected void addData(String key, Object o)
	{
		data.put(key, o);
	}
	
	protected Enumeration getKeys()
	{
		return data.keys();
	}

	protected Enumeration getElements()
	{
		return data.elements();
	}
	
	public Object getData(String key)
	{
		Object o = data.get(key);
		return o;
	}
	
	/**
	 * Returns a new Vector, so later addData calls don't change it.
	 */
	protected Vector getAllData()
	{
		Vector v = new Vector();
		Enumeration enumeration = data.elements();
		while (enumeration.hasMoreElements())
		{
			v.addElement(enumeration.nextElement());
		}
		return v;
	}
}
