/*
 * Caches Descriptor objects built from descriptor rows, each joined with its system from
 * SystemContainer and its format from a DescriptorFormatContainer that init creates and fills
 * first. Entries are keyed descId|version|systemId; lookups without a version scan every key and
 * keep the highest version, and the versioned get falls back step by step to that scan and then to
 * a database reload whose result is cached. getByName and getAll reduce matches to one descriptor
 * per ID, keeping the newest, and merge in entries from virtuelDescriptors.
 */
package de.ralvilor.bluelineimpl.util;

import com.sytavia.blueline.BlueLineException;
import com.sytavia.blueline.IDescriptorFormat;

import de.ralvilor.bluelineimpl.Descriptor;
import de.ralvilor.bluelineimpl.ITASystem;
import de.ralvilor.shared.seratio.ISeratioConnection;
import de.ralvilor.shared.seratio.elements.DBDescriptor;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.log4j.Logger;

/**
 * Caches descriptors under descId + version + systemId, joined with '|' separators.
 * virtuelDescriptors is only consulted as a fallback.
 */
public class DescriptorContainer extends ReloadCacheContainer {
	
	/**
	 * Supplies the ITASystem for each descriptor; init also uses its full list to copy system-less
	 * descriptors to every system.
	 */
	private SystemContainer systemContainer = null;
	private transient Logger logger = Logger.getLogger("blueline.seratio");
	/**
	 * Descriptors by ID, consulted after a cache miss and merged into getByName and getAll
	 * results.
	 */
	private Hashtable virtuelDescriptors = new Hashtable();
	
	/**
	 * Created and filled by init; reload reads it once it finds a system, so init must have run
	 * before.
	 */
	private DescriptorFormatContainer descFormat;
	
    private String serverKey;
    
	public DescriptorContainer(ISeratioConnection seratioCon, SystemContainer systemContainer)
	{
		super(seratioCon);
        serverKey = seratioCon.getServerKey();
		this.systemContainer = systemContainer;
	}
	
	private String getHashtableKey(DBDescriptor dbDesc)
	{
		return getHashtableKey(dbDesc.getDescriptorID(), dbDesc.getVersion(), dbDesc.getSystemID());
	}

	private String getHashtableKey(DBDescriptor dbDesc, String systemId)
	{
		return getHashtableKey(dbDesc.getDescriptorID(), dbDesc.getVersion(), systemId);
	}

	/**
	 * For example, "0005", "2" and "S1" give "0005|2|S1". Lookups without a version match on
	 * prefix and suffix, each including the separator.
	 */
	private String getHashtableKey(String descId, String version, String systemId)
	{
		return new StringBuffer().append(descId).append('|').append(version).append('|').append(systemId).toString();
	}
	
	/**
	 * Matches a key by its leading descId| and, when systemID is non-null, its trailing |systemID:
	 * for 0005|2|S1, descId 0005 with system S1 matches, while descId 000 doesn't because 000|
	 * isn't a prefix.
	 */
	private boolean isHashtableKeyForDescId(String hashTableKey, String descId, String systemID)
	{
		return hashTableKey.startsWith(descId + "|") && ((systemID == null) || hashTableKey.endsWith("|" + systemID));
	}
	
	/**
	 * Normalises a lookup ID by lowercasing it and dropping one leading non-digit, so D0005
	 * becomes 0005 while 0005 stays as is; an empty ID comes back unchanged.
	 */
	private String correctID(String id)
	{
		String descID = id.toLowerCase();
		if (descID.length() > 0)
		{
			if ((descID.charAt(0) < '0') || (descID.charAt(0) > '9'))
				descID = descID.substring(1);
		}
		return descID;	
	}

	// Doubles single quotes so the value can be embedded in an SQL string literal.
	private static String escapeSql(String value)
	{
		return value == null ? null : value.replace("'", "''");
	}

	public void init() throws BlueLineException
	{
		try
		{
			// The format container must be filled before the loop, since every descriptor built
			// below looks up its format there.
			descFormat = new DescriptorFormatContainer(seratioCon);
			descFormat.init();

			String sqlCmd = "SELECT " + DBDescriptor.getAttributeList() + " FROM " + "[0200]";
			ResultSet rs = seratioCon.executeQuery(sqlCmd);

			DBDescriptor dbDesc;
			while (rs.next())
			{
				dbDesc = new DBDescriptor(serverKey);
				dbDesc.setAttributeValues(rs);
				String sysID = dbDesc.getSystemID();
				// Rows with a system ID become one entry each; rows without one are kept only for
				// descriptor ID 0000, which is stored under a key for every known system, and
				// other system-less rows are dropped.
				if ((sysID != null) && (sysID.length() > 0))
				{
					String key = getHashtableKey(dbDesc);
					// This local shadows the field of the same name, hence this.descFormat on the
					// right.
					IDescriptorFormat descFormat = this.descFormat.get(sysID, dbDesc.getDescriptorID());
					ITASystem descSystem = systemContainer.get(dbDesc.getSystemID());
					Descriptor descriptor = new Descriptor(dbDesc, descSystem, descFormat);
					addData(key, descriptor);
				}
				else
				{
					if ("0000".equals(dbDesc.getDescriptorID()))
					{
						ITASystem[] systems = systemContainer.getAll();
						for (int i = 0; i < systems.length; i++)
						{
							ITASystem system = systems[i];
							String key = getHashtableKey(dbDesc, system.getId());
							IDescriptorFormat descFormat = this.descFormat.get(system.getId(), dbDesc.getDescriptorID());
							Descriptor descriptor = new Descriptor(dbDesc, system, descFormat);
							addData(key, descriptor);
						}
					}
				}
			}
			rs.close();
		}
		catch (SQLException e)
		{
			throw new BlueLineException(e);
		}
	}
	
	/**
	 * Versions are numbers: the longer one is higher, so "10" ranks above "9"; those of equal
	 * length compare as strings.
	 */
	private static int compareVersions(String version1, String version2)
	{
		// Result is negative when version1 ranks lower, e.g. 9 against 10 gives -1.
		if (version1.length() != version2.length())
			return version1.length() - version2.length();
		return version1.compareTo(version2);
	}

	/**
	 * Returns the highest version whose key matches the corrected ID and, if systemID is non-null,
	 * that system; equal versions keep whichever the enumeration met first. Only when no key
	 * matches does it look in virtuelDescriptors under the corrected ID, returning null if that
	 * misses too.
	 */
	public Descriptor get(String key, String systemID) throws BlueLineException
	{
		String correctKey = correctID(key);
		Descriptor curDesc = null;
		String k;
		for (Enumeration enumeration = super.getKeys(); enumeration.hasMoreElements();)
		{
			k = (String)enumeration.nextElement();
			if (isHashtableKeyForDescId(k, correctKey, systemID))
			{
				Descriptor d = (Descriptor) super.getData(k);
				
				if (curDesc == null)
				{
					curDesc = d;
				}
				else
				{
					if (compareVersions(curDesc.getVersion(), d.getVersion()) < 0)
					{
						curDesc = d;
					}
				}
			}
		}
		if (curDesc == null)
		{
			curDesc = (Descriptor)virtuelDescriptors.get(correctKey);
		}		
		return curDesc;
	}
	
	/**
	 * Collects descriptors named exactly name, one per descriptor ID, keeping the highest version.
	 * A virtual descriptor with the same ID replaces the cached one outright unless it has a
	 * system matching the cached one's, in which case it must be newer. Result order follows the
	 * hash table's enumeration.
	 */
	public Descriptor[] getByName(String name) throws BlueLineException
	{
		Hashtable buffer = new Hashtable();
		
		Descriptor tmp = null;
		Descriptor k;
		for (Enumeration enumeration = super.getElements(); enumeration.hasMoreElements();)
		{
			k = (Descriptor)enumeration.nextElement();
			if (k.getName() != null)
			{
				if (k.getName().equals(name)) 
				{
					tmp = (Descriptor) buffer.get(k.getId());
					if (tmp == null)
					{
						buffer.put(k.getId(), k);
					}
					else
					{
						if (compareVersions(tmp.getVersion(), k.getVersion()) < 0)
							buffer.put(k.getId(), k);
					}
				}
			}
		}
		for (Enumeration enumeration = virtuelDescriptors.elements(); enumeration.hasMoreElements();)
		{
			k = (Descriptor)enumeration.nextElement();
			if (k.getName() != null)
			{
				if (k.getName().equals(name)) 
				{
					tmp = (Descriptor) buffer.get(k.getId());

					if (tmp != null)
					{
						if ((k.getSystem() != null) && (tmp.getITASystem().getId().equals(k.getITASystem().getId())))
						{
							if (compareVersions(tmp.getVersion(), k.getVersion()) < 0)
								buffer.put(k.getId(), k);
						}
						else
						{
							buffer.put(k.getId(), k);
						}
					}
					else
					{						
						buffer.put(k.getId(), k);
					}
				}
			}
		}
		Descriptor[] result = new Descriptor[buffer.size()];
		Enumeration enumeration = buffer.elements();
		int i = 0;
		while( enumeration.hasMoreElements())
		{
			result[i++] = (Descriptor)enumeration.nextElement(); 
		}
		return result;		
	}

	/**
	 * Like getByName but filtered by system: a null systemID takes all, and descriptors without an
	 * ITASystem are always included. Virtual descriptors aren't filtered by system and replace a
	 * cached one only when newer; unnamed descriptors are skipped.
	 */
	public Descriptor[] getAll(String systemID) throws BlueLineException
	{
		Hashtable buffer = new Hashtable();
		
		Descriptor tmp = null;
		Descriptor k;
		for (Enumeration enumeration = super.getElements(); enumeration.hasMoreElements();)
		{
			k = (Descriptor)enumeration.nextElement();
			if (k.getName() != null)
			{
				if ((systemID == null) || (k.getITASystem() == null) || (systemID.equals(k.getITASystem().getId())))
				{
					tmp = (Descriptor) buffer.get(k.getId());
					if (tmp == null)
					{
						buffer.put(k.getId(), k);
					}
					else
					{
						if (compareVersions(tmp.getVersion(), k.getVersion()) < 0)
							buffer.put(k.getId(), k);
					}
				}
			}
		}
		for (Enumeration enumeration = virtuelDescriptors.elements(); enumeration.hasMoreElements();)
		{
			k = (Descriptor)enumeration.nextElement();
			if (k.getName() != null)
			{
				tmp = (Descriptor) buffer.get(k.getId());
				if (tmp == null)
				{
					buffer.put(k.getId(), k);
				}
				else
				{
					if (compareVersions(tmp.getVersion(), k.getVersion()) < 0)
						buffer.put(k.getId(), k);
				}
			}
		}
		Descriptor[] result = new Descriptor[buffer.size()];
		Enumeration enumeration = buffer.elements();
		int i = 0;
		while( enumeration.hasMoreElements())
		{
			result[i++] = (Descriptor)enumeration.nextElement(); 
		}
		return result;		
	}

	/**
	 * Tries in order the exact key from corrected ID, version and system, then virtuelDescriptors
	 * under the uncorrected key, then the newest version via get(key, systemID), and last a
	 * database reload. For 0005, 3 and S1 the exact key is 0005|3|S1; a reloaded descriptor is
	 * cached under it unless it belongs to another system, in which case null is returned.
	 */
	public Descriptor get(String key, String version, String systemID) throws BlueLineException
	{
		String hkey = getHashtableKey(correctID(key), version, systemID);
		Descriptor d = (Descriptor) super.getData(hkey);
		if (d == null)
		{
			d = (Descriptor)virtuelDescriptors.get(key);
		}
		
		if (d == null)
		{
			logger.debug("Descriptor for id:>" + hkey + "< not found.->next try without version");
			d = get(key, systemID);
			if (d != null)
			{
				return d;
			}
			else
			{
				logger.debug("Descriptor for id:>" + hkey + "< not found.->next try reload");
				
				d = reload(key, version);
				if (d != null)
				{
					// The entry is cached only when it passes the system check.
					if ((systemID != null) && (d.getITASystem() != null) && (!systemID.equals(d.getITASystem().getId())))
					{
						logger.debug("Descriptor for id:>" + hkey + "< not found in system " + systemID);
						d = null;
					}
					else
					{
						super.addData(hkey, d);
					}
				}
				else
				{
					logger.debug("Descriptor for id:>" + hkey + "< not found.");
				}
			}
		}
		
		return d;
	}

	/**
	 * Looks up the descriptor by its uncorrected ID and exact version, using the first row only.
	 * Returns null when no row matches, the row has no system ID, or SystemContainer doesn't know
	 * that system.
	 */
	private Descriptor reload(String key, String version) throws BlueLineException
	{
		try
		{
			String sqlCmd = "SELECT " + DBDescriptor.getAttributeList() + " FROM " + "[0200]" + " WHERE " + "[90000201]" + "='" + escapeSql(key) + "'" + " AND " + "[90000207]" + "='" + escapeSql(version) + "'";
			DBDescriptor dbDesc;
			Descriptor d = null;
			ResultSet rs = seratioCon.executeQuery(sqlCmd);
			
			if (rs.next())
			{
				dbDesc = new DBDescriptor(serverKey);
				dbDesc.setAttributeValues(rs);
				
				String sysID = dbDesc.getSystemID();
				ITASystem itasystem = null;

				if ((sysID != null) && (sysID.length() > 0))
					itasystem = systemContainer.get(sysID);
					
				if (itasystem != null)
					d = new Descriptor(dbDesc, itasystem, descFormat.get(sysID, dbDesc.getDescriptorID()));
			}
			rs.close();
			return d;
		}
		catch (SQLException e)
		{
			throw new BlueLineException(e);
		}
	}
	
}
