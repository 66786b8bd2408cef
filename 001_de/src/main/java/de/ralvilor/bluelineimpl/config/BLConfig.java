package de.ralvilor.bluelineimpl.config;

import de.ralvilor.shared.properties.ItaProperties;

import java.util.HashMap;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;

/**
 * The settings of every DocumentServer, by server key. init reads one ItaProperties and returns
 * the key ("archive host_archive port") under which the getters find them; a later init with the
 * same key replaces the settings. A null or unknown key gives the settings of the last init, or
 * the defaults when there was none.
 * <p>
 * Sections and keys (unset keys give the defaults in brackets; switches are on only with "1"):
 * <ul>
 * <li>[Global] ArchivServerName [seratio], ArchivPort [2000], SeratioServerName [seratio],
 * SeratioPort [2005], SysDBName [SYSTEM], ItaErrorMsgFile, TmpDir [java.io.tmpdir],
 * DeleteOrderAllowed, FetchCheckOutInfoAfterQuery (IdentifyFolderManager, DebugMethods and
 * FormIniFile are read elsewhere)</li>
 * <li>[Archiv] ReadTimeOut [0], LingerTime [-1, not set], MaxConnections [no limit], MaxDescLen
 * [250], MaxSizeBeforBufferRequest [no limit], UseCharset, UseSSL, ClassicAnnotations, EthFix,
 * Exception4EmptyDesc, FileFDESfdFix, GenericQuery, Ita423ORAFix, RBDToPastAllowed, UseASSA,
 * ValueDescriptorTransformation</li>
 * <li>[Seratio] ReadTimeOut [0], LingerTime [-1], MaxConnections [no limit], FastSeratioInit,
 * MaxDescLenFix, UseSSL</li>
 * <li>[Trace] ArchivTrace, SeratioTrace, ArchiveTraceDir, SeratioTraceDir, Extension [.bin]</li>
 * <li>[Filter] UseXFilter, UsePDFHost, PdfHostName, PdfHostPort [0], NewPdfExportFilter</li>
 * <li>[OpenApi] InitListener, LoginListener, KeyChangeListener, ArchiveListener, QueryListener,
 * DidQueryListener, DocPartListener (class names separated by ","), QueryActionListener (one
 * class name)</li>
 * <li>[MetaData] MetaDataDefaultSourceClass [FSDefaultMetaDataSource], MetaDataInit [TmpDir]</li>
 * <li>[Signature] SignatureManager (class name)</li>
 * <li>[Logging] LogServerConnection, LogServerAnswerStart; InitLogging with XmlConfigFile
 * (log4j XML configuration) and LogLevel (level of the root logger)</li>
 * </ul>
 */
public class BLConfig {

	private static Logger logger = Logger.getLogger("blueline.config");

	/**
	 * Settings by server key.
	 */
	private static HashMap configs = new HashMap();

	/**
	 * Settings of the last init; also the answer for a null or unknown key.
	 */
	private static BLConfig lastConfig = null;

	/**
	 * Logging settings of the last init; they hold for all servers.
	 */
	private static LoggingConfig loggingConfig = null;

	private ArchivConfig archiv;

	private SeratioConfig seratio;

	private GlobalConfig global;

	private TraceConfig trace;

	private FilterConfig filter;

	private OpenApiConfig openApi;

	private MetaDataConfig metaData;

	private SignatureConfig signature;

	private BLConfig(ItaProperties props) {
		this.global = new GlobalConfig(props);
		this.archiv = new ArchivConfig(props);
		this.seratio = new SeratioConfig(props);
		this.trace = new TraceConfig(props);
		this.filter = new FilterConfig(props);
		this.openApi = new OpenApiConfig(props);
		this.metaData = new MetaDataConfig(props, this.global.getTmpDir());
		this.signature = new SignatureConfig(props);
	}

	/**
	 * Reads the settings and returns the key to look them up with.
	 * 
	 * @param props the settings
	 * @return archive server name and port, joined by "_"
	 */
	public static synchronized String init(ItaProperties props) {
		BLConfig config = new BLConfig(props);
		String key = config.archiv.getServerName() + "_" + config.archiv.getPort();
		configs.put(key, config);
		lastConfig = config;
		loggingConfig = new LoggingConfig(props);
		initLogging(props);
		logger.debug("Configuration read for " + key);
		return key;
	}

	public static ArchivConfig getArchiv(String key) {
		return getConfig(key).archiv;
	}

	public static SeratioConfig getSeratio(String key) {
		return getConfig(key).seratio;
	}

	public static GlobalConfig getGlobal(String key) {
		return getConfig(key).global;
	}

	public static TraceConfig getTrace(String key) {
		return getConfig(key).trace;
	}

	public static FilterConfig getFilter(String key) {
		return getConfig(key).filter;
	}

	public static OpenApiConfig getOpenApi(String key) {
		return getConfig(key).openApi;
	}

	public static MetaDataConfig getMetaData(String key) {
		return getConfig(key).metaData;
	}

	public static SignatureConfig getSignature(String key) {
		return getConfig(key).signature;
	}

	public static synchronized LoggingConfig getLogging() {
		if (loggingConfig == null)
			loggingConfig = new LoggingConfig(new ItaProperties());
		return loggingConfig;
	}

	private static synchronized BLConfig getConfig(String key) {
		BLConfig config = null;
		if (key != null)
			config = (BLConfig) configs.get(key);
		if (config == null) {
			if (lastConfig == null)
				lastConfig = new BLConfig(new ItaProperties());
			config = lastConfig;
		}
		return config;
	}

	/**
	 * With [Logging] InitLogging "1" log4j is configured from XmlConfigFile (when given); a given
	 * LogLevel sets the level of the root logger.
	 */
	private static void initLogging(ItaProperties props) {
		if (getBoolean(props, LoggingConfig.SECTION, "InitLogging")) {
			String xmlConfigFile = getString(props, LoggingConfig.SECTION, "XmlConfigFile", null);
			if (xmlConfigFile != null)
				DOMConfigurator.configure(xmlConfigFile);
		}
		String logLevel = getString(props, LoggingConfig.SECTION, "LogLevel", null);
		if (logLevel != null)
			Logger.getRootLogger().setLevel(Level.toLevel(logLevel));
	}

	/**
	 * The trimmed value, or def when the key is unset or blank.
	 */
	static String getString(ItaProperties props, String section, String key, String def) {
		String value = props.getProperty(section, key);
		if (value == null || value.trim().length() == 0)
			return def;
		return value.trim();
	}

	/**
	 * Like getString, parsed as a decimal number; a value that is no number throws
	 * NumberFormatException.
	 */
	static int getInt(ItaProperties props, String section, String key, int def) {
		String value = getString(props, section, key, null);
		if (value == null)
			return def;
		return Integer.parseInt(value);
	}

	static long getLong(ItaProperties props, String section, String key, long def) {
		String value = getString(props, section, key, null);
		if (value == null)
			return def;
		return Long.parseLong(value);
	}

	/**
	 * Only "1" switches on, as for IdentifyFolderManager and DebugMethods.
	 */
	static boolean getBoolean(ItaProperties props, String section, String key) {
		return "1".equals(getString(props, section, key, null));
	}
}
