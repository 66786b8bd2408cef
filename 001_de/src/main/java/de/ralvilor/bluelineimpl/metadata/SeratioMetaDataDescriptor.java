/*
 * Holds four strings that identify meta data (application, type, instance and system ID) and
 * returns them through the descriptor interface. Either pass all four to the constructor, or start
 * empty and fill in three of them with the setters.
 */
package de.ralvilor.bluelineimpl.metadata;

import de.ralvilor.bluelineimpl.interfaces.deprecated.IMetaDataDescriptor;

public class SeratioMetaDataDescriptor implements IMetaDataDescriptor
{
	protected String application;
	protected String type;
	protected String instance;
	protected String systemID;
	
	/**
	 * Leaves every field null, and the system ID stays null because only the four-argument
	 * constructor sets it.
	 */
	public SeratioMetaDataDescriptor()
	{
		this.application = null;
		this.type = null;
		this.instance = null;
		this.systemID = null;
	}
	
	public SeratioMetaDataDescriptor(String application, String type, String instance, String systemID)
	{
		this.application = application;
		this.type = type;
		this.instance = instance;
		this.systemID = systemID;
	}
	
	public void setApplication(String application)
	{
		this.application = application;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public void setInstance(String instance)
	{
		this.instance = instance;
	}
	
	@Override
	public String getApplication()
	{
		return application;
	}

	@Override
	public String getType()
	{
		return type;
	}

	@Override
	public String getInstance()
	{
		return instance;
	}

	@Override
	public String getSystemID()
	{
		return systemID;
	}

	/**
	 * Always null: Seratio meta data have no name.
	 */
	@Override
	public String getName()
	{
		return null;
	}
}
