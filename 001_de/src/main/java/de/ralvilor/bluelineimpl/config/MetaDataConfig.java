package de.ralvilor.bluelineimpl.config;

import de.ralvilor.shared.properties.ItaProperties;

/**
 * Section [MetaData]: class of the default meta data source and the string its init gets.
 */
public class MetaDataConfig {

	static final String SECTION = "MetaData";

	private String metaDataDefaultSourceClass;

	private String metaDataInit;

	/**
	 * @param tmpDir the temporary directory, the default of MetaDataInit
	 */
	MetaDataConfig(ItaProperties props, String tmpDir) {
		this.metaDataDefaultSourceClass = BLConfig.getString(props, SECTION,
				"MetaDataDefaultSourceClass", "de.ralvilor.bluelineimpl.metadata.FSDefaultMetaDataSource");
		this.metaDataInit = BLConfig.getString(props, SECTION, "MetaDataInit", tmpDir);
	}

	public String getMetaDataDefaultSourceClass() {
		return metaDataDefaultSourceClass;
	}

	/**
	 * For FSDefaultMetaDataSource the root directory of the meta data, for the Seratio sources
	 * "host:port:database".
	 */
	public String getMetaDataInit() {
		return metaDataInit;
	}
}
