/*
 * Deprecated holder of a template ID and a template version, both readable and writable strings.
 */
package de.ralvilor.bluelineimpl.interfaces.deprecated;

@Deprecated
public interface ITemplateDescription {
	String getTemplateID();
	String getTemplateVersion();

	void setTemplateVersion(String version);
	void setTemplateID(String id);

}
