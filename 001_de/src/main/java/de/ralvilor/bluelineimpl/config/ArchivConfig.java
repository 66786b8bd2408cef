/*
 * Reads the archive server's settings once, in the constructor, through BLConfig's helpers and
 * keeps them in private fields with getters and no setters. BLConfig creates one per init and
 * builds its server key from getServerName and getPort. Unset or blank keys fall back to the
 * defaults written in the constructor.
 */
package de.ralvilor.bluelineimpl.config;

import de.ralvilor.bluelineimpl.Archiv;
import de.ralvilor.shared.properties.ItaProperties;

/**
 * Settings of the archive server: address and error texts from [Global], the rest from
 * [Archiv].
 */
public class ArchivConfig {

	static final String SECTION = "Archiv";

	private String serverName;

	private int port;

	private String itaErrorMsgFile;

	private int readTimeOut;

	private int lingerTime;

	private int maxConnections;

	private int maxDescLen;

	private long maxSizeBeforBufferRequest;

	private String useCharset;

	private boolean useSSL;

	private boolean classicAnnotations;

	private boolean ethFix;

	private boolean exception4EmptyDesc;

	private boolean fileFDESfdFix;

	private boolean genericQuery;

	private boolean ita423ORAFix;

	private boolean rbdToPastAllowed;

	private boolean useASSA;

	private boolean valueDescriptorTransformation;

	/**
	 * Package-private, so it is created within this package, by BLConfig per init. Values are
	 * trimmed and a blank value counts as unset: ArchivPort " 2100 " gives 2100, while "abc"
	 * throws NumberFormatException, which leaves this constructor and so the whole init before
	 * anything is stored.
	 */
	ArchivConfig(ItaProperties props) {
		// Name and port are read from [Global], not [Archiv], and joined as name_port into the key
		// that BLConfig.init returns; another name or port stores these settings under another
		// key.
		this.serverName = BLConfig.getString(props, GlobalConfig.SECTION, "ArchivServerName",
				Archiv.DEFAULF_SERVERNAME);
		this.port = BLConfig.getInt(props, GlobalConfig.SECTION, "ArchivPort",
				Archiv.DEFAULF_SERVERPORT);
		this.itaErrorMsgFile = BLConfig.getString(props, GlobalConfig.SECTION, "ItaErrorMsgFile", null);
		// 0 is no read timeout, -1 leaves SO_LINGER unset (ConnectionFactory)
		this.readTimeOut = BLConfig.getInt(props, SECTION, "ReadTimeOut", 0);
		this.lingerTime = BLConfig.getInt(props, SECTION, "LingerTime", -1);
		// Integer.MAX_VALUE as the default stands for no limit on connections.
		this.maxConnections = BLConfig.getInt(props, SECTION, "MaxConnections", Integer.MAX_VALUE);
		this.maxDescLen = BLConfig.getInt(props, SECTION, "MaxDescLen", 250);
		// Read as a long, so values beyond the int range are accepted; Long.MAX_VALUE as the
		// default means no limit.
		this.maxSizeBeforBufferRequest = BLConfig.getLong(props, SECTION,
				"MaxSizeBeforBufferRequest", Long.MAX_VALUE);
		this.useCharset = BLConfig.getString(props, SECTION, "UseCharset", null);
		// Every switch here is on only for the exact trimmed text "1"; "true", "yes" or an unset
		// key leave it off.
		this.useSSL = BLConfig.getBoolean(props, SECTION, "UseSSL");
		this.classicAnnotations = BLConfig.getBoolean(props, SECTION, "ClassicAnnotations");
		this.ethFix = BLConfig.getBoolean(props, SECTION, "EthFix");
		this.exception4EmptyDesc = BLConfig.getBoolean(props, SECTION, "Exception4EmptyDesc");
		this.fileFDESfdFix = BLConfig.getBoolean(props, SECTION, "FileFDESfdFix");
		this.genericQuery = BLConfig.getBoolean(props, SECTION, "GenericQuery");
		this.ita423ORAFix = BLConfig.getBoolean(props, SECTION, "Ita423ORAFix");
		this.rbdToPastAllowed = BLConfig.getBoolean(props, SECTION, "RBDToPastAllowed");
		this.useASSA = BLConfig.getBoolean(props, SECTION, "UseASSA");
		this.valueDescriptorTransformation = BLConfig.getBoolean(props, SECTION,
				"ValueDescriptorTransformation");
	}

	public String getServerName() {
		return serverName;
	}

	public int getPort() {
		return port;
	}

	/**
	 * Null when no error text file is configured.
	 */
	public String getItaErrorMsgFile() {
		return itaErrorMsgFile;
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

	public int getMaxDescLen() {
		return maxDescLen;
	}

	public long getMaxSizeBeforBufferRequest() {
		return maxSizeBeforBufferRequest;
	}

	/**
	 * OEM850, OEM852, ANSI1252 or ANSI1250; null (or anything else) leaves the choice to the
	 * server info.
	 */
	public String getUseCharset() {
		return useCharset;
	}

	public boolean isUseSSL() {
		return useSSL;
	}

	public boolean isClassicAnnotations() {
		return classicAnnotations;
	}

	public boolean isEthFix() {
		return ethFix;
	}

	public boolean isException4EmptyDesc() {
		return exception4EmptyDesc;
	}

	public boolean isFileFDESfdFix() {
		return fileFDESfdFix;
	}

	public boolean isGenericQuery() {
		return genericQuery;
	}

	public boolean isIta423ORAFix() {
		return ita423ORAFix;
	}

	public boolean isRBDToPastAllowed() {
		return rbdToPastAllowed;
	}

	public boolean isUseASSA() {
		return useASSA;
	}

	public boolean isValueDescriptorTransformation() {
		return valueDescriptorTransformation;
	}
}
