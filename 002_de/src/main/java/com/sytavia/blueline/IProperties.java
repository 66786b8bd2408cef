package com.sytavia.blueline;

/**
 * Configuration properties, grouped in sections.
 */
public interface IProperties {

	public String getProperty(String section, String key);

	public void setProperty(String section, String key, String value);
}
