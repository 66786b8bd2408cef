package de.ralvilor.bluelineimpl.metadata;

/**
 * Descriptor of the file system meta data (FSDefaultMetaDataSource, FSMetaData): application,
 * type and instance, which name the directories and the file. It has no system ID and no name.
 */
public class SimpleMetaDataDescriptor extends SeratioMetaDataDescriptor
{
	/**
	 * All fields start as null and are set through the setters.
	 */
	public SimpleMetaDataDescriptor()
	{
		super();
	}

	public SimpleMetaDataDescriptor(String application, String type, String instance)
	{
		super(application, type, instance, null);
	}
}
