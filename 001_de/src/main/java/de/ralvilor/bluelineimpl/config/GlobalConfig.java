/*
 * Reads four [Global] values once in the constructor and serves them through getters. BLConfig
 * builds this section first and passes getTmpDir to MetaDataConfig as the default of MetaDataInit.
 */
package de.ralvilor.bluelineimpl.config;

import de.ralvilor.bluelineimpl.DocumentServer;
import de.ralvilor.shared.properties.ItaProperties;

/**
 * Section [Global]: system database, temporary directory and the delete and check-out switches.
 */
public class GlobalConfig {

	static final String SECTION = "Global";

	private String sysDBName;

	private String tmpDir;

	private boolean deleteOrderAllowed;

	private boolean fetchCheckOutInfoAfterQuery;

	GlobalConfig(ItaProperties props) {
		this.sysDBName = BLConfig.getString(props, SECTION, "SysDBName",
				DocumentServer.DEFAULF_SYSTEMDATABASENAME);
		// Falls back to the JVM's java.io.tmpdir system property when TmpDir is unset or blank.
		this.tmpDir = BLConfig.getString(props, SECTION, "TmpDir",
				System.getProperty("java.io.tmpdir"));
		this.deleteOrderAllowed = BLConfig.getBoolean(props, SECTION, "DeleteOrderAllowed");
		this.fetchCheckOutInfoAfterQuery = BLConfig.getBoolean(props, SECTION,
				"FetchCheckOutInfoAfterQuery");
	}

	public String getSysDBName() {
		return sysDBName;
	}

	public String getTmpDir() {
		return tmpDir;
	}

	public boolean isDeleteOrderAllowed() {
		return deleteOrderAllowed;
	}

	public boolean isFetchCheckOutInfoAfterQuery() {
		return fetchCheckOutInfoAfterQuery;
	}
}
