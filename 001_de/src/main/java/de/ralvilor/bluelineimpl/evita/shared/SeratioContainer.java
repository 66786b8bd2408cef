/*
 * Abstract base that keeps a Seratio connection, an OrgaManager and an array of Hashtables called
 * containers, each indexing IContainerEntry objects by the key the entry reports for that
 * container's index. Subclasses fill the tables in load and reload through the protected put, get
 * and reset methods. The methods without an index work on container 0, and putEntry(entry) creates
 * that single table when the public constructor left the array null. Reads with a bad index return
 * null, while indexed writes and resets throw ArrayIndexOutOfBoundsException.
 */
package de.ralvilor.bluelineimpl.evita.shared;

import com.sytavia.blueline.BlueLineException;

import de.ralvilor.bluelineimpl.evita.orga.impl.OrgaManager;
import de.ralvilor.shared.seratio.ISeratioConnection;

import java.util.Enumeration;
import java.util.Hashtable;

public abstract class SeratioContainer {
	protected ISeratioConnection seratioCon = null;
	private Hashtable entries 				= new Hashtable();
	private Hashtable[] containers			= null;
	protected OrgaManager orgaManager		= null;

	public SeratioContainer(ISeratioConnection seratioCon, OrgaManager orgaManager)
	{
		this.seratioCon  = seratioCon;
		this.orgaManager = orgaManager;
	}
	
	/**
	 * Creates all tables up front, so that cntContainers 3 allows indexes 0, 1 and 2 in every
	 * indexed method.
	 */
	protected SeratioContainer(ISeratioConnection seratioCon, int cntContainers, OrgaManager orgaManager)
	{
		this.seratioCon   = seratioCon;
		this.orgaManager = orgaManager;
		containers		  = new Hashtable[cntContainers];
		for(int i=0;i<containers.length; i++)
			containers[i] = new Hashtable(); 
	}
	
	public abstract void load() throws BlueLineException;
	
	/**
	 * L&ouml;scht alle gecachten Daten (inkl. Top Ebene) und l&auml;dt neu
	 */
	public abstract void reload() throws BlueLineException;
	
	protected IContainerEntry getEntity(String key)
	{
		if (containers == null)
			return null;
		return (IContainerEntry)containers[0].get(key);
	}
	
	protected IContainerEntry[] getEntities()
	{
		return getEntities(0);
	}
	
	/**
	 * Copies the table's values into a new array in the Hashtable's enumeration order, which is
	 * unspecified.
	 */
	protected IContainerEntry[] getEntities(int container)
	{
		if (containers == null || container < 0 || container >= containers.length)
			return null;
		Enumeration enumeration = containers[container].elements();
		IContainerEntry[] result = new IContainerEntry[containers[container].size()];
		int i = 0;
		for(; enumeration.hasMoreElements();)
			result[i++] = (IContainerEntry)enumeration.nextElement();
		return result;
	}
	
	/**
	 * Keys by getKey(0) and replaces any entry with the same key; the table it creates is the only
	 * one, so indexed puts for other numbers still throw.
	 */
	protected void putEntry(IContainerEntry entry)
	{
		if (containers == null)
		{
			containers = new Hashtable[1];
			containers[0] = new Hashtable();
		}
		containers[0].put(entry.getKey(0),entry);
	}
	
	/**
	 * Removes by the key the entry reports now, so the key must be the one it had when it was put.
	 */
	protected void removeEntry(IContainerEntry entry)
	{
		if (containers == null || containers[0] == null)
			return;
		containers[0].remove(entry.getKey(0));
	}
	
	
	protected IContainerEntry getEntity(int container, String key)
	{
		if (containers == null || container < 0 || container >= containers.length)
			return null;
		return (IContainerEntry)containers[container].get(key);
	}
	
	/**
	 * The key comes from entry.getKey(container), so one entry can sit under different keys in
	 * different tables.
	 */
	protected void putEntry(int container, IContainerEntry entry)
	{
		if (containers == null || container < 0 || container >= containers.length)
			throw new ArrayIndexOutOfBoundsException("Wrong Containernumber:" + container);
		containers[container].put(entry.getKey(container),entry);
	}
	
	/**
	 * Keeps the number of containers; an instance that never had containers is left as it is.
	 */
	protected void resetAllContainers()
	{
		if (containers == null)
			return;
		for(int i=0;i<containers.length; i++)
			containers[i] = new Hashtable(); 
	}
	
	protected void resetContainer(int container)
	{
		if (containers == null || container < 0 || container >= containers.length)
			throw new ArrayIndexOutOfBoundsException("Wrong Containernumber:" + container);
		containers[container] = new Hashtable();
	}

}
