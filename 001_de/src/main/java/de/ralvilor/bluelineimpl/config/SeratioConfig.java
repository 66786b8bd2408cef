/*
 * Reads the Seratio server's settings once in the constructor through BLConfig's helpers, as
 * ArchivConfig does for the archive server, and hands them back unchanged through getters. Unlike
 * the archive address, this name and port do not enter the key BLConfig.init returns.
 */
package de.ralvilor.bluelineimpl.config;

import de.ralvilor.bluelineimpl.Seratio;
import de.ralvilor.shared.properties.ItaProperties;

/**
 * Settings of the Seratio server: address from [Global], the rest from [Seratio].
 */
public class SeratioConfig {

	static final String SECTION = "Seratio";

	private String serverName;

	private int port;

	private int readTimeOut;

	private int lingerTime;

	private int maxConnections;

	private boolean fastSeratioInit;

	private boolean maxDescLenFix;

	private boolean useSSL;

	SeratioConfig(ItaProperties props) {
		// The address keys SeratioServerName and SeratioPort are read from [Global]; [Seratio]
		// holds only connection tuning and switches.
		this.serverName = BLConfig.getString(props, GlobalConfig.SECTION, "SeratioServerName",
				Seratio.DEFAULF_SERVERNAME);
		this.port = BLConfig.getInt(props, GlobalConfig.SECTION, "SeratioPort",
				Seratio.DEFAULF_SERVERPORT);
		// 0 is no read timeout, -1 leaves SO_LINGER unset (ConnectionFactory)
		this.readTimeOut = BLConfig.getInt(props, SECTION, "ReadTimeOut", 0);
		this.lingerTime = BLConfig.getInt(props, SECTION, "LingerTime", -1);
		// Integer.MAX_VALUE as the default stands for no connection limit.
		this.maxConnections = BLConfig.getInt(props, SECTION, "MaxConnections", Integer.MAX_VALUE);
		// Each switch is on only for the exact trimmed text "1".
		this.fastSeratioInit = BLConfig.getBoolean(props, SECTION, "FastSeratioInit");
		this.maxDescLenFix = BLConfig.getBoolean(props, SECTION, "MaxDescLenFix");
		this.useSSL = BLConfig.getBoolean(props, SECTION, "UseSSL");
	}

	public String getServerName() {
		return serverName;
	}

	public int getPort() {
		return port;
	}

	public int getReadTimeOut() {
		return readTimeOut;
	}

	public int getLingerTime() {
		return lingerTime;
	}

	public int getMaxConnections() {
		return maxConnections;
	}

	public boolean isFastSeratioInit() {
		return fastSeratioInit;
	}

	public boolean isMaxDescLenFix() {
		return maxDescLenFix;
	}

	public boolean isUseSSL() {
		return useSSL;
	}
}
