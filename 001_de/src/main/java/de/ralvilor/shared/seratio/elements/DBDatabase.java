package de.ralvilor.shared.seratio.elements;

import com.sytavia.blueline.IDatabase;
import com.sytavia.blueline.IRetentionRule;

import de.ralvilor.bluelineimpl.config.BLConfig;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Object for representing a database.
 *
 */
public class DBDatabase implements DBObjectInterface, IDatabase
{
	/** Default table name */
	public static final String DEF_TABLE               = "[3100]";

	/** DataSpaceID column definition */
	public static final String COL_DATASPACEID         = "[90003101]";
	/** SystemID column definition */
	public static final String COL_SYSTEMID            = "[90003102]";
	/** DataSpaceName column definition */
	public static final String COL_DATASPACENAME       = "[90003106]";
	/** Attributes column definition */
	public static final String COL_ATTRIBUTES          = "[90003111]";
	/** Deleted column definition */
	public static final String COL_DELETED             = "[90003198]";


	/** Id of the data space */
	private String dataSpaceID       = null;
	/** System id */
	private String systemID       = null;
	/** Name of the data space */
	private String dataSpaceName       = null;
	/** Deleted state */
	private String deleted = null;
	/** Attribute string */
	private String attributes = null;
	/** Attributes handler */
	private AttributesHandler attributesHandler = null;

	/**
	 * Key passed to BLConfig.getArchiv when no "CIP" attribute decides the fulltext engine.
	 */
	private String serverKey = null;

	/** Flag of retention management */
	private boolean retentionManagementActive = false;

	/** The retention management rules */
	private IRetentionRule[] retentionManagementRules = new IRetentionRule[0];

	/**
	 * Constructs a new database entry with given server key.
	 *
	 * @param serverKey The server key of the connected server.
	 */
	public DBDatabase(String serverKey)
	{
		this.serverKey = serverKey;
	}

	/**
	 * Set dataspace id
	 * @param dataSpaceID Dataspace id
	 */
	public void setDatabaseID(String dataSpaceID)
	{
		this.dataSpaceID = dataSpaceID;
	}

	/**
	 * Returns the dataspace id
	 * @return Dataspace id
	 *
	 */
	public String getDatabaseID()
	{
		return this.dataSpaceID;
	}

	/**
	 * Set system id
	 * @param systemID System id
	 */
	public void setSystemID(String systemID)
	{
		this.systemID = systemID;
	}

	/**
	 * Returns the system id
	 * @return System id
	 */
	public String getSystemID()
	{
		return this.systemID;
	}

	/**
	 * Set database name
	 * @param dataSpaceName Database name
	 */
	public void setDatabaseName(String dataSpaceName)
	{
		this.dataSpaceName = dataSpaceName;
	}

	/**
	 * Returns the database name
	 * @return Database name
	 */
	public String getDatabaseName()
	{
		return this.dataSpaceName;
	}

	/**
	 * Set 'Deleted' status
	 * @param deleted Deleted state
	 */
	public void setDeleted(String deleted)
	{	
		this.deleted = deleted;
	}

	/**
	 * Returns the deleted state
	 * @return Deleted state
	 */
	public String getDeleted()
	{
		return this.deleted;
	}

	/**
	 * Returns all attributes in a sql insert string
	 * @return All attributes in a sql insert string
	 */
	public String toString()
	{
		return getInsertAttributeList();
	}

	/**
	 * Set attributes by a given result set
	 *
	 * @param rs Result set
	 * @exception SQLException cannot get columns
	 */
	public void setAttributeValues(ResultSet rs) throws SQLException
	{
		int index = 1;

		// Reads five columns by position in getAttributeList order. The attributes string is the
		// fourth column and the deleted state the fifth.
		this.dataSpaceID = rs.getString(index);	
		index++;

		this.systemID = rs.getString(index);	
		index++;

		this.dataSpaceName = rs.getString(index);
		index++;

		this.attributes = rs.getString(index);
		index++;

		this.deleted = rs.getString(index);
		index++;

		// The handler is created only here. Until a row is loaded it is null:
		// getInsertAttributeList then writes '' and getFulltextEngine uses the archive
		// configuration.
		this.attributesHandler = new AttributesHandler(this.attributes);
	}

	/**
	 * Returns all attributes formed in a sql insert string
	 *
	 * @return List of attributes in a sql insert string
	 */
	public String getInsertAttributeList()
	{
		StringBuffer sb = new StringBuffer();

		sb.append(quote(this.dataSpaceID));
		sb.append(", " + quote(this.systemID));
		sb.append(", " + quote(this.dataSpaceName));
		// Written from the handler, not the raw string read in. Key order may therefore differ,
		// and tokens without '=' are gone.
		sb.append(", " + quote(this.attributesHandler == null ? "" : this.attributesHandler.toString()));
		sb.append(", " + quote(this.deleted));

		return sb.toString();
	}

	private static String quote(String value)
	{
		// Doubles embedded single quotes. A null field becomes the text 'null', not SQL NULL.
		return "'" + String.valueOf(value).replace("'", "''") + "'";
	}

	/**
	 * Returns list of all columns
	 * @return List of all columns
	 */
	public static String getAttributeList()
	{
		StringBuffer sb = new StringBuffer();

		sb.append(COL_DATASPACEID);
		sb.append(", " + COL_SYSTEMID);
		sb.append(", " + COL_DATASPACENAME);
		sb.append(", " + COL_ATTRIBUTES);
		sb.append(", " + COL_DELETED);

		return sb.toString();
	}

	/**
	 * Returns the implementation class name that is used for security IDs 
	 * of this object.
	 * 
	 * @return	Returns String "Databases" (without doublequote)
	 */
	public String getSecurityObjectClassName()
	{
		// Fixed class name used for security IDs. Together with getSecurityObjectID, it identifies
		// this data space.
		return "Databases";
	}

	/**
	 * Returns the database id.
	 * @see de.ralvilor.shared.seratio.elements.DBDatabase#getDatabaseID()
	 */
	public String getSecurityObjectID()
	{
		return getDatabaseID();
	}

	/**
	 * Returns the fulltext implementation type for which the data space is configured.
	 * The "CIP" attribute decides; without it the archive configuration is used.
	 *
	 * @return Returns 1 for ASSA or 2 for VERITY.
	 */
	public int getFulltextEngine()
	{
		// 0 means not yet decided. It is never returned, because the configuration fallback always
		// sets 1 or 2.
		int fulltextEngine = 0;

		if (this.attributesHandler!=null)
		{
			String cip = this.attributesHandler.getSupplementalAttribute("CIP");

			if (cip!=null)
			{
				// Compared without regard to case. Any other value is ignored and falls through to
				// the configuration.
				if ("ASSA".equalsIgnoreCase(cip))
				{
					fulltextEngine = 1;
				}

				else if ("VERITY".equalsIgnoreCase(cip))
				{
					fulltextEngine = 2;
				}
			}
		}

		if (fulltextEngine==0)
		{
			// Without a usable "CIP" attribute, the archive setting for serverKey picks the
			// engine: ASSA gives 1, otherwise 2.
			if (BLConfig.getArchiv(this.serverKey).isUseASSA())
			{
				fulltextEngine = 1;
			}

			else
			{
				fulltextEngine = 2;
			}
		}


		return fulltextEngine;

	}

	/* (non-Javadoc)
	 * @see com.sytavia.blueline.IDatabase#isRetentionManagementActive()
	 */
	public boolean isRetentionManagementActive()
	{
		return this.retentionManagementActive;
	}

	/* (non-Javadoc)
	 * @see com.sytavia.blueline.IDatabase#getRetentionManagementRules()
	 */
	public IRetentionRule[] getRetentionManagementRules()
	{
		// Returns the stored array itself, so changes made by the caller show up here. It is an
		// empty array until a setter replaces it.
		return this.retentionManagementRules;
	}
	
	/* (non-Javadoc)
	 * @see com.sytavia.blueline.IDatabase#setRetentionManagementActive(boolean)
	 */
	public void setRetentionManagementActive(boolean retentionManagementActive)
	{
		this.retentionManagementActive = retentionManagementActive;
	}

	/* (non-Javadoc)
	 * @see com.sytavia.blueline.IDatabase#setRetentionManagementRules(com.sytavia.blueline.IRetentionRule[])
	 */
	public void setRetentionManagementRules(IRetentionRule[] retentionManagementRules)
	{
		this.retentionManagementRules = retentionManagementRules;
	}

}
