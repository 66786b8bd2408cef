/*
 * Deprecated descriptor with settable application, type and instance strings, plus a system ID and
 * a name that can only be read.
 */
package de.ralvilor.bluelineimpl.interfaces.deprecated;

@Deprecated
public interface IMetaDataDescriptor {

	void setApplication(String app);
	void setType(String type);
	void setInstance(String instance);

	String getApplication();
	String getType();
	String getInstance();

	String getSystemID();
	String getName();
}
