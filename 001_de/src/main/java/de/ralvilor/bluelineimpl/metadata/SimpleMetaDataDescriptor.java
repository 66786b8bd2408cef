package de.ralvilor.bluelineimpl.metadata;

import de.ralvilor.bluelineimpl.interfaces.deprecated.IMetaDataDescriptor;

/**
 * Descriptor of the file system meta data (FSDefaultMetaDataSource, FSMetaData): application,
 * type and instance, which name the directories and the file. It has no system ID and no name.
 */
public class SimpleMetaDataDescriptor implements IMetaDataDescriptor
{
	protected String application;
	protected String type;
	protected String instance;

	/**
	 * All fields start as null and are set through the setters.
	 */
	public SimpleMetaDataDescriptor()
	{
		this.application = null;
		this.type = null;
		this.instance = null;
	}

	public SimpleMetaDataDescriptor(String application, String type, String instance)
	{
		this.application = application;
		this.type = type;
		this.instance = instance;
	}

	@Override
	public void setApplication(String application)
	{
		this.application = application;
	}

	@Override
	public void setType(String type)
	{
		this.type = type;
	}

	@Override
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

	/**
	 * Always null: file system meta data belong to no system.
	 */
	@Override
	public String getSystemID()
	{
		return null;
	}

	/**
	 * Always null: file system meta data have no name.
	 */
	@Override
	public String getName()
	{
		return null;
	}
}
