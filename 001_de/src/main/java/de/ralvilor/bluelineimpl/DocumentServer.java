/*
 * Connects client code to an archive server and a SQL-speaking metadata server (seratio).
 * Construction builds both connections, security, metadata access and an authenticator matched to
 * the server's version, all from one configuration key. Every constructor goes through initProps,
 * which registers the properties with BLConfig, turns on SSL per host, reads two flags and calls
 * init; nearly every later method dereferences the fields init fills. Logins produce tickets and
 * createSession wraps a valid one. Document operations check the session and rights, run the
 * configured open-API listeners before and after, and delegate to archiv, or to Lock,
 * LockedDocuments, CacheHandling or RetentionManagement with a freshly built ServerLocation. Two
 * inner classes do the wire work, opening a fresh metadata connection per SQL call and a fresh
 * archive socket per order, each bounded by a per-key semaphore.
 */
package de.ralvilor.bluelineimpl;

import com.sytavia.blueline.AuthenticationException;
import com.sytavia.blueline.BlueLineException;
import com.sytavia.blueline.FormatException;
import com.sytavia.blueline.IDataProvider;
import com.sytavia.blueline.IDatabase;
import com.sytavia.blueline.IDescriptor;
import com.sytavia.blueline.IDescriptorValueConverter;
import com.sytavia.blueline.IDocument;
import com.sytavia.blueline.IDocumentFilter;
import com.sytavia.blueline.IDocumentHitList;
import com.sytavia.blueline.IDocumentID;
import com.sytavia.blueline.IDocumentImportFilter;
import com.sytavia.blueline.IDocumentPart;
import com.sytavia.blueline.IFulltextDataProvider;
import com.sytavia.blueline.IHitListInfo;
import com.sytavia.blueline.IInformationObject;
import com.sytavia.blueline.ILink;
import com.sytavia.blueline.IOrgaElement;
import com.sytavia.blueline.IProperties;
import com.sytavia.blueline.IQueryParameter;
import com.sytavia.blueline.IRole;
import com.sytavia.blueline.ISerClassFactory;
import com.sytavia.blueline.IServerInfo;
import com.sytavia.blueline.ISession;
import com.sytavia.blueline.ISystem;
import com.sytavia.blueline.IThumbnailItem;
import com.sytavia.blueline.ITicket;
import com.sytavia.blueline.IUnit;
import com.sytavia.blueline.IUser;
import com.sytavia.blueline.IValueDescriptor;
import com.sytavia.blueline.MetaDataException;
import com.sytavia.blueline.NoRoleListException;
import com.sytavia.blueline.UnknownClassException;
import com.sytavia.blueline.UnsupportedServerOperation;
import com.sytavia.blueline.VersionIdentifier;
import com.sytavia.blueline.lock.ILockInfo;
import com.sytavia.blueline.metaDataComponents.IAggregationSummary;
import com.sytavia.blueline.metaDataComponents.IArchiveClass;
import com.sytavia.blueline.metaDataComponents.IArchiveFolderClass;
import com.sytavia.blueline.metaDataComponents.IBreadcrumbDefinition;
import com.sytavia.blueline.metaDataComponents.IDocumentTemplate;
import com.sytavia.blueline.metaDataComponents.IFilingEnvironment;
import com.sytavia.blueline.metaDataComponents.IGlobalScript;
import com.sytavia.blueline.metaDataComponents.IGlobalSettings;
import com.sytavia.blueline.metaDataComponents.IQueryClass;
import com.sytavia.blueline.metaDataComponents.IResultDlg;
import com.sytavia.blueline.metaDataComponents.IStampDefinition;
import com.sytavia.blueline.metaDataComponents.IStringMatrix;
import com.sytavia.blueline.metaDataComponents.IWFProcess;
import com.sytavia.blueline.metaDataComponents.IWFQueryClass;
import com.sytavia.blueline.metaDataComponents.IWFResultDlg;
import com.sytavia.blueline.metaDataComponents.IWFWorkBasketDefinition;
import com.sytavia.blueline.openapi.IArchiveListener;
import com.sytavia.blueline.openapi.IDocIDQueryListener;
import com.sytavia.blueline.openapi.IInitListener;
import com.sytavia.blueline.openapi.IKeyChangeListener;
import com.sytavia.blueline.openapi.ILoginListener;
import com.sytavia.blueline.openapi.IQueryActionListener;
import com.sytavia.blueline.openapi.IQueryListener;
import com.sytavia.blueline.resultset.IResultSet;
import com.sytavia.blueline.security.ISecurityManager;
import com.sytavia.blueline.signature.ISignature;
import com.sytavia.blueline.signature.ISignatureManager;
import com.sytavia.foldermanager.FMLinkType;
import com.sytavia.foldermanager.INodeGeneric;
import com.sytavia.intuitivMetaData.implementation.IntuitivMetaData;
import com.sytavia.intuitivMetaData.implementation.MetaDataCache;
import com.sytavia.intuitivMetaData.interfaces.IIntuitivMetaData;

import de.ralvalix.ita.ServerLocation;
import de.ralvalix.ita.net.ConnectionFactory;
import de.ralvalix.ita.order.CacheHandling;
import de.ralvalix.ita.order.Delete;
import de.ralvalix.ita.order.DocIDList;
import de.ralvalix.ita.order.HistoryOrder;
import de.ralvalix.ita.order.Lock;
import de.ralvalix.ita.order.LockedDocuments;
import de.ralvalix.ita.order.Login;
import de.ralvalix.ita.order.RetentionManagement;
import de.ralvalix.ita.util.FolderHandling;
import de.ralvalix.ita.util.ProtocolStringEncoder;
import de.ralvalix.tools.DescriptorValueConverter;
import de.ralvilor.bluelineimpl.authentication.Authenticator437;
import de.ralvilor.bluelineimpl.authentication.Authenticator439;
import de.ralvilor.bluelineimpl.authentication.AuthenticatorUntil435;
import de.ralvilor.bluelineimpl.authentication.AuthenticatorUntil436;
import de.ralvilor.bluelineimpl.authentication.IAuthenticator;
import de.ralvilor.bluelineimpl.authentication.IInternalTicket;
import de.ralvilor.bluelineimpl.authentication.Ticket;
import de.ralvilor.bluelineimpl.config.BLConfig;
import de.ralvilor.bluelineimpl.config.LoggingConfig;
import de.ralvilor.bluelineimpl.descValTrans.DescriptorValueTransformator_ANSI1250;
import de.ralvilor.bluelineimpl.descValTrans.DescriptorValueTransformator_ANSI1252;
import de.ralvilor.bluelineimpl.descValTrans.DescriptorValueTransformator_OEM850;
import de.ralvilor.bluelineimpl.descValTrans.DescriptorValueTransformator_OEM852;
import de.ralvilor.bluelineimpl.evita.orga.impl.UUID;
import de.ralvilor.bluelineimpl.evita.security.impl.EvitaSecurityManager;
import de.ralvilor.bluelineimpl.interfaces.IDescriptorValueTransformator;
import de.ralvilor.bluelineimpl.interfaces.IInternalDocumentServer;
import de.ralvilor.bluelineimpl.interfaces.deprecated.IMetaData;
import de.ralvilor.bluelineimpl.interfaces.deprecated.IMetaDataDescriptor;
import de.ralvilor.bluelineimpl.interfaces.deprecated.IMetaDataSource;
import de.ralvilor.bluelineimpl.metadata.MetaDataManager;
import de.ralvilor.shared.archiv.AbstractServerInfo;
import de.ralvilor.shared.archiv.ArchivDescriptor;
import de.ralvilor.shared.archiv.ArchivMaskDescription;
import de.ralvilor.shared.archiv.ArchivRepresentation;
import de.ralvilor.shared.archiv.ClassicAnnotation;
import de.ralvilor.shared.archiv.DataBlockGet;
import de.ralvilor.shared.archiv.DataBlockGetAnno;
import de.ralvilor.shared.archiv.DataBlockGetServerInfo;
import de.ralvilor.shared.archiv.DataBlockHitListInfo;
import de.ralvilor.shared.archiv.DataBlockPutOvll;
import de.ralvilor.shared.archiv.DataBlockSearch;
import de.ralvilor.shared.archiv.DataBlockSearchDocID;
import de.ralvilor.shared.archiv.DataBlockSearchVersions;
import de.ralvilor.shared.archiv.DataBlockSetDesc;
import de.ralvilor.shared.archiv.DataCheckBlock;
import de.ralvilor.shared.archiv.DescriptorID;
import de.ralvilor.shared.archiv.DocumentDescription;
import de.ralvilor.shared.archiv.DocumentID;
import de.ralvilor.shared.archiv.HitList;
import de.ralvilor.shared.archiv.IDescriptorPool;
import de.ralvilor.shared.archiv.IServerConnection;
import de.ralvilor.shared.archiv.IntuitivID;
import de.ralvilor.shared.archiv.OtherSystemDescriptions;
import de.ralvilor.shared.archiv.OverlayLayerDescription;
import de.ralvilor.shared.archiv.PingBlock;
import de.ralvilor.shared.archiv.Query;
import de.ralvilor.shared.archiv.RepresentationDescription;
import de.ralvilor.shared.archiv.RepresentationPart;
import de.ralvilor.shared.archiv.ServerAnswerPut;
import de.ralvilor.shared.archiv.ServerAnswerStart;
import de.ralvilor.shared.archiv.StartBlock;
import de.ralvilor.shared.archiv.SystemDB;
import de.ralvilor.shared.archiv.UserDescription;
import de.ralvilor.shared.archiv.VersionDescription;
import de.ralvilor.shared.archiv.XDataBlockPut;
import de.ralvilor.shared.archiv.annotation.Annotations;
import de.ralvilor.shared.archiv.annotation.NoteOverlay;
import de.ralvilor.shared.archiv.annotation.OverlayLayer;
import de.ralvilor.shared.archiv.exception.InputException;
import de.ralvilor.shared.archiv.exception.QueryException;
import de.ralvilor.shared.archiv.exception.ServerException;
import de.ralvilor.shared.archiv.filter.AsciiExportFilter;
import de.ralvilor.shared.archiv.filter.AsciiImportFilter;
import de.ralvilor.shared.archiv.filter.EmptyImportFilter;
import de.ralvilor.shared.archiv.filter.FileExportFilter;
import de.ralvilor.shared.archiv.filter.FileImportFilter;
import de.ralvilor.shared.archiv.filter.MTiff2STiff;
import de.ralvilor.shared.archiv.filter.PDFClient;
import de.ralvilor.shared.archiv.filter.PDFDocument;
import de.ralvilor.shared.archiv.filter.PDFDocumentExportFilter;
import de.ralvilor.shared.archiv.filter.TiffDocument;
import de.ralvilor.shared.archiv.filter.TiffImportFilter;
import de.ralvilor.shared.archiv.hitlistinfo.HitListInfo;
import de.ralvilor.shared.archiv.signatures.SignatureContainer;
import de.ralvilor.shared.archiv.util.ArchivSemaphore;
import de.ralvilor.shared.archiv.util.SeratioSemaphore;
import de.ralvilor.shared.archiv.util.Tools;
import de.ralvilor.shared.archiv.xfilter.export.ExportFilter;
import de.ralvilor.shared.archiv.xfilter.export.devices.PDFDevice;
import de.ralvilor.shared.properties.ItaProperties;
import de.ralvilor.shared.seratio.Crypt;
import de.ralvilor.shared.seratio.ISeratioConnection;
import de.ralvilor.shared.seratio.SeratioException;
import de.ralvilor.shared.seratio.SeratioResult;
import de.ralvilor.shared.seratio.util.NewBlockInputStream;
import de.ralvilor.shared.seratio.util.ServerAnswer;
import de.ralvilor.shared.seratio.util.SqlCommand;
import de.ralvilor.shared.util.SuperBufferedInputStream;
import de.ralvilor.shared.util.XStringTokenizer;
import java.awt.Point;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Entry point that wires the archive and Seratio connections, security, metadata and the
 * version-specific authenticator for one configuration key, and then hands out tickets and
 * sessions.
 *
 * Document server that checks sessions and tickets, runs the configured open-API listeners around
 * queries and ID lookups, and delegates archive access to archiv.
 *
 * Server-side entry point for document searches, archiving, key updates, password queries and
 * filter creation. Every public operation taking a session rejects an invalid one before doing
 * anything else.
 *
 * Server facade. Descriptor lookups go to seratio, class and workflow metadata to intuMetaData,
 * hit lists and server info to archiv, and check-in and revoke-checkout go through Lock.
 *
 * Document server whose inner connection class talks to the archive server over a fresh socket for
 * each operation.
 */
public class DocumentServer implements IInternalDocumentServer {
	/**
	 * Same "SYSTEM" literal that SeratioConnection starts with and that ServerConnection falls
	 * back to when it is given an empty or null system database name.
	 */
	public final static String DEFAULF_SYSTEMDATABASENAME = "SYSTEM";

	/**
	 * Section names that run parallel to INIT_PROPS: the i-th token of a pipe-separated init
	 * string is stored under section INIT_SEC[i] and key INIT_PROPS[i]. Both arrays must keep the
	 * same length and order. Every key goes to Global except the ninth, LogLevel, which goes to
	 * Logging.
	 */
	protected final static String[] INIT_SEC = { "Global", "Global","Global", "Global", "Global", "Global", "Global", "Global", "Logging" };

	/**
	 * Positional key names for the String constructor. Example: "arch|meta|4000" sets
	 * ArchivServerName=arch, SeratioServerName=meta and ArchivPort=4000, and leaves the other six
	 * keys unset, so their defaults apply.
	 */
	protected final static String[] INIT_PROPS = { "ArchivServerName", "SeratioServerName", "ArchivPort", "SeratioPort", "SysDBName", "ItaErrorMsgFile", "FormIniFile", "TmpDir", "LogLevel" };

    /**
     * reference of the archiv implementation of evita archiv 
     */
	private Archiv archiv = null;

	/**
	 * Facade for the metadata server. init builds it only after the archive server info has been
	 * read, and it serves systems, users, descriptors, database names and folder-definition IDs.
	 */
	private Seratio seratio = null;

	/**
	 * SQL channel to the metadata server, shared by seratio and security. getSecurity builds a new
	 * one if it is still null when Security is first needed.
	 */
	private SeratioConnection seratioConnection = null;

	/**
	 * Archive channel. init builds it first, because archiv, getServerInfo and the descriptor
	 * value transformer all read through it.
	 */
	private ServerConnection serverConnection = null;

	/**
	 * Stays null when fast metadata-server init is configured; getSecurity then creates it on
	 * first use and keeps it.
	 */
	private Security security = null;

	/**
	 * Registry of metadata sources behind the deprecated metadata methods; each of those methods
	 * throws MetaDataException while it is null.
	 */
	private MetaDataManager metaDataManager;

	private transient Logger logger = Logger.getLogger("blueline");

	/**
	 * Answers the class, template, workflow, dialog, matrix and settings lookups. It is built in
	 * init from this instance, so its lookups can call back into the server.
	 */
	private IIntuitivMetaData intuMetaData;

	/**
	 * Key returned by BLConfig.init. Every later BLConfig lookup for this instance goes through
	 * it.
	 * This key selects this server's entry in BLConfig, for example its signature configuration.
	 */
	protected String serverKey;

	/**
	 * Chosen in init from the archive server's version numbers. login, logout and changePassword
	 * delegate to it, so the wire format of authentication depends on that choice.
	 */
	protected IAuthenticator authenticator;

	/**
	 * Metadata-server timestamp taken at the end of init. isUpToDate hands it to seratio as the
	 * baseline.
	 */
	private String creationDate;

	/**
	 * Shared factory singleton. It provides new document, signature and value descriptor
	 * instances, is passed to the import filters, and supplies the version in the startup log
	 * line.
	 */
	private ISerClassFactory blFactory = RALVILORClassFactory.getInstance();

	/**
	 * Set by close. finalize reads it so it does not close a second time.
	 */
	private boolean closed = false;

    // Performance counters:
	private static long timeServerConnection_ArchiveRepresentationPart = 0;

	/**
	 * Part of the archive time spent inside flush calls. It follows the same static, opt-in and
	 * read-and-reset rules as the total counter.
	 */
	private static long timeServerConnection_ArchiveRepresentationPart_flush = 0;

	/**
	 * Part of the archive time spent writing start, data and check blocks to the stream before
	 * each flush.
	 */
	private static long timeServerConnection_ArchiveRepresentationPart_write = 0;

	/**
	 * Loaded lazily by the first ServerConnection built in the process. Because it is static,
	 * later instances reuse whatever that first one loaded, even under another server key.
	 */
	private static LoggingConfig loggingConfig;

	/**
	 * Turns the timing counters on. It is copied from loggingConfig at the same moment the config
	 * is first loaded.
	 */
	private static boolean logServerConnection;
	
	/**
	 * Method tracing is logged only when this flag is set and the logger's debug level is enabled.
	 * Per-method trace logging is off unless this flag is set. Checking isDebugEnabled as well
	 * avoids building the message string when debug output is off.
	 */
	private boolean debugMethods = false;

	/**
     * Value converter used by this document server.
     */
    private IDescriptorValueConverter dvc = new DescriptorValueConverter();

	/**
	 * Set when Global/IdentifyFolderManager is exactly "1". When true, folder hits are not wrapped
	 * in Folder objects, the delete-order restrictions in deleteDocumentByID are skipped, and
	 * SeratioConnection gets true for disableExtendedUserInfo.
	 */
	protected boolean folderManagerIdentified = false;

	/**
	 * Per system ID, a map from descriptor name to one of the fixed internal descriptors. It is
	 * filled once per system under this object's monitor.
	 */
	private HashMap internalDescriptorsForSystem = new HashMap<>();

	/**
	 * The same internal descriptors per system ID as an array, in the order they were added. It is
	 * filled in the same synchronized step as the map.
	 */
	private HashMap internalDescriptorArrayForSystem = new HashMap<>();
	
	/**
	 * Reads the configuration from an ItaProperties created without arguments, so whatever that
	 * class loads by default decides hosts, ports and flags.
	 */
	public DocumentServer() throws BlueLineException {
		if (debugMethods && debugMethods && logger.isDebugEnabled()) logger.debug("... begin of DocumentServer()");
        // Runs before initProps so that the proxy property is already removed when init opens its
        // first sockets.
        jviewBugFix();
        initProps(new ItaProperties());
        if (debugMethods && debugMethods && logger.isDebugEnabled()) logger.debug("..... end of DocumentServer()");	
	}

	/**
	 * Writes the five arguments into the Global section and leaves every other setting at its
	 * default. Ports are stored as decimal strings, so 4000 becomes "4000".
	 */
	public DocumentServer(String archivServerName, int archivPort,
			String seratioServerName, int seratioPort, String sysDBName)
			throws BlueLineException {
		if (debugMethods && debugMethods && logger.isDebugEnabled()) logger.debug(new StringBuffer().append("... begin of DocumentServer(").
		append(archivServerName).append(", ").append(archivPort).append(", ").
		append(seratioServerName).append(", ").	append(seratioPort).append(", ").
		append(sysDBName).toString());
        jviewBugFix();

        ItaProperties props = new ItaProperties();
        props.setProperty("Global", "SeratioServerName", seratioServerName);
        props.setProperty("Global", "ArchivServerName",archivServerName);
        props.setProperty("Global", "SeratioPort", Integer.toString(seratioPort));
        props.setProperty("Global", "ArchivPort", Integer.toString(archivPort));
        props.setProperty("Global", "SysDBName", sysDBName);
        initProps(props);
        if (debugMethods && debugMethods && logger.isDebugEnabled()) logger.debug(new StringBuffer().append("..... end of DocumentServer(").
    		append(archivServerName).append(", ").append(archivPort).append(", ").
    		append(seratioServerName).append(", ").	append(seratioPort).append(", ").
    		append(sysDBName).toString());	
	}

	/**
	 * Uses the caller's properties directly. initProps casts them to ItaProperties inside its try
	 * block, so any other IProperties implementation ends in a BlueLineException that wraps the
	 * ClassCastException.
	 */
	public DocumentServer(IProperties props) throws BlueLineException {
		if (debugMethods && debugMethods && logger.isDebugEnabled()) logger.debug("... begin of DocumentServer(props)");
        jviewBugFix();
        initProps(props);
        if (debugMethods &&  logger.isDebugEnabled()) logger.debug("..... end of DocumentServer(props)");			
	}

	/**
	 * Parses a pipe-separated positional string; see INIT_PROPS for which position feeds which
	 * key.
	 */
	public DocumentServer(String initString) throws BlueLineException {
        if (debugMethods && logger.isDebugEnabled()) logger.debug(new StringBuffer().append("... begin of DocumentServer(").append(initString).append(")").toString());
        jviewBugFix();
        XStringTokenizer tokens = new XStringTokenizer(initString,"|");
        ItaProperties props = new ItaProperties();

        // The loop stops at whichever runs out first, the tokens or the nine key names, so tokens
        // beyond the ninth are ignored.
        for(int i = 0; i < INIT_PROPS.length && tokens.hasMoreTokens(); i++){
        	String token = tokens.nextToken();

        	// Blank tokens leave the key unset instead of storing an empty value, so a position
        	// can be skipped by leaving it blank or filling it with spaces.
        	if(token != null && token.trim().length() > 0) {
        		props.setProperty(INIT_SEC[i],INIT_PROPS[i],token);
        	}
        }

        initProps(props);
        if (debugMethods && logger.isDebugEnabled()) logger.debug(new StringBuffer().append("..... end of DocumentServer(").append(initString).append(")").toString());

	}

	/**
	 * Loads the properties from the stream. This constructor closes the stream in both outcomes,
	 * so the caller must not rely on it staying open.
	 */
	public DocumentServer(InputStream in) throws BlueLineException {
		if (debugMethods && logger.isDebugEnabled()) logger.debug(new StringBuffer().append("... begin of DocumentServer(in)").toString());

        jviewBugFix();

        // The stream is closed after initProps returns, and also when it fails. Any exception,
        // including a BlueLineException from initProps, is wrapped in a new BlueLineException.
        try {
            initProps(new ItaProperties(in));
            in.close();
        } catch (Exception e) {
            try { in.close(); } catch (Exception ce) { }
            logger.error("InitError:",e);
            throw new BlueLineException(e);
        }
        if (debugMethods && logger.isDebugEnabled()) logger.debug(new StringBuffer().append("..... end of DocumentServer(in)").toString());
	}

	/**
	 * Removes socksProxyHost from the system properties when the JVM vendor string starts with the
	 * prefix checked below, and does nothing on other JVMs. System.getProperties is process-wide,
	 * so the removal affects every socket in the JVM, not only this server's.
	 */
	private void jviewBugFix() {
		if (debugMethods && logger.isDebugEnabled()) logger.debug("... begin of jviewBugFix()");

        Properties p = System.getProperties();

        String tmp = System.getProperty("java.vendor");

        if (tmp != null) {
            if (tmp.startsWith("Microsoft")) {
                p.remove("socksProxyHost");
            }
        }
        if (debugMethods && logger.isDebugEnabled()) logger.debug("..... end of jviewBugFix()");
    }

    /**
     * Registers the properties with BLConfig, which returns the serverKey used by every later
     * lookup. It then enables SSL per host, reads two flags, runs init and hands this instance to
     * the open-API configuration. Any failure, including one from init, is logged and rethrown as
     * a BlueLineException that wraps the cause.
     */
    private void initProps(IProperties props) throws BlueLineException {
        if (debugMethods && logger.isDebugEnabled()) logger.debug("... begin of initProps(props)");
        try {
            // The cast requires an ItaProperties. serverKey must be set before anything else,
            // because every BLConfig getter below takes it.
            serverKey = BLConfig.init((ItaProperties)props);

            // SSL is switched on per host and port in the shared ConnectionFactory. A blank host
            // name skips this step even when SSL is configured.
            if (BLConfig.getArchiv(serverKey).isUseSSL()) {
                String hostName = BLConfig.getArchiv(serverKey).getServerName();
                int port = BLConfig.getArchiv(serverKey).getPort();

                if (hostName != null && hostName.trim().length() > 0) {
                    logger.debug(new StringBuffer().append("Activating SSL for archiveServerName:").append(hostName).toString());
                    ConnectionFactory.getInstance().setUseSSL(hostName, port, true);
                }
            }

            // Same rule for the metadata server; the archive and metadata SSL settings are
            // independent of each other.
            if (BLConfig.getSeratio(serverKey).isUseSSL()) {
                String hostName = BLConfig.getSeratio(serverKey).getServerName();
                int port = BLConfig.getSeratio(serverKey).getPort();

                if (hostName != null && hostName.trim().length() > 0) {
                    logger.debug(new StringBuffer().append("Activating SSL for seratioServerName:").append(hostName).toString());
                    ConnectionFactory.getInstance().setUseSSL(hostName, port, true);
                }
            }
            // Only the exact string "1" enables the flag; values such as "true" or " 1" leave it
            // false.
            String prop = props.getProperty("Global", "IdentifyFolderManager");
            if (prop != null && "1".equals(prop)){
            	folderManagerIdentified = true;
            } else {
            	folderManagerIdentified = false;
            }

            // Same exact-"1" rule. Until this line debugMethods still has its initial false, so
            // trace messages logged earlier during construction are never printed.
            prop = props.getProperty("Global", "DebugMethods");
            if (prop != null && "1".equals(prop)){
            	debugMethods = true;
            } else {
            	debugMethods = false;
            }
            
            // init has to follow the flag reads, because the SeratioConnection it builds is given
            // folderManagerIdentified.
            init();
            // The open-API configuration receives this instance only after init has succeeded, so
            // it never gets a server whose connections are missing.
            BLConfig.getOpenApi(serverKey).setDocumentServerReferenzes(this);
        } catch (Exception e) {
            logger.error("Error by init configuration",e);
            throw new BlueLineException(e);
        }
        if (debugMethods && logger.isDebugEnabled()) logger.debug("..... end of initProps(props)");
    }

	/**
	 * Builds the collaborators in dependency order: semaphore limits, error texts, the archive
	 * connection and archiv, the metadata connection, server info, seratio, security, the metadata
	 * managers, the authenticator and finally the init listeners. Reordering breaks it, because
	 * the transformer and server info read through serverConnection, seratio takes the server
	 * info, and the authenticator takes seratio.
	 */
	private void init() throws BlueLineException {
		if (debugMethods && logger.isDebugEnabled()) logger.debug(new StringBuffer().append("... begin of init()").toString());
        // Semaphore limits are set before any connection of this configuration is opened.
        ArchivSemaphore.setMaxThreads(BLConfig.getArchiv(serverKey).getMaxConnections());
        SeratioSemaphore.setMaxThreads(BLConfig.getSeratio(serverKey).getMaxConnections());

        // Error texts are read only when a file is configured; otherwise ServerException keeps the
        // codes it already has.
        if (BLConfig.getArchiv(serverKey).getItaErrorMsgFile() != null) {
            ServerException.readErrorCodes(new File(BLConfig.getArchiv(serverKey).getItaErrorMsgFile()));
        }

        logger.info(new StringBuffer().append("Blueline started: 5.4.0/").append(this.blFactory.getVersion()).toString());

        // The archive connection comes first. Its constructor also loads the static logging flags
        // the first time one is built.
        serverConnection = new ServerConnection(this.serverKey,
        		BLConfig.getArchiv(serverKey).getServerName(),
				BLConfig.getArchiv(serverKey).getPort(),
				BLConfig.getGlobal(serverKey).getSysDBName());
        // archiv gets serverConnection and becomes the route for queries, server info, archiving
        // and document lookups below.
        archiv = new Archiv(
        		this.serverKey,
        		BLConfig.getArchiv(serverKey).getServerName(),
				BLConfig.getArchiv(serverKey).getPort(),
				BLConfig.getGlobal(serverKey).getSysDBName(),
				serverConnection);

        // The transformer passed here is read from serverConnection, which may contact the archive
        // server to learn its character set.
        seratioConnection = new SeratioConnection(
        		 BLConfig.getSeratio(serverKey).getServerName(),
				 BLConfig.getSeratio(serverKey).getPort(),
				 getDecscriptorValueTransformator(), this.serverKey, this.folderManagerIdentified );
        // Replaces the "SYSTEM" default, so SQL commands name the configured system database.
        seratioConnection.setSystemDataBaseName(BLConfig.getGlobal(serverKey).getSysDBName());
        // Type 1 server info is read before seratio exists, because both the Seratio constructor
        // and the authenticator choice depend on it.
        IServerInfo serverInfo = getServerInfo(1);
        seratio = new Seratio(
        		serverKey,
        		BLConfig.getSeratio(serverKey).getServerName(),
				BLConfig.getSeratio(serverKey).getPort(),
				seratioConnection,
				serverInfo);

        // Links archiv to seratio, which could not be done when archiv was built because seratio
        // did not exist yet.
        archiv.setSeratio(seratio);

        // With fast init, Security is left null and getSecurity builds it lazily on first use.
        if (!BLConfig.getSeratio(serverKey).isFastSeratioInit()) {
        	security = new Security(seratioConnection);
        } else {
        	security = null;
        }

        // Uses the default source class and init string configured for this key, plus the same
        // transformer as the connections.
        metaDataManager = new MetaDataManager(BLConfig.getMetaData(serverKey).getMetaDataDefaultSourceClass(), BLConfig
        		.getMetaData(serverKey).getMetaDataInit(), getDecscriptorValueTransformator(), this.serverKey);

        logger.debug("Initialize IntuMetaData");

        intuMetaData = new IntuitivMetaData(this);
        
		// choose the authenticator matching the server version
		if (serverInfo == null) {
        	// Without server info, the oldest authenticator scheme is used.
        	authenticator = new AuthenticatorUntil435();
        	logger.debug("Server Info is null!");
        }
        else {
        	// Decision table: a major number above 4 gives Authenticator439, below 4 gives
        	// AuthenticatorUntil435. For major 4: minor 35 or below gives Until435, 36 gives
        	// Until436, 37 gives Until436 for patch 0 and Authenticator437 from patch 1, 38 gives
        	// Authenticator437, and 39 or above gives Authenticator439.
        	switch (serverInfo.getMajorNumber()) {
        	case 4:
        		switch (serverInfo.getMinorNumber()) {
        		case 35:
        			this.authenticator = new AuthenticatorUntil435();
        			break;
        		case 36:
        			this.authenticator = new AuthenticatorUntil436();
        			break;
        		case 37:
        			// Example: minor 37 with patch 0 still uses the Until436 scheme; the same
        			// minor with patch 1 switches to Authenticator437.
        			if(serverInfo.getPatchNumber() < 1){
        				this.authenticator = new AuthenticatorUntil436();
        			}else {
        				this.authenticator = new Authenticator437();
        			}
        			break;
        		case 39:
        			this.authenticator = new Authenticator439();
        			break;
        		default:
        			// Reached only for minors without their own case: 38, those above 39, and
        			// those below 35.
        			if (serverInfo.getMinorNumber() > 39) {
    					this.authenticator = new Authenticator439();
    				}
    				else if (serverInfo.getMinorNumber() > 37) {    					
    					this.authenticator = new Authenticator437();
    				}
    				else {
    					this.authenticator = new AuthenticatorUntil435();
    				}
        		}
        		break;
        	default:
        		if (serverInfo.getMajorNumber() > 4) {
        			this.authenticator = new Authenticator439();
        		}
        		else {
        			this.authenticator = new AuthenticatorUntil435();
        		}
        		break;
        	}
        }

		// Runs even when serverInfo is null; every authenticator gets the same three
		// collaborators.
		authenticator.init(serverInfo, seratio, serverConnection);

        // Init listeners run last, once the authenticator is ready, and each receives the fully
        // built server.
        IInitListener[] initListener = BLConfig.getOpenApi(serverKey).getInitListener();
        if (initListener != null) {
	        for (int i = 0; i < initListener.length; i++) {
	            IInitListener listener = initListener[i];
	            listener.action(this);
	        }
        }

        // Records the metadata server's timestamp as the baseline that isUpToDate compares
        // against.
        if (seratio != null) {
            this.creationDate = seratio.getTimeStamp();
        }

        // Character sets are checked last, after serverConnection has chosen and cached its
        // transformer.
        getDecscriptorValueTransformator().checkCharacterSets();
        if (debugMethods && logger.isDebugEnabled()) logger.debug(new StringBuffer().append("..... end of init() Authenticator is: ").append(this.authenticator.getClass().getName()).toString());
    }

	/**
	 * Reloads seratio and then security, in that order, without rebuilding connections, archiv or
	 * the authenticator. If fast init left Security null, getSecurity creates it first and it is
	 * then initialised again.
	 */
	public void reInit() throws BlueLineException {
		if (debugMethods && logger.isDebugEnabled()) logger.debug(new StringBuffer().append("... begin of reInit()").toString());	
		this.seratio.init();

        //We also reinitialize the security
        getSecurity().init();
        if (debugMethods && logger.isDebugEnabled()) logger.debug(new StringBuffer().append("..... end of reInit()").toString());	
	}

	public String toString() {
		if (debugMethods && logger.isDebugEnabled())  logger.debug(new StringBuffer().append("... execute toString()").toString());	

        // Only archiv and seratio are shown; their own toString decides the text.
        return new StringBuffer().append("archiv=").append(this.archiv).append(", seratio=").append(this.seratio).toString();
    }

	/**
     * Returns the Security object available on this object 
     * @return the Security object
     * @exception BlueLineException
     */
	public Security getSecurity() throws BlueLineException {
		if (debugMethods && logger.isDebugEnabled()) logger.debug(new StringBuffer().append("... begin of getSecurity()").toString());	
		
        // Lazy path for fast init. It rebuilds the metadata connection if it is missing, wraps it
        // in a Security object and caches that object for later calls.
        if (this.security == null) {
			if (this.seratioConnection == null){
				this.seratioConnection = new SeratioConnection(
						BLConfig.getSeratio(serverKey).getServerName(),
						BLConfig.getSeratio(serverKey).getPort(),
						 getDecscriptorValueTransformator(), this.serverKey, this.folderManagerIdentified);
			}
			if (this.seratioConnection == null) {
        		throw new BlueLineException("Document server cannot establish connection to seratio."); //$NON-NLS-1$
        	}
        	this.security = new Security(this.seratioConnection);
        }
		
		if (debugMethods && logger.isDebugEnabled()) logger.debug(new StringBuffer().append("..... end of getSecurity()").toString());	
        return this.security;
    }

    public ISystem[] getSystems() throws BlueLineException {
        if (debugMethods && logger.isDebugEnabled()) logger.debug(new StringBuffer().append("... execute getSystems()").toString());	

        // Delegates to seratio and returns its array as is, which may be null.
        return this.seratio.getSystems();
    }

    /**
     * Linear scan by exact, case-sensitive name. It returns the first match, or null when seratio
     * returns no list or no system matches.
     */
    public ISystem getSystem(String systemName) throws BlueLineException {
    	if (debugMethods && logger.isDebugEnabled()) logger.debug(new StringBuffer().append("... begin of getSystem(").append(systemName).append(")").toString());	

        ISystem[] systemList = this.seratio.getSystems();
        if (systemList != null) {
        	for (int i = 0; i < systemList.length; i++) {
	            if (systemList[i].getName().equals(systemName)) {
	            	if (debugMethods && logger.isDebugEnabled()) logger.debug(new StringBuffer().append("... begin of getSystem(").append(systemName).append(")").toString());	
	                return systemList[i];
	            }
        	}
        }

        if (debugMethods && logger.isDebugEnabled()) logger.debug(new StringBuffer().append("..... end of getSystem(").append(systemName).append(") : null").toString());	
        return null;
    }

    /**
     * Looks up the login in the given system through seratio. Because it calls getSecurity, the
     * first login under fast init also creates Security.
     */
    private User getUser(ITASystem system, String loginName) throws BlueLineException {
    	if (debugMethods && logger.isDebugEnabled()) logger.debug(new StringBuffer().append("... execute getUser(")
    		.append(system != null ? system.getName() : "").append(",").append(loginName).
    		append(")").toString());
        return this.seratio.getUser(loginName, system, getSecurity());
    }

    /**
     * Performs a login and returns a session for the specified system.
     * 
     * @param system The system, on which the login will be tried.
     * @param loginName The name of the user trying to login.
     * @param password the password of the user trying to login
     * @see com.sytavia.blueline.ISession
     * @return The session generated for interaction with Blueline
     * @exception AuthenticationException
     *                Thrown, if the ticket of the login is not valid.
     */
    public ISession login(ISystem system, String loginName, String password) throws BlueLineException {
    	if (debugMethods && logger.isDebugEnabled()) logger.debug(new StringBuffer().append("... execute login(").append(system != null ? system.getName() : "").
    		append(",").append(loginName).append("String password)").toString());
        // Delegates to the char[] overload, so listeners and the authenticator run once. An
        // invalid ticket becomes an AuthenticationException instead of a session.
        ITicket ticket = login(system, loginName, password.toCharArray());

        if (!ticket.isValid()) {
            logger.debug(new StringBuffer().append("..... end of login(").append(system != null ? system.getName() : "").
            		append(",").append(loginName).append("String password) : Ticket invalid").toString());
            throw new AuthenticationException("Ticket is not valid");
        } else {
            // createSession runs the login listeners' success post actions, so on this path a
            // successful login is reported to them.
            return createSession(ticket);
        }
    }

    /**
     * Authenticates the user and returns a session that reuses the given
     * session ID.
     * 
     * @param system The system, on which the login will be tried.
     * @param loginName The name of the user trying to login.
     * @param password the password of the user trying to login
     * @param sessionID SessionID of the old session to be reused
     * @return The session generated for interaction with Blueline
     * @exception BlueLineException the session could not be created.
     * @see com.sytavia.blueline.ISession
     */
    public ISession login(ISystem system, String loginName, String password, String sessionID) throws BlueLineException {
    	if (debugMethods && logger.isDebugEnabled()) logger.debug(new StringBuffer().append("... begin of login(").append(system != null ? system.getName() : "").
    		append(",").append(loginName).append("more parameters)").toString());

        ITicket ticket = login(system, loginName, password.toCharArray());
        if (!ticket.isValid()) {
        	if (debugMethods && logger.isDebugEnabled()) logger.debug(new StringBuffer().append("..... end of login(").append(
        		system != null ? system.getName() : "").
    			append(",").append(loginName).append("more parameters) : Ticket invalid").toString());
            throw new AuthenticationException("Could not validate User/Password");
        }

        // Only internal tickets carry a user and a state that can be reset, so any other ticket
        // type is rejected.
        if (ticket instanceof IInternalTicket) {
            IInternalTicket internalTicket = (IInternalTicket) ticket;
            internalTicket.getUser();

            // The session is created directly, not through createSession, so login listeners get
            // no success post action on this path.
            Session session = new Session(this,internalTicket);

	        // We must logout the old session
			logout(session);

			// We now recreate the session manually, and set the result to a valid session (again)
			internalTicket.setState(0); // valid
            session.setValid(true);

            //We now set the clientID to the old value of the session with which the login occurred
            session.setClientID(Integer.parseInt(sessionID));
            // Marks the session so that logout(ISession) returns early instead of logging the
            // reused ticket out.
            session.setCreateWithSessionId(true);
            
            if (debugMethods && logger.isDebugEnabled()) logger.debug(new StringBuffer().append("..... end of login(").append(
            		system != null ? system.getName() : "").
        			append(",").append(loginName).append("more parameters)").toString());
            return session;
        } else {
            throw new UnknownClassException(ticket);
        }
    }

    /**
     * Performs a login and returns a ticket for the specified system.
     * 
     * @param system The system, on which the login will be tried.
     * @param loginName The name of the user trying to login.
     * @param password the password of the user trying to login
     * @see com.sytavia.blueline.ITicket
     * @return The ticket generated for interaction with Blueline; it is not
     *         valid if the login failed
     * @exception BlueLineException
     *                Standard exception.
     */
    public ITicket login(ISystem system, String loginName, char[] password) throws BlueLineException {
    	if (debugMethods && logger.isDebugEnabled()) logger.debug(new StringBuffer().append("... begin of login(").
    			append(system != null ? system.getName() : "").append(",").append(loginName).append("char[] password)").toString());

        // Only ITASystem instances are accepted, because getUser needs that type.
        if (!(system instanceof ITASystem)) {
        	throw new UnknownClassException("Parameter system is wrong", system);
        }

        // Pre actions run for every attempt, before the user is even looked up, so listeners also
        // see attempts with unknown names.
        ILoginListener[] loginListeners = BLConfig.getOpenApi(serverKey).getLoginListener();

        for (int i = 0; i < loginListeners.length; i++) {
            loginListeners[i].preAction(this, system, loginName);
        }

        ITicket ticket;
        User user = getUser((ITASystem)system, loginName);
        // An unknown login produces a Ticket built with state 5 and no user instead of an
        // exception; callers decide through isValid.
        if (user != null) {
            ticket = this.authenticator.login(user, password);
        } else {
            ticket = new Ticket(5, 0, user);
        }

        // Only failed logins get post actions here. On success the post action is left to
        // createSession, which has the session to pass.
        if (!ticket.isValid()) {
            for (int i = 0; i < loginListeners.length; i++) {
                loginListeners[i].postAction(this, loginName, null, new AuthenticationException("Ticket is not valid"));
            }
        }
        
        if (debugMethods && logger.isDebugEnabled()) logger.debug(new StringBuffer().append("..... end of login(").
    			append(system != null ? system.getName() : "").append(",").append(loginName).append("char[] password)").toString());
        return ticket;
    }

	/**
	 * Login to the server as a certain user and  a certain 
	 * role.
	 * @param system The system to which the login is attempted.
	 * @param loginName Name of the user to login to the server.
	 * @param password Password of the user to login to the server.
	 * @param roleName Name of the role the user for which the requests 
	 * will be sent.
	 * @exception BlueLineException
	 * Standard exception.
	 */
	public ITicket login(ISystem system, String loginName, char[] password, String roleName) throws BlueLineException
    {
		if (debugMethods && logger.isDebugEnabled()) logger.debug(new StringBuffer().append("... begin of login(").
				append(system != null ? system.getName() : "").append(",").append(loginName).append("char[] password").
				append(", ").append(roleName).append(")").toString());

        ITicket ticket = login(system, loginName, password);
        // A role is selected only when the name is non-blank and the ticket is valid; otherwise
        // the ticket is returned exactly as login produced it.
        if (roleName != null && ticket.isValid() && roleName.trim().length()>0)
        {
            // Names are compared trimmed on both sides and case-sensitively. The first match
            // becomes the user's current role and ends the loop.
            String trimmedRoleName = roleName.trim();
            IInternalTicket iticket = (IInternalTicket)ticket;
            IRole[] roles = iticket.getUser().getRoleList();
            boolean roleFound = false;
            if( roles != null )
            {
                for (int i = 0; !roleFound && i < roles.length; i++)
                {
                    if( trimmedRoleName.equals(roles[i].getName().trim()))
                    {
                        roleFound = true;
                        iticket.getUser().setCurrRole(roles[i]);
                    }
                }
            }
            // No matching role: the ticket is logged out while it is still valid, because logout
            // refuses invalid tickets, and is then set to state 101, so the caller gets a ticket
            // back rather than an exception.
            if( !roleFound )
            {
                logout (ticket);
                iticket.setState(101);
                logger.info(new StringBuffer().append("User is not member of role ").append(roleName).toString());
            }
        }
        
        if (debugMethods && logger.isDebugEnabled()) logger.debug(new StringBuffer().append("..... end of login(").
				append(system != null ? system.getName() : "").append(",").append(loginName).append("char[] password").
				append(", ").append(roleName).append(")").toString());
        return ticket;
    }

    /**
     * Changes password and returns a ticket for the specified system.
     * 
     * @param system The system, on which the login will be tried.
     * @param loginName The name of the user trying to login.
     * @param oldPassword the old password
     * @param newPassword the new password
     * @see com.sytavia.blueline.ITicket
     * @return The ticket generated for interaction with Blueline; it is not
     *         valid if the login failed
     * @exception BlueLineException
     *                Standard exception.
     */
    public ITicket login(ISystem system, String loginName, char[] oldPassword,
            char[] newPassword) throws BlueLineException {
    	if (debugMethods && logger.isDebugEnabled()) logger.debug(new StringBuffer().append("... begin of login(").
    			append(system != null ? system.getName() : "").append(",").append(loginName).
	    		append("char[] oldPassword, char[] newPassword").toString());

        if (!(system instanceof ITASystem)) {
        	throw new UnknownClassException("Parameter system is wrong", system);
        }

        ILoginListener[] loginListeners = BLConfig.getOpenApi(serverKey).getLoginListener();

        for (int i = 0; i < loginListeners.length; i++) {
            loginListeners[i].preAction(this, system, loginName);
        }

        ITicket ticket;
        User user = getUser((ITASystem)system, loginName);
        // Same flow as the plain login, except that both the old and the new password go to the
        // authenticator.
        if (user != null) {
            ticket = this.authenticator.login(user, oldPassword, newPassword);
        } else {
            ticket = new Ticket(5, 0, user);
        }

        if (!ticket.isValid()) {
            for (int i = 0; i < loginListeners.length; i++) {
                loginListeners[i].postAction(this, loginName, null, new AuthenticationException("Ticket is not valid"));
            }
        }
        
        if (debugMethods && logger.isDebugEnabled()) logger.debug(new StringBuffer().append("..... end of login(").
    			append(system != null ? system.getName() : "").append(",").append(loginName).
	    		append("char[] oldPassword, char[] newPassword").toString());
        return ticket;
    }

    /**
     * Turns a valid internal ticket into a Session and gives every login listener a success post
     * action with it. Validity is checked before the type, so an invalid ticket of a foreign class
     * gets AuthenticationException rather than UnknownClassException.
     */
    public ISession createSession(ITicket ticket) throws BlueLineException
    {
        if (debugMethods)
        {
            if (logger.isDebugEnabled()) logger.debug("... begin of createSession(ticket)");
        }
        ILoginListener[] lListener = BLConfig.getOpenApi(serverKey).getLoginListener();
        if (!ticket.isValid()) throw new AuthenticationException("Ticket is not valid");
        if (!(ticket instanceof IInternalTicket)) throw new UnknownClassException(ticket);
        IInternalTicket internalTicket = (IInternalTicket) ticket;

        User user = internalTicket.getUser();
        Session session = new Session(this, internalTicket);
        for (int i = 0; i < lListener.length; i++)
            lListener[i].postAction(this, user.getLogin(), session, null);
        if (debugMethods && logger.isDebugEnabled()) logger.debug("..... end of createSession(ticket)");
        return session;
    }


    /**
     * close server instance/connection
     */
    public void close()
    {
        if (debugMethods)
        {
            if (logger.isDebugEnabled()) logger.debug("... begin of close()");
        }
        closed = true;
        MetaDataCache.getInstance().removeServer(this);
        if (debugMethods && logger.isDebugEnabled()) logger.debug("..... end of close()");
    }

    /**
     * Type is checked before validity, the reverse of createSession. The state becomes 13 only
     * after the authenticator succeeds; if the authenticator throws, the ticket keeps its previous
     * state.
     */
    public void logout(ITicket ticket) throws BlueLineException
    {
        if (debugMethods)
        {
            if (logger.isDebugEnabled()) logger.debug("... begin of logout(ticket)");
        }
        if (!(ticket instanceof IInternalTicket)) throw new UnknownClassException(ticket);
        if (!ticket.isValid()) throw new AuthenticationException("Ticket is not valid");
        IInternalTicket internalTicket = (IInternalTicket) ticket;
        authenticator.logout(internalTicket);
        internalTicket.setState(13);
        logger.debug("Logout successfully:UN=" + internalTicket.getUser().getLogin
                () + ":UID=" + internalTicket.getUser().getId() + ":CID=" + internalTicket
                .getClientID());
        if (debugMethods && logger.isDebugEnabled()) logger.debug("..... end of logout(ticket)");
    }

    /**
     * Sessions created with a reused ID return early, so their ticket is not logged out through
     * this method.
     */
    public void logout(ISession session) throws BlueLineException
    {
        if (debugMethods && logger.isDebugEnabled()) logger.debug("... begin of logout(session)");
        if (!(session instanceof Session)) throw new UnknownClassException(session);
        if (!session.isValid()) throw new AuthenticationException("Session is not valid");
        
        // createSessionWithSession
        if (((Session) session).isCreateWithSessionId())
        {
            if (debugMethods && logger.isDebugEnabled()) logger.debug(".... end of logout(session)");
            return;
        }
        if (debugMethods && logger.isDebugEnabled()) logger.debug("..... end of logout(session)");

        logout(((Session) session).getTicket());
    }

    /**
     * Passes straight to the authenticator; ticket validity is not checked here.
     */
    public boolean changePassword(ITicket ticket, char[] oldPassword, char[] newPassword) throws BlueLineException
    {
        if (debugMethods)
        {
            if (logger.isDebugEnabled()) logger.debug("... execute changePassword (ticket, oldPassword, newPassword)");
        }
        if (!(ticket instanceof IInternalTicket)) throw new UnknownClassException(ticket);
        return authenticator.changePassword((IInternalTicket) ticket, oldPassword, newPassword);
    }

    /**
     * Resolves system, user and role by name and checks the password by comparing
     * Crypt.cryptPassword(login, password) with the stored value, ignoring case. It returns null
     * for an unknown system, user or role, a wrong password or an empty stored password, and
     * throws NoRoleListException only when the password matched but the user has no roles.
     */
    private UserDescription getUserDescription(String systemName, String loginName, String password, String roleName) throws BlueLineException
    {
        if (debugMethods)
        {
            if (logger.isDebugEnabled()) logger.debug("... execute getUserDescription (" + systemName + ", " + loginName + "," + roleName);
        }
        ITASystem[] systems = seratio.getSystems();
        if (systems != null)
        {
            ITASystem curSystem = null;
            for (int i = 0; i < systems.length; i++)
            {
                if (systems[i].getName().equals(systemName))
                {
                    curSystem = systems[i];
                    break;
                }
            }
            if (curSystem != null)
            {
                User user = getUser(curSystem, loginName);
                if (user != null)
                {
                    String pwd = user.getPassword();
                    // An empty stored password never matches, even when an empty password is
                    // entered.
                    boolean emptypwd = (pwd == null || pwd.length() == 0);
                    String cpwd = Crypt.cryptPassword(user.getLogin(), password);
    
                    if (!emptypwd && cpwd.equalsIgnoreCase(pwd))
                    {
                        IRole[] userRoleList = user.getRoleList();
    
                        // check roles
                        if (userRoleList != null && userRoleList.length != 0)
                        {
                            IRole curRole = null;
                            for (int i = 0; i < userRoleList.length; i++)
                            {
                                // Role names are compared exactly here, without the trimming that
                                // login with a role applies.
                                if (userRoleList[i].getName().equals(roleName))
                                {
                                    curRole = userRoleList[i];
                                    break;
                                }
                            }
                            if (curRole != null)
                            {
                                // The unit ID comes from the matched role, not from the user.
                                return UserDescription.getInstance(curSystem.getId(), curRole.getUnit().getId(), curRole.getId(), user.getId());
                            } else
                                return null;
                        } else
                            throw new NoRoleListException("no roles set for user");
                    } else
                        return null;
                } else
                    return null;
            } else
                return null;
        } else
            return null;
    }


    /**
     * The right comes from the session's menu permissions rather than from a check on a particular
     * document; session validity is not checked first.
     */
    public boolean isKeyChangeAllowed(ISession session) throws BlueLineException
    {
        if (debugMethods)
        {
            if (logger.isDebugEnabled()) logger.debug("... execute isKeyChangeAllowed(session)");
        }
        if (!(session instanceof Session)) throw new UnknownClassException(session);
        return session.canUseMenuItem("ID_ChangeDocumentKeys"); //$NON-NLS-1$
    }

    /**
     * Runs pre actions, which may replace the query, checks it with the security manager, then
     * either hands it once to the configured query action listener or runs it on archiv.
     * Afterwards it runs post actions, binds each document to the session and replaces folder hits
     * with folder objects. On any failure, post actions receive the exception, which is then
     * rethrown, wrapped if it is not a BlueLineException.
     */
    public IDocumentHitList query(IQueryParameter qParam, ISession session) throws BlueLineException
    {
        if (debugMethods)
        {
            if (logger.isDebugEnabled()) logger.debug("... execute query (qParam, session)");
        }
        if (!session.isValid()) throw new AuthenticationException("Session is not valid");
        // The listener array may be null; each use below checks for that.
        IQueryListener listener[] = BLConfig.getOpenApi(serverKey).getQueryListener();
        IDocumentHitList result = null;
        boolean listenerAction = false;
        if (listener != null)
            for (int i = 0; i < listener.length; i++)
            {
                IQueryListener queryListener = listener[i];
                // Each pre action receives the result of the previous one, so listener order
                // decides which query finally runs.
                qParam = queryListener.preAction(this, session, qParam);
            }

        QueryParameter qp = null;
        try
        {
            // start of parse
            // + query has to be allowed
            if (qParam instanceof QueryParameter)
            {
                // Only this implementation's QueryParameter is security-checked and can be
                // rerouted; other IQueryParameter objects go straight to archiv.
                qp = (QueryParameter) qParam;
                ((EvitaSecurityManager) getSecurityManager()).checkQuery((Session)session, qp);

                // The parameter is marked rerouted before doQuery runs. If the action listener
                // calls query again with it, that second pass goes to archiv instead of back to
                // the listener.
                if (!qp.isRerouted() && BLConfig.getOpenApi(serverKey).getQueryActionListener() != null)
                {
                    IQueryActionListener ql = BLConfig.getOpenApi(serverKey).getQueryActionListener();
                    qp.setRerouted(true);
                    listenerAction = true;
                    result = ql.doQuery(this, session, qp);
                    // Post actions run here for the rerouted result; the block after the try also
                    // runs them unless the parameter reports isReQuery.
                    if (listener != null)
                    {
                        logger.debug("Excecute QueryListener (normal state):" + listener.length);
                        for (int i = 0; i < listener.length; i++)
                        {
                            IQueryListener queryListener = listener[i];
                            IDocument[] docs = null;
                            if (result != null) docs = result.getDocuments();
                            docs = queryListener.postAction(this, session, qParam, docs, null);
                            // A listener may return a new document array, which replaces the hit
                            // list's contents.
                            if (result != null) ((DocumentHitList) result).setDocuments(docs);
                        }
                    }
                }
            }
            // + execute QueryParameter of blueline-api
            if (!listenerAction)
            {

                result = archiv.query(qParam, session);
                // Check-out info is fetched only when configured and bit 1 of the retention state
                // is set. Example: state 3 has that bit and fetches, state 2 does not.
                if (BLConfig.getGlobal(serverKey).isFetchCheckOutInfoAfterQuery() && (qParam.getRetentionState() & 1) > 0)
                {
                    // get jdbc checkedout documents for query
                    int maxLength = (int) result.getTotalHitCount();
                    if (qParam instanceof Query) maxLength = ((Query) qParam).getFoundHits();
                    // search in jdbc
                    HashMap map = getCheckedOutDocumentsForQuery(session, qParam, maxLength);
                    // A document whose version key is not in the map gets null from map.get, so
                    // both branches set an explicit value and replace any check-out info the
                    // document held before.
                    if (!map.isEmpty())
                    {
                        IDocument[] docs = result.getDocuments();
                        for (int i = 0; i < docs.length; i++)
                        {
                            if (docs[i] instanceof Document)
                            {
                                // check and set
                                ((Document) docs[i]).setCheckOutInfo((ILockInfo) map.get(docs[i].getVersionKey()));
                            }
                        }
                    } else
                    // no checked out documents found
                    // set null as checkInfo
                    {
                        IDocument[] docs = result.getDocuments();
                        for (int i = 0; i < docs.length; i++)
                        {
                            if (docs[i] instanceof Document)
                                ((Document) docs[i]).setCheckOutInfo(null);
                        }
                    }
                }
            }
        } catch (Exception e)
        {
            if (listener != null)
            {
                logger.debug("Excecute QueryListener (exception state):" + listener.length);
                for (int i = 0; i < listener.length; i++)
                {
                    IQueryListener queryListener = listener[i];
                    IDocument[] docs = null;
                    if (result != null) docs = result.getDocuments();
                    docs = queryListener.postAction(this, session, qParam, docs, e);
                    if (result != null) ((DocumentHitList) result).setDocuments(docs);
                }
            }
            // BlueLineExceptions are rethrown unchanged, so callers still see subtypes such as
            // AuthenticationException.
            if (e instanceof BlueLineException) throw (BlueLineException) e;
            else throw new BlueLineException(e);
        }
        // Post actions are skipped for requeries and for parameters that are not QueryParameter,
        // because qp stays null for those.
        if (listener != null && qp != null && !qp.isReQuery())
        {
            logger.debug("Excecute QueryListener (normal state):" + listener.length);
            for (int i = 0; i < listener.length; i++)
            {
                IQueryListener queryListener = listener[i];
                IDocument[] docs = null;
                if (result != null) docs = result.getDocuments();
                docs = queryListener.postAction(this, session, qParam, docs, null);
                if (result != null) ((DocumentHitList) result).setDocuments(docs);
            }
        }
        // Every Document in the result is bound to this session, so later operations on it have a
        // session to work with.
        if (result != null)
        {
            if (result.getDocuments() != null)
            {
                IDocument[] docs = result.getDocuments();
                for (int i = 0; i < docs.length; i++)
                {
                    if (docs[i] instanceof Document)
                    {
                        ((Document) docs[i]).setSession((Session) session);
                    }
                }
            }
        }
        // Folder hits are replaced last, after the listeners have seen the plain documents.
        if (result != null) ((DocumentHitList) result).exchangeDocumentsByFolders(this, session);
        return result;
    }
    
    public IDocument getDocument4ID(String id, ISession session) throws BlueLineException
    {
        if (debugMethods)
        {
            if (logger.isDebugEnabled()) logger.debug("... execute getDocument4ID (id, session)");
        }
        if (!session.isValid()) throw new AuthenticationException("Session is not valid");
        // The string is parsed into a DocumentID; the session check runs here and again in the
        // private overload.
        return getDocument4ID(new DocumentID(id), session);    
    }

    /**
     * Variant that passes the fromRMDB flag to archiv. Folders come back wrapped, because
     * returnDoc is false.
     */
    private IDocument getDocument4ID(String id, ISession session, boolean fromRMDB) throws BlueLineException
    {
        if (debugMethods)
        {
            if (logger.isDebugEnabled()) logger.debug("... execute getDocument4ID (id, session, " + fromRMDB + ")");
        }
        if (!session.isValid()) throw new AuthenticationException("Session is not valid");
        return getDocument4ID(new DocumentID(id), session, fromRMDB, false);
    }

    /**
     * Unless delete orders are allowed globally or the folder manager is identified, only non-zero
     * versions of folders, folder definitions or WebDAV containers may be deleted. The delete
     * order goes straight to the archive server with the session's client ID and the ID's key,
     * date and database.
     */
    public void deleteDocumentByID(IDocumentID id, ISession session) throws BlueLineException
    {
        if (debugMethods)
        {
            if (logger.isDebugEnabled()) logger.debug("... execute deleteDocumentByID (id, session)");
        }
        if (!session.isValid()) throw new AuthenticationException("Session is not valid");
        
        // if Delete Order is allowed than this will be executed independently of the document type.
        if (!BLConfig.getGlobal(serverKey).isDeleteOrderAllowed() && !folderManagerIdentified)
        {
            // returnDoc is true, so the FolderHandling checks below see the raw document rather
            // than a Folder wrapper.
            IDocument doc = getDocument4ID(id, session, false, true);
            if (doc == null) throw new BlueLineException("Document for id " + id + "is not existing");
            if (!FolderHandling.isFolder(doc) && !FolderHandling.isFolderDefinition(doc) &&  !FolderHandling.isWebDAVContainer(doc))
                throw new BlueLineException("Order only allowed for records.");
            int versionNumber = doc.getVersionNumber();
            // Version 0 is refused even for the allowed types.
            if (versionNumber == 0) throw new BlueLineException("Order not allowed for version 0.");
        }
        ServerLocation loc = createServerLocation();
        Delete del = new Delete(loc);
        // The casts require this implementation's Session and DocumentID.
        del.executeDeleteOrder(((Session) session).getClientID(), ((DocumentID) id).getPrimaryKey(), id.getDocumentDate(), null, 
                               id.getDatabaseName());
    }

    /**
     * Treats the lock-info string as a document ID, loads that document and returns its latest
     * version. If the version search throws, the document that was loaded first is returned
     * instead.
     */
    public IDocument getDocument4LockInfoString(String lockInfoString, ISession session) throws BlueLineException
    {
        if (debugMethods)
        {
            if (logger.isDebugEnabled()) logger.debug("... execute getDocument4LockInfoString(lockInfoString, session)");
        }
        DocumentID docID = new DocumentID(lockInfoString);
        IDocument nullVersion = getDocument4ID(docID, session);
        // Folders are refused; the public ID lookup returns them wrapped as Folder unless the
        // folder manager is identified.
        if (nullVersion instanceof Folder)
            throw new BlueLineException("Operation not allowed for folders.");
        IDocument latest = null;
        try
        {
            latest = searchLatestVersion(nullVersion, session);
            return latest;
        } catch (Exception e)
        {
        // no exception; just use NullVersion
        }
        return nullVersion;
    }

    /**
     * Central ID lookup. It checks the session and the query right, lets ID listeners rewrite the
     * ID, loads the document from archiv, lets listeners replace the result, binds it to the
     * session, and wraps folders unless returnDoc is set or the folder manager is identified.
     */
    private IDocument getDocument4ID(IDocumentID id, ISession session, boolean fromRMDB, boolean returnDoc) throws BlueLineException
    {
        if (debugMethods)
        {
            if (logger.isDebugEnabled()) logger.debug("... execute getDocument4ID(id, session" + fromRMDB + ", " + returnDoc + ")");
        }
        if (!session.isValid()) throw new AuthenticationException("Session is not valid");
        // check for query
        ((EvitaSecurityManager) getSecurityManager()).checkQuery(session, id);
        IDocIDQueryListener[] listener = BLConfig.getOpenApi(serverKey).getDidQueryListener();
        if (listener != null)
        {
            // Each pre action receives the ID the previous listener returned, so a listener can
            // redirect the lookup to another document.
            for (int i = 0; i < listener.length; i++)
            {
                IDocIDQueryListener didListener = listener[i];
                // preaction
                id = didListener.preAction(this, session, id);
            }
        }
        // start of get document
        IDocument document4ID = null;
        try
        {
            // The fromRMDB flag is passed through unchanged to archiv.
            document4ID = archiv.getDocument4ID(id, session, fromRMDB);
        } catch (BlueLineException e)
        {
            // On failure, each listener may supply a replacement document. If one remains after
            // the last listener, it is returned without session binding or folder wrapping;
            // otherwise the original exception is rethrown.
            if (listener != null)
            {
                for (int i = 0; i < listener.length; i++)
                {
                    IDocIDQueryListener didListener = listener[i];
                    // postaction with exception
                    document4ID = didListener.postAction(this, session, document4ID, id, e);
                }
            }
            if (document4ID == null)
            {
                throw e;
            }
            return document4ID;
        }
        // Each post action receives the previous listener's result, so a listener can replace the
        // document or return null to hide it.
        if (listener != null)
        {
            for (int i = 0; i < listener.length; i++)
            {
                IDocIDQueryListener didListener = listener[i];
                // postaction without exception
                document4ID = didListener.postAction(this, session, document4ID, id, null);
            }
        }
        if (document4ID != null)
        {
            if (document4ID instanceof Document)
            {
                // all documents are in context of one session
                ((Document) document4ID).setSession((Session) session);
            }
        }
        // Folder wrapping comes after the listeners, so they see the plain document.
        if (document4ID != null && !folderManagerIdentified && !returnDoc && FolderHandling.isFolder(document4ID))
        {
            document4ID = new Folder(this, document4ID, session);
        }
        // return document
        return document4ID;
    }


    public IDocument getDocument4ID(IDocumentID id, ISession session) throws BlueLineException
    {

        if (debugMethods)
        {
            if (logger.isDebugEnabled()) logger.debug("... execute getDocument4ID(id, session)");
        }
        // Public lookup from the normal source; folders come back wrapped unless the folder
        // manager is identified.
        return getDocument4ID(id, session, false, false);
    }

    /**
     * Reads the null version's primary key and date from two descriptors in system pool 2 and
     * loads that document from the same database. Folders are returned unchanged; a missing key or
     * date throws.
     */
    public IDocument getDocumentNullVersion(IDocument idoc, ISession session) throws BlueLineException
    {
        if (debugMethods)
        {
            if (logger.isDebugEnabled()) logger.debug("... execute getDocumentNullVersion(idoc, session)");
        }
        if (!session.isValid()) throw new AuthenticationException("Session is not valid");
        if (idoc instanceof Folder) return idoc;
        
        String nullVersionPK = null;
        String nullVersionDate = null;
        ArchivDescriptor[] ivd = null;
        try
        {
            // Any failure while reaching the descriptor list, including a ClassCastException for a
            // non-Document, becomes a BlueLineException.
            ivd = ((Document) idoc).getDocumentDescription().getSystemPools()[2].getDescriptorList();
        } catch (Throwable t)
        {
            throw new BlueLineException("getDescriptorList() threw exception: " + t.toString());
        }
        for (int i = 0; i < ivd.length; i++)
        {
            // Only the first value of each matching descriptor is used; if a descriptor occurs
            // twice, the later one wins.
            if (ivd[i] != null)
            {
                if ("K$&".equals(ivd[i].getClassicID())) { //$NON-NLS-1$
                    nullVersionPK = ivd[i].getStringValues()[0];
                }
                else if ("A$%".equals(ivd[i].getClassicID())) { //$NON-NLS-1$
                    nullVersionDate = ivd[i].getStringValues()[0];
                }
            }
        }
        if (nullVersionPK == null) throw new BlueLineException("Document has no null version.");
        if (nullVersionDate == null) throw new BlueLineException("Null version date could not be retrieved.");
        // documentID for NullVersion
        DocumentID docId = new DocumentID();
        docId.setPrimaryKey(nullVersionPK);
        docId.setDocumentDate(nullVersionDate);
        // The database key is copied from the input document, because the version descriptors
        // carry only the key and the date.
        docId.setDatabaseKey((((DocumentID) idoc.getDocumentID())).getDatabaseKey());
        // returnDoc is true so that a folder comes back unwrapped, which the Document cast below
        // relies on.
        IDocument nullDoc = getDocument4ID(docId, session, false, true);

        if (nullDoc != null) ((Document) nullDoc).setSession((Session) session);
        return nullDoc;
    }

    /**
     * Builds an unarchived successor of the latest version: a new document with the same database,
     * template and document type, the old document date, a version number raised by one, and the
     * annotation pools copied over. The retention base date descriptor is removed and the old base
     * date and rule are kept for the check in archiveDocument.
     */
    public IDocument getNewDocumentVersion(IDocument idoc, ISession isession) throws BlueLineException
    {
        if (debugMethods)
        {
            if (logger.isDebugEnabled()) logger.debug("... execute getNewDocumentVersion(idoc, session)");
        }
        if (!(isession instanceof Session)) throw new UnknownClassException("Unknown Class:" + isession.getClass().getName());
        if (!isession.isValid()) throw new AuthenticationException("Session is not valid");
        if (idoc instanceof Folder)
            throw new BlueLineException("Operation not allowed for folders.");
        if (!(idoc instanceof Document))
            throw new UnknownClassException("Unknown Class:" + idoc.getClass().getName());
        // check Methode not allowed exeption
        ((Document) idoc).getWatchDog().checkCreateDocumentVersion();
        // The successor is built from the latest version found, not from idoc itself.
        IDocument doc = searchLatestVersion(idoc, isession);
        if (doc == null)
            throw new BlueLineException("Can't create new Version. Document isn't archived");
        // The version description and the template description come from system pools 2 and 4 of
        // the latest version.
        VersionDescription versDesc = (VersionDescription) ((Document) doc).
            getDocumentDescription().getSystemPool(2);
        ArchivMaskDescription maskDesc = (ArchivMaskDescription) ((Document) doc).getDocumentDescription().getSystemPool(4);
        String maskID = null;
        String maskVersion = null;
        // Without a template description, the new document gets a null template ID and version.
        if (maskDesc != null)
        {
            maskID = maskDesc.getTemplateID();
            maskVersion = maskDesc.getTemplateVersion();
        }

        Date prevDocDate = doc.getDocumentID().getDocumentDate();
        int docType = ((DocumentID)doc.getDocumentID()).getDocumentType();

        // The new document is created with the current date, which is replaced by the previous
        // document date right below.
        IDocument newDoc = ((RALVILORClassFactory) blFactory).getDocumentInstance(((DocumentID) doc
                .getDocumentID()).getDatabaseKey().getStringValues()[0], new Date(),
                maskID, maskVersion, isession, docType);

        // create docId with same docdate as the previous version
        ((DocumentID) newDoc.getDocumentID()).setDocumentDate(prevDocDate);

        Document newDocument = (Document) newDoc;

        // set values in new document
        // set Version Information
        versDesc.setPrevDocDate(prevDocDate);
        // Example: a latest version 3 gives the new document version number 4, with its previous
        // document date set to version 3's date.
        versDesc.setVersionNumber(versDesc.getVersionNumber() + 1);
        newDocument.getDocumentDescription().setSystemPool(versDesc,
                2);
        // set session (session must be valid)
        newDocument.setSession((Session)isession);

        // set Pool for Annotations for RM
        IDescriptorPool otherPool = ((Document) doc).getDocumentDescription().getSystemPool(6);
        newDocument.getDocumentDescription().setSystemPool(otherPool, 6);
        // set Pool for Annotations
        IDescriptorPool classicAnno = ((Document) doc).getDocumentDescription().getSystemPool(5);
        newDocument.getDocumentDescription().setSystemPool(classicAnno, 5);
        // Set DocumentType
        ((DocumentID) newDoc.getDocumentID()).setDocumentType(((DocumentID) doc.getDocumentID()).getDocumentType());
        // RetentionBaseDate
        Date baseDate = newDocument.getRetentionBaseDate();
        String retentionRule = newDocument.getRetentionRuleId();
        // The pool just attached to the new document loses its retention base date, so the new
        // version needs its own base date before archiveDocument will accept it.
        OtherSystemDescriptions osd = (OtherSystemDescriptions) otherPool;
        osd.removeDescriptor(RetentionManagement.DESCID_RETENTION_BASE_DATE);
        // These three settings enable the checks in archiveDocument: neither the new base date nor
        // the document date may lie before the previous base date.
        newDocument.setPreviousRetentionBaseDate(baseDate);
        newDocument.setPreviousRetentionRuleId(retentionRule);
        newDocument.setVerifyRetentionBaseDate(true);
        // set Server
        newDocument.setServerInfo(this.archiv);
        return newDoc;
    }

	/**
	 * Returns every version of the document with this session attached. Null input gives null,
	 * folders are refused, and the query right is checked before archiv is asked.
	 */
	public IDocumentHitList searchAllVersions(IDocument doc, ISession session) throws BlueLineException {
		if ( debugMethods && logger.isDebugEnabled() ) logger.debug("... execute searchAllVersions(IDocument, ISession)");
		if (!session.isValid()) {
			throw new AuthenticationException("Session is not valid");
		}


		if (doc == null)
			return null;

		if (doc instanceof Folder)
			throw new BlueLineException("Operation not allowed for folders.");

		((EvitaSecurityManager)getSecurityManager()).checkQuery(session, doc.getDocumentID());

		// The true flag asks for all versions; searchLatestVersion passes false to the same archiv
		// method.
		IDocumentHitList documentHitList = archiv.searchAllVersions(doc, session, true);

		if ( documentHitList.getDocuments() != null ) {
			IDocument docs[] = documentHitList.getDocuments();

			// Each hit is cast to Document to bind the session.
			for (int i = 0; i < docs.length; i++) {
				((Document) docs[i]).setSession((Session)session);
			}
		}

		return documentHitList;
	}
	
	
	
	
	
	/**
	 * Variant that takes an ID string and a date range. Only state 2 sets the fromRMDB flag; every
	 * other value leaves it false.
	 */
	public IDocumentHitList searchAllVersions(ISession session, String docid, java.util.Date searchRangeBegin, java.util.Date searchRangeEnd,
			int state) throws BlueLineException {
		
		if ( debugMethods && logger.isDebugEnabled() ) logger.debug("... execute searchAllVersions(IDocument, ISession)");
		
		if (!session.isValid()) {
			throw new AuthenticationException("Session is not valid");
		}

		de.ralvilor.shared.archiv.DocumentID docID = new DocumentID(docid);
		
		((EvitaSecurityManager)getSecurityManager()).checkQuery(session, docID);

		IDocumentHitList documentHitList = archiv.searchAllVersions(docID, session, true, (state==2), searchRangeBegin, searchRangeEnd);
		
		IDocument docs[] = documentHitList.getDocuments();

		if ( docs != null ) {
			for (int i = 0; i < docs.length; i++) {
				((Document) docs[i]).setSession((Session)session);
			}
		}

		return documentHitList;
	}
	
	
	
	
	
	/**
	 * Returns the hit with the highest version number. Folders come back unchanged before any
	 * check or server call, and null gives null.
	 */
	public IDocument searchLatestVersion(IDocument doc, ISession session)
			throws BlueLineException {
		if ( debugMethods && logger.isDebugEnabled() ) logger.debug("... execute searchLatestVersion(IDocument, ISession)");
		if (!session.isValid()) {
			throw new AuthenticationException("Session is not valid");
		}

		if (doc instanceof Folder)
			return doc;

		if (doc == null)
			return null;

		((EvitaSecurityManager)getSecurityManager()).checkQuery(session, doc.getDocumentID());

		// The comparison is >=, so on equal version numbers the later hit wins. Example: hits with
		// versions 0, 2 and 2 return the second one with version 2.
		IDocumentHitList documentHitList = archiv.searchAllVersions(doc, session, false);
		IDocument docs[] = documentHitList.getDocuments();
		IDocument latest = null;
		if ( docs != null ) {
			int lastVersion = -1;
			int tmp = -1;
			for (int i = 0; i < docs.length; i++) {
				if (docs[i] instanceof Document)
					tmp = ((Document) docs[i]).getVersionNumber();
				else if (docs[i] instanceof Folder)
					tmp = ((Folder) docs[i]).getCurrentVersion()
							.getVersionNumber();
				// A Folder hit is ranked by the version number of its current version.
				if (tmp >= lastVersion) {
					lastVersion = tmp;
					latest = docs[i];
				}
			}	
		}
		

		if (latest != null)
			((Document) latest).setSession((Session)session);

		return latest;
	}
	
	
	
	
	/**
	 * Same highest-version rule for an ID string and a date range; state 2 sets the fromRMDB flag.
	 */
	public IDocument searchLatestVersion(ISession session, String docid, java.util.Date searchRangeBegin, java.util.Date searchRangeEnd, 
			int state) throws BlueLineException {
		
		if ( debugMethods && logger.isDebugEnabled() ) logger.debug("... execute searchLatestVersion(IDocument, ISession)");
		
		if (!session.isValid()) {
			throw new AuthenticationException("Session is not valid");
		}

		de.ralvilor.shared.archiv.DocumentID docID = new DocumentID(docid);
		
		((EvitaSecurityManager)getSecurityManager()).checkQuery(session, docID);

		IDocumentHitList documentHitList = archiv.searchAllVersions(docID, session, false, (state==2), searchRangeBegin, searchRangeEnd);

		IDocument docs[] = documentHitList.getDocuments();
		IDocument latest = null;
		if ( docs != null ) {
			int lastVersion = -1;
			int tmp = -1;
			for (int i = 0; i < docs.length; i++) {
				if (docs[i] instanceof Document)
					tmp = ((Document) docs[i]).getVersionNumber();
				else if (docs[i] instanceof Folder)
					tmp = ((Folder) docs[i]).getCurrentVersion()
							.getVersionNumber();
				if (tmp >= lastVersion) {
					lastVersion = tmp;
					latest = docs[i];
				}
			}	
		}
		

		if (latest != null)
			((Document) latest).setSession((Session)session);

		return latest;
	}
	
	
	
	
	
	/**
	 * Writes changed index values of an archived document. It refuses folders unless folder
	 * handling is allowed, and documents from the retention database, then checks rights and the
	 * watchdog, runs key-change pre actions that may replace the document, and calls archiv. Post
	 * actions receive the exception on failure or null on success.
	 */
	public void updateDocumentKeys(IDocument doc, ISession session)
			throws BlueLineException 
	{
		if ( debugMethods && logger.isDebugEnabled() ) logger.debug("... execute updateDocumentKeys(IDocument, ISession)");

		if (!session.isValid()) {
			throw new AuthenticationException("Session is not valid");
		}

		if (doc instanceof Folder)
			throw new BlueLineException(
					"updateDocumentKeys not allowed for folders.");

		Document document = (Document)doc;
		// A Document flagged as folder or folder definition passes only when folder handling is
		// allowed for it; Folder wrappers were already refused above.
		if ( (document.isFolder() || document.isFolderDefinition()) && !document.isAllowFolderHandling() ) {
			throw new BlueLineException("updateDocumentKeys not allowed for folders.");
		}
		
		if (document.isRemoved()) {
			throw new BlueLineException("updateDocumentKeys not allowed for documents from retention database.");
		}
		
		((EvitaSecurityManager)getSecurityManager()).checkUpdateDocumentKeys(session, doc);
		
		document.getWatchDog().checkModifyDescriptors(null);
		
		IKeyChangeListener kcListener[] = BLConfig.getOpenApi(serverKey).getKeyChangeListener();

		if ( kcListener != null ) {
			for (int i = 0; i < kcListener.length; i++) {
				IKeyChangeListener iKeyChangeListener = kcListener[i];
				// A pre action may return a different document; that one is updated and handed to
				// later listeners.
				doc = iKeyChangeListener.preAction(this,session,doc);
			}
		}

		try {
			archiv.updateDocumentKeys(doc, session);
		} catch (Exception e) {
			if ( kcListener != null ) {
				for (int i = 0; i < kcListener.length; i++) {
					IKeyChangeListener iKeyChangeListener = kcListener[i];
					iKeyChangeListener.postAction(this,session,doc,e);
				}
			}
			if ( e instanceof BlueLineException) {
				throw (BlueLineException)e;
			}
			throw new BlueLineException(e);
		}		
		
		if ( kcListener != null ) {
			for (int i = 0; i < kcListener.length; i++) {
				IKeyChangeListener iKeyChangeListener = kcListener[i];
				iKeyChangeListener.postAction(this,session,doc,null);
			}
		}		
	}
	
	/**
	 * Sets a single-valued descriptor in system pool 6. If the pool already holds a matching
	 * descriptor, its values are replaced instead of adding a second one, so repeated archiving
	 * does not pile up entries.
	 */
	private void addUserDescriptor(IDocument doc, String descrName, String value) throws BlueLineException {
		if ( debugMethods && logger.isDebugEnabled() ) logger.debug(
			"... execute addUserDescriptor(IDocument, " + descrName + ", " + value + ")");
			
		if (doc instanceof Folder)
			throw new BlueLineException(
					"Operation not allowed for folders.");
					
		// system pool 6 holds the other system descriptors
		OtherSystemDescriptions otherPool = ((OtherSystemDescriptions)((Document)doc).getDocumentDescription().getSystemPool(6));
		String values[] = { value };
		ArchivDescriptor desc = new ArchivDescriptor(descrName, values);
		ArchivDescriptor oldDesc = otherPool.getDescriptor(desc);
		
		if ( oldDesc == null )
			otherPool.addDescriptor(desc);
		else 
			oldDesc.setValues(desc);
	}

	/**
	 * Stamps the session's system, unit, role and user IDs on the document as four descriptors.
	 * Null or empty IDs are skipped, and unit and role IDs equal to "ZZZZ" are skipped as well.
	 */
	private void setCreatorDescriptors(IDocument doc, ISession session) throws BlueLineException {
		if ( debugMethods && logger.isDebugEnabled() ) logger.debug("... execute setCreatorDescriptors(IDocument, ISession)");
		if ( session.getSystem() != null && session.getSystem().getId() != null &&
			 session.getSystem().getId().length() > 0 ) {
			 	addUserDescriptor(doc, "D0168", session.getSystem().getId());
		}

        if ( session.getUnit() != null && session.getUnit().getId() != null &&
			 session.getUnit().getId().length() > 0 && !session.getUnit().getId().equals("ZZZZ") ) {
			 	addUserDescriptor(doc, "D0169", session.getUnit().getId());
		}

		if ( session.getCurrentRole() != null && session.getCurrentRole().getId() != null &&
			 session.getCurrentRole().getId().length() > 0 && !session.getCurrentRole().getId().equals("ZZZZ")) {
			 	addUserDescriptor(doc, "D0170", session.getCurrentRole().getId());
		}

		if ( session.getUser() != null && session.getUser().getId() != null &&
			 session.getUser().getId().length() > 0 ) {
			 	addUserDescriptor(doc, "D0171", session.getUser().getId());
		}

	}

	public void archiveDocument(IDocument doc, ISession session,
			boolean setCreatorDescriptors) throws BlueLineException {
		// Archives with release status 0, the only value the next overload accepts.
		archiveDocument(doc, session, setCreatorDescriptors, 0);

	}

	/**
	 * Checks session, release status, type and rights, optionally stamps creator descriptors,
	 * enforces the retention-date rules of a new version, runs archive listeners around
	 * archiv.archiveDocument, and on success marks the document as no longer new. Only a
	 * BlueLineException reaches the failure post actions; other exceptions pass them by.
	 */
	public void archiveDocument(IDocument doc, ISession session,
			boolean setCreatorDescriptors, int releaseStatus)
			throws BlueLineException {
		if ( debugMethods && logger.isDebugEnabled() ) logger.debug("... execute archiveDocument(IDocument, ISession" + setCreatorDescriptors + ")");
		if (!session.isValid()) {
			throw new AuthenticationException("Session is not valid");
		}
		// Any release status other than 0 is refused before anything else is touched.
		if (releaseStatus != 0) {
			throw new BlueLineException("Release status " + releaseStatus
					+ " is invalid.");
		}

		if (doc instanceof Folder)
			throw new BlueLineException("archiveDocument not allowed for folders.");

		((EvitaSecurityManager)getSecurityManager()).checkUpdateDocumentContent(session, doc);
		
		Document document = (Document)doc;
		if ( (document.isFolder() || document.isFolderDefinition()) && !document.isAllowFolderHandling() ) {
			throw new BlueLineException("archiveDocument not allowed for folders.");
		}

		if (document.isRemoved()) {
			throw new BlueLineException("archiveDocument not allowed for documents from retention database.");
		}
		
		// Creator descriptors are set before the listeners run, so pre actions already see them.
		if ( setCreatorDescriptors ) setCreatorDescriptors(doc, session);
		
		// Example: if the previous base date is day 10, a new base date on day 9 fails, and so
		// does a document date on day 9; day 10 passes both checks because before is strict.
		if (document.isVerifyRetentionBaseDate()) {
			Date previousDate = document.getPreviousRetentionBaseDate();
			if (previousDate != null) {
				Date baseDate = document.getRetentionBaseDate();
				if (baseDate == null) {
					throw new BlueLineException("A retention base date must be defined for the new version.");
				}
				if (baseDate.before(previousDate)) {
					throw new BlueLineException("The base date for the new version must not be before the base date of the old version.");
				}
				if (document.getDocumentID().getDocumentDate().before(previousDate)) {
					throw new BlueLineException("The document date of the new version must not be before the base date of the old version.");
				}
			}
		}
		

		IArchiveListener listener[] = BLConfig.getOpenApi(serverKey).getArchiveListener();

		if ( listener != null ) {
			for (int i = 0; i < listener.length; i++) {
				IArchiveListener alistener = listener[i];
				// A listener may return a different document; that one is archived and handed to
				// later listeners.
				doc = alistener.preAction(this,session,doc);
			}
		}

		try {
			// The Document casts after this call apply to whatever the listeners returned.
			archiv.archiveDocument(doc, session);
			((Document)doc).setDocumentIsNew(false);
			((Document)doc).setServerInfo(archiv);

		} catch ( BlueLineException e ) {
			if ( listener != null ) {
				for (int i = 0; i < listener.length; i++) {
					IArchiveListener alistener = listener[i];
					alistener.postAction(this,session,doc,e);
				}
			}
			throw e;
		}		


		if ( listener != null ) {
			for (int i = 0; i < listener.length; i++) {
				IArchiveListener alistener = listener[i];
				alistener.postAction(this,session,doc,null);
			}
		}
		
	}

	public void archiveDocument(IDocument doc, ISession session)
			throws BlueLineException {
		if ( debugMethods && logger.isDebugEnabled() ) logger.debug("... execute archiveDocument(IDocument, ISession)");
		// Default archiving stamps the creator descriptors.
		archiveDocument(doc, session, true);
	}

	/**
	 * Rewrites a document through the same archiv call as archiveDocument, but without listeners,
	 * the release-status check or the retention-date checks. Creator descriptors are off unless
	 * asked for.
	 */
	public void updateDocument(IDocument doc, ISession session,
			boolean setCreatorDescriptors) throws BlueLineException {
		if ( debugMethods && logger.isDebugEnabled() ) logger.debug("... execute updateDocument(IDocument, ISession" + setCreatorDescriptors + ")");
		if (!session.isValid()) {
			throw new AuthenticationException("Session is not valid");
		}

		if (doc instanceof Folder)
			throw new BlueLineException("updateDocument not allowed for folders.");

		Document document = (Document)doc;
		if ( (document.isFolder() || document.isFolderDefinition()) && !document.isAllowFolderHandling() ) {
			throw new BlueLineException("updateDocument not allowed for folders.");
		}
		
		if (document.isRemoved()) {
			throw new BlueLineException("updateDocument not allowed for documents from retention database.");
		}
		
		((EvitaSecurityManager)getSecurityManager()).checkUpdateDocumentContent(session, doc);
		if ( setCreatorDescriptors ) setCreatorDescriptors(doc, session);
		
		archiv.archiveDocument(doc, session);
		document.setDocumentIsNew(false);
	}

	public void updateDocument(IDocument doc, ISession session)
			throws BlueLineException {
		if ( debugMethods && logger.isDebugEnabled() ) logger.debug("... execute updateDocument(IDocument, ISession)");
		updateDocument(doc, session, false);
		
	}

	/**
	 * Reads one part directly from the archive without any session check; the fromRMDB flag is
	 * false.
	 */
	public IDocumentPart getDocumentPart(
			DocumentID docID,
			UserDescription user, int partNo,
			RepresentationDescription repDesc)
			throws ServerException,
			FormatException {
		if ( debugMethods && logger.isDebugEnabled() ) logger.debug("... execute getDocumentPart(...)");
		return archiv.getRepresentationPart(docID, user, partNo, repDesc, false);
	}

	public boolean isPasswordExpired(IUser user) throws BlueLineException {
		if ( debugMethods && logger.isDebugEnabled() ) logger.debug("... execute isPasswordExpired(...)");
		// Handles the two user classes of this implementation and passes each one the default
		// password info of its system; any other IUser throws UnknownClassException.
		if ( user instanceof User ) {
			return ((User)user).isPasswordExpired(seratio.getDefaultPasswordInfo(((User)user).getSystemID()));
		} else if ( user instanceof de.ralvilor.bluelineimpl.evita.orga.impl.User ) {
			de.ralvilor.bluelineimpl.evita.orga.impl.User usr = (de.ralvilor.bluelineimpl.evita.orga.impl.User)user;
			return ((de.ralvilor.bluelineimpl.evita.orga.impl.User)user).isPasswordExpired(seratio.getDefaultPasswordInfo(usr.getSystemID()));
		} else throw new com.sytavia.blueline.UnknownClassException(user);
	}

	public boolean canChangePassword(IUser user) throws BlueLineException {
		if ( debugMethods && logger.isDebugEnabled() ) logger.debug("... execute canChangePassword(...)");
		// Same two-class dispatch as isPasswordExpired, answered by the user object.
		if ( user instanceof User ) {
			return ((User)user).canChangePassword();
		} else if ( user instanceof de.ralvilor.bluelineimpl.evita.orga.impl.User ) {
			return ((de.ralvilor.bluelineimpl.evita.orga.impl.User)user).canChangePassword();
		} else throw new com.sytavia.blueline.UnknownClassException(user);
	}

	public boolean isPasswordEmpty(IUser user) throws BlueLineException {
		if ( debugMethods && logger.isDebugEnabled() ) logger.debug("... execute isPasswordEmpty(...)");
		if ( user instanceof User ) {
			return ((User)user).isPasswordEmpty();
		} else if ( user instanceof de.ralvilor.bluelineimpl.evita.orga.impl.User ) {
			return ((de.ralvilor.bluelineimpl.evita.orga.impl.User)user).isPasswordEmpty();
		} else throw new com.sytavia.blueline.UnknownClassException(user);
	}

	/**
	 * Export filter factory. Type 0 is PDF: a remote PDF host if configured, otherwise the
	 * isUseXFilter export, otherwise the new PDF export filter, otherwise the older PDFDocument.
	 * Type 1 is TIFF, 2 is file and 3 is ASCII; any other type returns null.
	 */
	public IDocumentFilter getDocumentFilter(int type) {
		if ( debugMethods && logger.isDebugEnabled() ) logger.debug("... execute getDocumentFilter(" + type + ")");
		switch (type) {

			// PDF-EXPORT

			case 0: {

				if (BLConfig.getFilter(serverKey).getExportFilter().getPdfFilter().usePDFHost()) {
					if ( debugMethods && logger.isDebugEnabled() ) logger.debug("... create PDFClient-Filter");
					return new PDFClient(
							BLConfig.getFilter(serverKey).getExportFilter().getPdfFilter().getPdfHostName(),
							BLConfig.getFilter(serverKey).getExportFilter().getPdfFilter().getPdfHostPort(),
							BLConfig.getGlobal(serverKey).getTmpDir());
				} else {
					
					if (BLConfig.getFilter(serverKey).getExportFilter().isUseXFilter() ) {
						if ( debugMethods && logger.isDebugEnabled() ) logger.debug("... create PDFExport-Filter");
						ExportFilter eFilter = new ExportFilter(serverKey, new PDFDevice(serverKey, blFactory));
						return eFilter;
					}
					
					if (BLConfig.getFilter(serverKey).getExportFilter().getPdfFilter().isNewPdfExportFilter()) {
						if ( debugMethods && logger.isDebugEnabled() ) logger.debug("... create PDFDocumentExport-Filter");
						return new PDFDocumentExportFilter(serverKey);
					} else {
						if ( debugMethods && logger.isDebugEnabled() ) logger.debug("... create PDFDocument-Filter");
						// The older PDF filter needs the archive character set; getCharSet returns
						// null if the transformer cannot be read.
						return new PDFDocument(serverKey, getCharSet());
					}
				}
			}
			case 1: {
				if ( debugMethods && logger.isDebugEnabled() ) logger.debug("... create TIFF-Filter");
				return new TiffDocument(serverKey);
			}

			case 2: {
				if ( debugMethods && logger.isDebugEnabled() ) logger.debug("... create FILE-Filter");
				return new FileExportFilter();
			}

			case 3: {
				if ( debugMethods && logger.isDebugEnabled() ) logger.debug("... create ASCII-Filter");
				return new AsciiExportFilter();
			}
			default: {
				return null;
			}
		}
	}

	/**
	 * Import filter factory by type: 0 TIFF, 1 ASCII, 2 file, 3 empty, 4 MTiff2STiff. Any other
	 * type returns null, and each filter gets the shared class factory.
	 */
	public IDocumentImportFilter getDocumentImportFilter(int type)
			throws BlueLineException {
		if ( debugMethods && logger.isDebugEnabled() ) logger.debug("... execute getDocumentImportFilter(" + type+")");
		switch (type) {
			case 0: {
				if ( debugMethods && logger.isDebugEnabled() ) logger.debug("... create TIFF-Import-Filter");
				return new TiffImportFilter(blFactory);
			}
			case 1: {
				if ( debugMethods && logger.isDebugEnabled() ) logger.debug("... create ASCII-Import-Filter");
				return new AsciiImportFilter(blFactory);
			}
			case 2: {
				if ( debugMethods && logger.isDebugEnabled() ) logger.debug("... create FILE-Import-Filter");
				return new FileImportFilter(blFactory);
			}
			case 3: {
				if ( debugMethods && logger.isDebugEnabled() ) logger.debug("... create EMPTY-Import-Filter");
				return new EmptyImportFilter(blFactory);
			}
			case 4: {
				if ( debugMethods && logger.isDebugEnabled() ) logger.debug("... create MTIFF_2_STIFF-Import-Filter");
				return new MTiff2STiff(blFactory);
			}
			default: {
				return null;
			}
		}
	}

	public IDocumentImportFilter getDocumentImportFilter(int type,
			ISession session) throws BlueLineException {
		if ( debugMethods && logger.isDebugEnabled() ) logger.debug("... execute getDocumentImportFilter(" + type + ", session)");
		// The session is not passed on; the filter depends only on the type.
		return getDocumentImportFilter(type);
	}

	public IDescriptor[] getDescriptorByName(String name)
			throws BlueLineException {
		if ( debugMethods && logger.isDebugEnabled() ) logger.debug("... execute getDescriptorByName(" + name + ")");
		// Without a session, descriptors of every system are returned.
		return getDescriptorByName(name, null);
	}

	/**
	 * With a session, only descriptors of the session's system are kept, and descriptors without a
	 * system are dropped. The metadata server is asked before the session is checked.
	 */
	public IDescriptor[] getDescriptorByName(String name, ISession session) throws BlueLineException
	{
		if(debugMethods && logger.isDebugEnabled())
			logger.debug("... execute getDescriptorByName("+name+", session)");
		IDescriptor[] descs = seratio.getDescriptorByName(name);
		if (session == null)
			return descs;

		//Session bearbeiten
		if (!session.isValid())
			throw new AuthenticationException("Session is not valid");

		Vector vres = new Vector();
		for (int i = 0; i < descs.length; i++)
		{
			if (descs[i].getSystem() != null && session.getSystem().getId().equals(descs[i].getSystem().getId()))
				vres.addElement(descs[i]);
		}
		IDescriptor[] result = new IDescriptor[vres.size()];
		vres.copyInto(result);
		return result;
	}

	public IDescriptor[] getDescriptors() throws BlueLineException
	{
		if(debugMethods && logger.isDebugEnabled())
			logger.debug("... execute getDescriptors()");
		return getDescriptors(null);
	}

	public IDescriptor[] getDescriptors(ISession session) throws BlueLineException
	{
		if(debugMethods && logger.isDebugEnabled())
			logger.debug("... execute getDescriptors(session)");
		// With a session, its system ID goes to seratio, and the result is filtered by system
		// again below.
		IDescriptor[] descs = seratio.getDescriptors(session == null ? null : session.getSystem().getId());
		if (session == null)
			return descs;

		//Session bearbeiten
		if (!session.isValid())
			throw new AuthenticationException("Session is not valid");

		Vector vres = new Vector();
		for (int i = 0; i < descs.length; i++)
		{
			// Descriptors without a system are dropped and logged, so the filtered result can be
			// shorter than what seratio returned.
			if (descs[i].getSystem() != null && session.getSystem().getId().equals(descs[i].getSystem().getId()))
				vres.addElement(descs[i]);
			else if (descs[i].getSystem() == null)
				logger.debug("Descriptor " + descs[i].getId() + " without system found");
		}
		IDescriptor[] result = new IDescriptor[vres.size()];
		vres.copyInto(result);

		return result;
	}

	public IDescriptor getDescriptor(String id) throws BlueLineException
	{
		// Refuses outright, so callers have to name the system through a session.
		throw new BlueLineException("Method getDescriptor(id) no longer allowed. Use getDescriptor(id, session) instead");
	}

	/**
	 * Returns null for a null ID, a missing session or system, an unknown descriptor, or a
	 * descriptor from another system. An invalid session throws only after the lookup has run.
	 */
	public IDescriptor getDescriptor(String id, ISession session) throws BlueLineException
	{
		if(debugMethods && logger.isDebugEnabled())
			logger.debug("... execute getDescriptors("+id+", "+"session)");
		if (id == null)
			return null;

		if (session == null || session.getSystem() == null)
			return null;
		IDescriptor desc;
		desc = seratio.getDescriptor(id, session.getSystem().getId());
		if (session == null || desc == null)
			return null;

		//Session bearbeiten
		if (!session.isValid())
			throw new AuthenticationException("Session is not valid");

		if (session.getSystem() != null)
		{
			if (session.getSystem().getId().equals(desc.getSystem().getId()))
				return desc;
			else
				return null;
		}
		else
			return desc;
	}

	//------------------- MetaData Support -------------------------------------------------------------------------------------------

	public void registerMetaDataSource(IMetaDataSource source) throws MetaDataException
	{
		if(debugMethods && logger.isDebugEnabled())
			logger.debug("... execute registerMetaDataSource()");
		if (metaDataManager == null)
			throw new MetaDataException("MetaData not activated");
		// Adds a source to the manager; getMetaData and setMetaData later pick the source per
		// descriptor.
		metaDataManager.registerSource(source);
	}

	public IMetaData[] getMetaData(IMetaDataDescriptor desc) throws MetaDataException
	{
		if(debugMethods && logger.isDebugEnabled())
			logger.debug("... execute getMetaData()");
		if (metaDataManager == null)
			throw new MetaDataException("MetaData not activated");
		// The manager chooses the source for the descriptor, and that source answers.
		IMetaDataSource source = metaDataManager.getSource4Desc(desc);
		return source.getMetaData(desc);
	}

	public void setMetaData(IMetaDataDescriptor desc, InputStream data) throws MetaDataException
	{
		if(debugMethods && logger.isDebugEnabled())
			logger.debug("... execute setMetaData(...)");
		if (metaDataManager == null)
			throw new MetaDataException("MetaData not activated");
		IMetaDataSource source = metaDataManager.getSource4Desc(desc);
		source.setMetaData(desc, data);
	}
	
	public IMetaDataDescriptor getMetaDataDescriptorInstance(String type) throws MetaDataException {
		if(debugMethods && logger.isDebugEnabled())
			logger.debug("... execute getMetaDataDescriptorInstance(...)");
		if (metaDataManager == null)
			throw new MetaDataException("MetaData not activated");
		return metaDataManager.getMetaDataDescriptorInstance(type);
	}

	//	Authorisation support
	public ISecurityManager getSecurityManager()
	{
		if(debugMethods && logger.isDebugEnabled())
			logger.debug("... execute getSecurityManager()");
		// A BlueLineException from getSecurity is passed on to the caller.
		Security sec = null;
		try
		{
			sec = getSecurity();
		}
		catch (BlueLineException e)
		{
			throw e;
		}
		return (sec == null ? null : sec.getSecurityManager());
	}

	//	State support
	public IServerInfo getServerInfo() throws BlueLineException
	{
		if(debugMethods && logger.isDebugEnabled())
			logger.debug("... execute getServerInfo()");
		// Default server info from archiv; init reads type 1 instead.
		return (archiv.getServerInfo());
	}

	public IServerInfo getServerInfo(int type) throws BlueLineException
	{
		if(debugMethods && logger.isDebugEnabled())
			logger.debug("... execute getServerInfo("+type+")");
		return (archiv.getServerInfo(type));
	}

	public String getServerKey()
	{
		if(debugMethods && logger.isDebugEnabled())
			logger.debug("... execute getServerKey()");
		return serverKey;
	}
	
	//INTUI METADATA

	public IArchiveClass[] getArchiveClasses(ISession session)
			throws MetaDataException {
		if(debugMethods && logger.isDebugEnabled())
			logger.debug("... execute getArchiveClasses(ISession)");
		return intuMetaData.getArchiveClasses(session);
	}

	public IArchiveClass getArchiveClass(String id, ISession session)
			throws MetaDataException {
		if(debugMethods && logger.isDebugEnabled())
			logger.debug("... execute getArchiveClass("+id+", ISession)");
		return intuMetaData.getArchiveClass(id, session);
	}

	/**
	 * Linear search by exact name over all archive classes; returns the first match or null.
	 */
	public IArchiveClass getArchiveClassByName(ISession session, String name)
			throws MetaDataException {
		IArchiveClass rc = null;
		IArchiveClass[] acs = getArchiveClasses(session);
		for (int i = 0; i < acs.length && rc == null; i++)
		{
			if(acs[i].getName().equals(name))
				rc = acs[i];
		}
		return rc;
	}

	public IArchiveFolderClass[] getArchiveFolderClasses(ISession session)
			throws MetaDataException {
		if(debugMethods && logger.isDebugEnabled())
			logger.debug("... execute getArchiveFolderClasses(ISession)");
		return intuMetaData.getArchiveFolderClasses(session);
	}

	public IArchiveFolderClass getArchiveFolderClass(String id,
			ISession session) throws MetaDataException {
		if(debugMethods && logger.isDebugEnabled())
			logger.debug("... execute getArchiveFolderClass("+id+", ISession)");
		return intuMetaData.getArchiveFolderClass(id, session);
	}

	/**
	 * Same first-match search by exact name over the folder classes.
	 */
	public IArchiveFolderClass getArchiveFolderClassByName(
			ISession session, String name) throws MetaDataException {
		IArchiveFolderClass rc = null;
		IArchiveFolderClass[] acs = getArchiveFolderClasses(session);
		for (int i = 0; i < acs.length && rc == null; i++)
		{
			if(acs[i].getName().equals(name))
				rc = acs[i];
		}
		return rc;
	}

	public IQueryClass[] getQueryClasses(ISession session)
			throws MetaDataException {
		if(debugMethods && logger.isDebugEnabled())
			logger.debug("... execute getQueryClasses(ISession)");
		return intuMetaData.getQueryClasses(session);
	}

	public IQueryClass getQueryClass(String id, ISession session)
			throws MetaDataException {
		if(debugMethods && logger.isDebugEnabled())
			logger.debug("... execute getQueryClass("+id+", ISession)");
		return intuMetaData.getQueryClass(id, session);
	}

	/**
	 * Same first-match search by exact name over the query classes.
	 */
	public IQueryClass getQueryClassByName(ISession session, String name)
			throws MetaDataException {
		IQueryClass rc = null;
		IQueryClass[] qcs = getQueryClasses(session);
		for (int i = 0; i < qcs.length && rc == null; i++)
		{
			if(qcs[i].getName().equals(name))
				rc = qcs[i];
		}
		return rc;
	}

	public IWFQueryClass[] getWFQueryClasses(ISession session)
			throws MetaDataException {
		if(debugMethods && logger.isDebugEnabled())
			logger.debug("... execute getWFQueryClasses(ISession)");
		return intuMetaData.getWFQueryClasses(session);
	}

	public IWFQueryClass getWFQueryClass(String id, ISession session)
			throws MetaDataException {
		if(debugMethods && logger.isDebugEnabled())
			logger.debug("... execute getWFQueryClass("+id+", ISession)");
		return intuMetaData.getWFQueryClass(id, session);
	}

	public IWFProcess getWFProcess(String id, ISession session) throws MetaDataException {
		if(debugMethods && logger.isDebugEnabled())
			logger.debug("... execute getWFProcess("+id+", ISession)");
		return intuMetaData.getWFProcess(id, session);
	}
	
	public IWFProcess[] getWFProcesses(ISession session) throws MetaDataException {
		if(debugMethods && logger.isDebugEnabled())
			logger.debug("... execute getWFProcesses(ISession)");
		return intuMetaData.getWFProcesses(session);
	}
	
	public IWFWorkBasketDefinition getWFWorkBasketDefinition(String id, ISession session) throws MetaDataException {
		if(debugMethods && logger.isDebugEnabled())
			logger.debug("... execute getWFWorkBasketDefinition("+id+", ISession)");
		return intuMetaData.getWFWorkBasketDefinition(id, session);
	}
	
	public IWFWorkBasketDefinition[] getWFWorkBasketDefinitions(ISession session) throws MetaDataException {
		if(debugMethods && logger.isDebugEnabled())
			logger.debug("... execute getWFWorkBasketDefinitions(ISession)");
		return intuMetaData.getWFWorkBasketDefinitions(session);
	}

	/**
	 * Hit-list info for a query and one document ID, answered by archiv after the session check.
	 */
	public IHitListInfo getHitListInfo(
		IQueryParameter qp,
		IDocumentID docID,
		ISession sess)
		throws BlueLineException {		
		if(debugMethods && logger.isDebugEnabled())
			logger.debug("... execute getHitListInfo(IQueryParameter, IDocumentID, ISession)");
		if(!sess.isValid())
			throw new AuthenticationException("Session is not valid");
		return archiv.getHitListInfo(qp, docID, sess);
	}
	
	//EVITA_DATAMODEL_SERVER MethodsStarts
	public IDocumentTemplate[] getDocumentTemplates(ISession session)
		throws MetaDataException
	{
		if(debugMethods && logger.isDebugEnabled())
			logger.debug("... execute getDocumentTemplates(ISession)");
		return intuMetaData.getDocumentTemplates(session);
	}

	public IDocumentTemplate getDocumentTemplate(String id, ISession session)
		throws MetaDataException
	{
		if(debugMethods && logger.isDebugEnabled())
			logger.debug("... execute getDocumentTemplate("+id+", ISession)");
		return intuMetaData.getDocumentTemplate(id, session);
	}

	/**
	 * Variant that takes the document itself instead of its ID.
	 */
	public IHitListInfo getHitListInfo(
		IQueryParameter qp,
		IDocument doc,
		ISession sess)
		throws BlueLineException
	{
		if(debugMethods && logger.isDebugEnabled())
			logger.debug("... execute getHitListInfo(IQueryParameter, IDocument, ISession)");
		if(!sess.isValid())
			throw new AuthenticationException("Session is not valid");
		return archiv.getHitListInfo(qp, doc, sess);
	}

	/**
	 * Returns the configured manager. When none is configured, the default class is loaded by
	 * reflection on every call, and any instantiation or class-loading failure is logged and gives
	 * null.
	 */
	public ISignatureManager getSignatureManager()
	{
		if(debugMethods && logger.isDebugEnabled())
			logger.debug("... execute getSignatureManager()");
		ISignatureManager sm = BLConfig.getSignature(serverKey).getSignatureManager();
		// fall back to the default implementation when none is configured
		if (sm == null)
		{
			String className = "de.ralvalix.signature.SignatureManager";
			try
			{
				sm = (ISignatureManager) Class.forName(className).newInstance();
			}
			catch (InstantiationException e)
			{
				logger.error("Cannot create ISignatureManager", e);
			}
			catch (IllegalAccessException e)
			{
				logger.error("Cannot create ISignatureManager", e);
			}
			catch (ClassNotFoundException e)
			{
				logger.error("Cannot create ISignatureManager", e);
			}
		}
		return sm;
	}

	/**
	 * Builds a signature through the class factory with the signature tool of the current manager.
	 */
	public ISignature getSignatureInstance(long firstPartDoc, long partCount, byte[] signature, Date creationDate)
		throws BlueLineException
	{
		if(debugMethods && logger.isDebugEnabled())
			logger.debug("... execute getSignatureInstance(...)");
		ISignatureManager sigMan = getSignatureManager();
		return blFactory.getSignatureInstance(sigMan.getSignatureTool(), firstPartDoc, partCount, signature,
				creationDate);
	}

	public IFilingEnvironment[] getEvitaFilingEnvironments(ISession session) 
		throws MetaDataException {
		if(debugMethods && logger.isDebugEnabled())
			logger.debug("... execute getEvitaFilingEnvironments(ISession)");
		return intuMetaData.getFilingEnvironments(session);
	}
	
	public IFilingEnvironment getEvitaFilingEnvironment(String id, ISession session)
		throws MetaDataException
	{
		if(debugMethods && logger.isDebugEnabled())
			logger.debug("... execute getEvitaFilingEnvironment("+id+", ISession)");
		return intuMetaData.getFilingEnvironment(id, session);
	}

	/**
	 * Name of the archive transformer's character set, or null if reading it fails. The value is
	 * passed on to the lock, check-out, cache, history and retention orders.
	 */
	private String getCharSet()
	{
		if(debugMethods && logger.isDebugEnabled())
			logger.debug("... execute getCharSet()");
		try
		{
			return serverConnection.getDescriptorValueTransformator().getCharSet();
		}
		catch (Exception e)
		{
			return null;
		}
	}

	public IDescriptorValueTransformator getDecscriptorValueTransformator()
	{
		if(debugMethods && logger.isDebugEnabled())
			logger.debug("... execute getDescriptorValueTransformator()");
		// Returns the transformer that serverConnection chose and cached on first use.
		return serverConnection.getDescriptorValueTransformator();
	}
	
	/**
	 * Releases the lock on a document: clears its cached check-out info, decodes its ID and
	 * unlocks its version key under the session's system, user, role and unit. The version key is
	 * taken from the document as passed.
	 */
	public void checkinDocument(ISession session, IDocument doc) throws BlueLineException {
		if(debugMethods && logger.isDebugEnabled())
			logger.debug("... execute checkinDocument(ISession, IDocument)");
		if (!(doc instanceof Document))
			throw new BlueLineException("Document must be a blueline document!");
		if (doc instanceof Folder)
			throw new BlueLineException("Operation not allowed for folders.");
			
		Document ddoc = (Document) doc;
		ddoc.forgetCheckOutInfo();
		String vpk = ddoc.getVersionKey();
		Lock lock = new Lock();
		ServerLocation loc = createServerLocation();
		
		// A null decode result means the ID string could not be decoded; element 0 is passed where
		// the revoke methods pass the lock's TeilBestand.
		String id[] = ProtocolStringEncoder.decode(doc.getDocumentID().getID());
		if(id == null)
			throw new BlueLineException("Document has invalid document id: " + doc.getDocumentID());
		
		lock.unlockDocument(loc,
			((Session)session).getClientID(),
			vpk,
			id[0],
			session.getSystem().getId(),
            session.getUser().getId(),
            session.getCurrentRole().getId(),
            session.getUnit().getId(),
            getCharSet());
	}
	
	/**
	 * True only when user, unit and role IDs of the session all match those of the lock. Two null
	 * IDs count as equal and one null ID as different; a null lock is never the same user.
	 */
	private boolean isSameUser(ISession session, ILockInfo lockInfo) {
		if(debugMethods && logger.isDebugEnabled())
			logger.debug("... execute isSameUser(ISession, ILockInfo)");
		boolean rc = true;
		// if the lockInfo is null there is no same user
		if(lockInfo == null)
			return false;
		if(session.getUser().getId() != null && lockInfo.getUserID() != null)
			rc = session.getUser().getId().equals(lockInfo.getUserID());
		else if(session.getUser().getId() != null && lockInfo.getUserID() == null)
			rc = false;
		else if(session.getUser().getId() == null && lockInfo.getUserID() != null)
			rc = false;
		if(!rc)
			return rc;
		if(session.getUnit().getId() != null && lockInfo.getUnitID() != null)
			rc = session.getUnit().getId().equals(lockInfo.getUnitID());
		else if(session.getUnit().getId() != null && lockInfo.getUnitID() == null)
			rc = false;
		else if(session.getUnit().getId() == null && lockInfo.getUnitID() != null)
			rc = false;
		if(!rc)
			return rc;
		if(session.getCurrentRole().getId() != null && lockInfo.getRoleID() != null)
			rc = session.getCurrentRole().getId().equals(lockInfo.getRoleID());
		else if(session.getCurrentRole().getId() != null && lockInfo.getRoleID() == null)
			rc = false;
		else if(session.getCurrentRole().getId() == null && lockInfo.getRoleID() != null)
			rc = false;
		return rc;
	}
	
	/**
	 * The lock owner needs only the right to create versions, while anyone else needs the revoke
	 * right. The unlock uses the lock's own user, role, unit and TeilBestand, so it releases
	 * another user's lock; when no lock is found, nothing is sent.
	 */
	public void revokeCheckoutDocument(ISession session, IDocument doc) throws BlueLineException {
		if(debugMethods && logger.isDebugEnabled())
			logger.debug("... execute revokeCheckoutDocument(ISession, IDocument)");
		if (!(doc instanceof Document))
			throw new BlueLineException("Document must be a blueline document!");
		if (doc instanceof Folder)
			throw new BlueLineException("Operation not allowed for folders.");
		ILockInfo lockInfo = getDocumentCheckOutInfo(session, doc);
		Document ddoc = (Document) doc;
		if(!isSameUser(session, lockInfo))
			ddoc.getWatchDog().checkRevokeCheckout();
		else
			ddoc.getWatchDog().checkCreateDocumentVersion();
		String vpk = ddoc.getVersionKey();
		Lock lock = new Lock();
		ServerLocation loc = createServerLocation();
		
		String id[] = ProtocolStringEncoder.decode(doc.getDocumentID().getID());
		if(id == null)
			throw new BlueLineException("Document has invalid document id: " + doc.getDocumentID());
		if(lockInfo != null)
		lock.unlockDocument(loc,
			((Session)session).getClientID(),
			vpk,
			lockInfo.getTeilBestand(),
			session.getSystem().getId(),
            lockInfo.getUserID(),
            lockInfo.getRoleID(),
            lockInfo.getUnitID(),
            getCharSet());
	}
	
	/**
	 * Revoke by lock info. It is allowed only when the user's supplemental attribute MT is "A" or
	 * the role's position is "A", and the current role must be this implementation's Role or the
	 * cast throws. A null lockInfo passes the check and sends nothing.
	 */
	public void revokeCheckoutDocument(ISession session, ILockInfo lockInfo) throws BlueLineException {
		if(debugMethods && logger.isDebugEnabled())
			logger.debug("... execute revokeCheckoutDocument(ISession, IDocument)");
		de.ralvilor.bluelineimpl.evita.orga.impl.Role role = (de.ralvilor.bluelineimpl.evita.orga.impl.Role) session.getCurrentRole();
		if (!"A".equals(session.getUser().getSupplementalAttribute("MT"))
				&& !"A".equals(role.getPosition())) {
			throw new BlueLineException("Revoke checkout not allowed");
		}
		Lock lock = new Lock();
		ServerLocation loc = createServerLocation();
		
		if(lockInfo != null) {
			String vpk = lockInfo.getVersionKey();			
			lock.unlockDocument(loc,
				((Session)session).getClientID(),
				vpk,
				lockInfo.getTeilBestand(),
				session.getSystem().getId(),
	            lockInfo.getUserID(),
	            lockInfo.getRoleID(),
	            lockInfo.getUnitID(),
	            getCharSet());
		}
	}

  /**
   * Locks the null version of an archived document. The watchdog must allow new versions, cached
   * check-out info is cleared, and the lock records the session's identities, the client info, and
   * the date and ID of the locked version.
   */
  public void checkoutDocument(ISession session, IDocument doc, String clientInfo) throws BlueLineException {
    
    if(debugMethods)       
      if(logger.isDebugEnabled()) logger.debug("... execute checkoutDocument(ISession, IDocument, String)");
    
    if (!(doc instanceof Document)) throw new BlueLineException("Document must be a blueline document!");
    if (doc instanceof Folder) throw new BlueLineException("Operation not allowed for folders.");
    Document ddoc = (Document)doc;
    ddoc.getWatchDog().checkCreateDocumentVersion(); 
    ddoc.forgetCheckOutInfo();
    if (!ddoc.isArchived()) throw new BlueLineException("Could not check out document. Document is not archived.");

    // Falls back to the document itself when no null version comes back; getDocumentNullVersion
    // throws rather than returning null when its descriptors are missing.
    IDocument checkinDoc = getDocumentNullVersion(doc, session);
    if (checkinDoc == null) checkinDoc = doc;
      
    String vpk = checkinDoc.getVersionKey();
    Lock lock = new Lock();
    ServerLocation loc = createServerLocation();
    String[] id = ProtocolStringEncoder.decode(checkinDoc.getDocumentID().getID());
    if (id == null) throw new BlueLineException("Document has invalid document id: " + checkinDoc.getDocumentID());
    
    lock.lockDocument(loc, ((Session)session).getClientID(), vpk, 
    		               id[0], 
    		               session.getSystem().getId(), session.getUser().getId(), session.getCurrentRole().getId(), 
    		               session.getUnit().getId(), clientInfo, checkinDoc.getDocumentID().getDocumentDate(), checkinDoc.getDocumentID().getID(), 
    		               getCharSet());
  }

  /**
   * When someone else's locks are requested, or user is null, the search is limited to databases
   * where the session may run check-out queries. If none qualify, an empty list is returned
   * without a server call; for the session's own user the database list stays null.
   */
  public java.util.List getCheckedOutDocuments(ISession session, IUser user) throws BlueLineException {

    if(debugMethods)
      if(logger.isDebugEnabled()) logger.debug("... execute getCheckedOutDocuments(ISession, IUser)");
    
    Vector dbs = null;
    
    // Aufgrund der Tabellenrechte muss geprueft werden, ob ein evtl. andere
    // Benutzer als der angemeldet erfragt wird und man daher die Anzahl der
    // erfragbaren Tabellen begrenzen muss.
    if ((user == null) || (!user.getId().equals(session.getUser().getId())) || (!user.getSystemID().equals(session.getSystem().getId()))) {
      dbs = new Vector();  

      String[] databaseNames = seratio.getDatabaseNames(session.getSystem());
      for (int i = 0; i < databaseNames.length; i++) {
        IDatabase db = seratio.getDatabaseByName(session.getSystem(), databaseNames[i]);
        // A database the session may not query is skipped silently instead of failing the whole
        // call.
        try {
          ((EvitaSecurityManager)getSecurityManager()).checkCheckOutQuery(session, db);
          dbs.addElement(databaseNames[i]);
        }
        catch (BlueLineException e) {
        }
      }
    }

    if ((dbs != null) && (dbs.size() == 0)) return new ArrayList();
        
    ServerLocation loc = createServerLocation();
    LockedDocuments ld = new LockedDocuments();
    List l = ld.getLockedDocuments(loc, session.getSystem().getId(), user != null ? user.getId() : null, null, ((Session)session).getClientID(), getCharSet(),
    		                                  dbs != null ? (String[])dbs.toArray(new String[dbs.size()]) : null);
    return l;
  }

  /**
   * A null or empty list means all databases of the session's system. Here any database without
   * the check-out query right fails the whole call.
   */
  public java.util.List getCheckedOutDocuments(ISession session, boolean onlyOwnDocuments, String[] databaseNames) throws BlueLineException {

    if(debugMethods)
      if(logger.isDebugEnabled()) logger.debug("... execute getCheckedOutDocuments(ISession, boolean, String[])");
    
    if ((databaseNames == null) || (databaseNames.length == 0)) databaseNames = seratio.getDatabaseNames(session.getSystem());
    // Aufgrund der Tabellenrechte muss hier ueberprueft werden, ob die uebergebenen Datenbanknamen Sinn machen
    // (Tabellenrechte!)
    for(int i = 0; i < databaseNames.length; i++)
    {
    	IDatabase db = seratio.getDatabaseByName(session.getSystem(), databaseNames[i]);
    	((EvitaSecurityManager)getSecurityManager()).checkCheckOutQuery(session, db);
    }
    ServerLocation loc = createServerLocation();
    LockedDocuments ld = new LockedDocuments();
    List l = ld.getLockedDocuments(loc, session.getSystem().getId(), onlyOwnDocuments ? session.getUser().getId() : null, null, ((Session)session).getClientID(), getCharSet(),
    		databaseNames);
    return l;
  }

  /**
   * Maps the locks found for a query's hits by version key, so query can look each document up;
   * with duplicate keys the later lock wins.
   */
  public HashMap getCheckedOutDocumentsForQuery(ISession session, IQueryParameter queryParameter, int maxHits) throws BlueLineException {

    if(debugMethods)       
      if(logger.isDebugEnabled()) logger.debug("... execute getCheckedOutDocumentsForQuery(ISession, IQueryParameter, int");
    
    ServerLocation loc = createServerLocation();
    LockedDocuments ld = new LockedDocuments();
    List lockInfos = ld.getLockedDocuments(loc, session.getSystem().getId(), queryParameter, maxHits, ((Session)session).getClientID(), getCharSet());
    HashMap map = new HashMap();
    Iterator iter = lockInfos.listIterator();
    while (iter.hasNext()) 
    {
      ILockInfo lock = (ILockInfo)iter.next();
      String versionKey = lock.getVersionKey();
      map.put(versionKey, lock);
    }
    return map;
  }

  /**
   * Returns the first lock the server reports for the document, or null when there is none.
   */
  public ILockInfo getDocumentCheckOutInfo(ISession session, IDocument document) throws BlueLineException {

    if(debugMethods)       
      if(logger.isDebugEnabled()) logger.debug("... execute getDocumentCheckOutInfo(ISession, IDocument");
    
    ServerLocation loc = createServerLocation();
    LockedDocuments ld = new LockedDocuments();
    List l = ld.getLockedDocuments(loc, session.getSystem().getId(), null, document, ((Session)session).getClientID(), getCharSet(), null);
    if (l != null) {
      if (l.size() > 0) {
        return (ILockInfo)l.get(0);
      }
    }
    return null;
  }

  /**
   * With more than 20 documents, locks are looked up in batches of at most 20 per server order,
   * all filling one map keyed by version key; each Document then gets its info from the map, null
   * where unlocked. Example: 45 documents are sent as batches of 20, 20 and 5.
   */
  public HashMap getCheckOutInformations(ISession session, IDocument[] documents) throws BlueLineException {

    if(debugMethods)
      if(logger.isDebugEnabled()) logger.debug("... execute getCheckOutInformations(ISession, IDocument[]");

    ServerLocation loc = createServerLocation();
    LockedDocuments ld = new LockedDocuments();
    HashMap result = new HashMap();
    
    // Grenze fuer 'gemeinsame' Abfrage
    int maxids = 20;
    
    if ((documents != null) && (documents.length > maxids)) {
      
      Vector v = new Vector();
      for (int i = 0; i < documents.length; i++) {
        v.addElement(documents[i]);
        // A batch is flushed at every twentieth document and at the last one, so a final short
        // batch is not lost.
        if (i % maxids == maxids - 1 || i == documents.length - 1) {
          IDocument docs[] = new IDocument[v.size()];
          v.copyInto(docs);
          ld.getLockedDocuments(loc, session.getSystem().getId(), docs, ((Session)session).getClientID(), getCharSet(), result);
          v = new Vector();
        }
      }
    }
    else {
      // Up to 20 documents, or a null array, go to the server in a single order.
      ld.getLockedDocuments(loc, session.getSystem().getId(), documents, ((Session)session).getClientID(), getCharSet(), result);
    }

    //Setzen der CheckOutInformationen an den Dokumenten
    if (documents != null) {
      for (int i = 0; i < documents.length; i++) {
        if (documents[i] instanceof Document) {
          String versionKey = documents[i].getVersionKey();
          ILockInfo lockInfo = (ILockInfo)result.get(versionKey);
          ((Document)documents[i]).setCheckOutInfo(lockInfo);
        }
      }
    }
    return result;
  }

  /**
   * The result array runs parallel to documents; null entries and unlocked documents get null.
   */
  public ILockInfo[] getCheckOutInfos(ISession session, IDocument[] documents) throws BlueLineException {

    if(debugMethods)
      if(logger.isDebugEnabled()) logger.debug("... execute getCheckOutInfos(ISession, IDocument[]");

    HashMap l = getCheckOutInformations(session, documents);
    ILockInfo[] lockInfos = new ILockInfo[documents.length];
    
    if (l.size() == 0) {
      for (int i = 0; i < documents.length; i++) {
        lockInfos[i] = null;
      }
    }
    else {
      for (int i = 0; i < documents.length; i++) {
        if (documents[i] != null) {
          lockInfos[i] = (ILockInfo)l.get(documents[i].getVersionKey());
        }
        else {
          lockInfos[i] = null;
        }
      }
    }
    return lockInfos;
  }

  public boolean isAlive() {
    
    if(debugMethods)
      if(logger.isDebugEnabled()) logger.debug("... execute isAlive()");

    // Ping over a fresh archive socket; any failure, including a refused connection, reports
    // false.
    return serverConnection.isAlive();
  }

  /**
   * Any lookup failure, including a failure to create Security, gives null instead of an
   * exception.
   */
  public IUser getUser(ISession session, String userID) {
    
    if(debugMethods)
      if(logger.isDebugEnabled()) logger.debug("... execute getUser("+session+", "+userID+")");
    
    IUser rc = null;
    try {
      rc = getSecurity().getOrgaManager().getUser(session.getSystem(), userID);
    } catch (Exception ex) {
      rc = null;
    }

    return rc;
  }

  public IStringMatrix[] getStringMatrices(ISession session) throws MetaDataException {

    if(debugMethods)
      if(logger.isDebugEnabled()) logger.debug("... execute getStringMatrices(ISession)");

    IStringMatrix[] rc = intuMetaData.getStringMatrices(session);
    return rc;
  }

  public IStringMatrix getStringMatrix(String name, ISession session) throws MetaDataException {

    if(debugMethods)
      if(logger.isDebugEnabled()) logger.debug("... execute getStringMatrix("+name+", ISession)");

    IStringMatrix rc = intuMetaData.getStringMatrix(name, session);
    return rc;
  }

  /**
   * Same null-on-failure rule as getUser, for roles.
   */
  public IRole getRole(ISession session, String roleID) {

    if(debugMethods)
      if(logger.isDebugEnabled()) logger.debug("... execute getRole(ISession, "+roleID+")");

    IRole rc = null;
    try {
      rc = getSecurity().getOrgaManager().getRole(session.getSystem(), roleID);
    } catch (Exception ex) {
      rc = null;
    }

    return rc;
  }

  /**
   * Same null-on-failure rule as getUser, for units.
   */
  public IUnit getUnit(ISession session, String unitID) {

    if(debugMethods)
      if(logger.isDebugEnabled()) logger.debug("... execute getUnit(ISession, "+unitID+")");

    IUnit rc = null;
    try {
      rc = getSecurity().getOrgaManager().getUnit(session.getSystem(), unitID);
    } catch (Exception ex) {
      rc = null;
    }

    return rc;
  }

  /**
   * Returns the metadata server's table listing only for a valid session whose role is this
   * implementation's Role and whose MT attribute or role position is "A"; everyone else gets an
   * empty string.
   */
  public String getTablesAsHtml(ISession session) {

    if(debugMethods)
      if(logger.isDebugEnabled()) logger.debug("... execute getTablesAsHtml(ISession)");
    
    if (!session.isValid()) {
      return "";
    }
      
    if (!(session.getCurrentRole() instanceof de.ralvilor.bluelineimpl.evita.orga.impl.Role)) return "";
      
    de.ralvilor.bluelineimpl.evita.orga.impl.Role role = (de.ralvilor.bluelineimpl.evita.orga.impl.Role) session.getCurrentRole();
      
    if (!"A".equals(session.getUser().getSupplementalAttribute("MT"))
        && !"A".equals(role.getPosition()))
      return "";

    return seratio.getTablesAsHtml();
  }


  /**
   * Folder-definition IDs are stored on the metadata server; this method and the four after it
   * only forward the session and the ID string.
   */
  public Vector getFolderDefinitionIDs(ISession session) throws BlueLineException {

    if(debugMethods)
      if(logger.isDebugEnabled()) logger.debug("... execute getFolderDefinitionIDs(ISession)");
    
    return seratio.getFolderDefinitionIDs(session);
  }
   
  public void addFolderDefinitionID(ISession session, IDocumentID id) throws BlueLineException {

    if(debugMethods)
      if(logger.isDebugEnabled()) logger.debug("... execute addFolderDefinitionID(ISession, IDocumentID)");

    seratio.addFolderDefinitionID(session, id.getID());
  }

  public void addFolderDefinitionID(ISession session, String id) throws BlueLineException {

    if(debugMethods)
      if(logger.isDebugEnabled()) logger.debug("... execute addFolderDefinitionID(ISession, IDocumentID)");

    seratio.addFolderDefinitionID(session, id);
  }

  public void deleteFolderDefinitionID(ISession session, IDocumentID id) throws BlueLineException {
    
    if(debugMethods)
      if(logger.isDebugEnabled()) logger.debug("... execute deleteFolderDefinitionID(ISession, IDocumentID)");
    
    seratio.deleteFolderDefinitionID(session, id.getID());
  }

  public void deleteFolderDefinitionID(ISession session, String id) throws BlueLineException {

    if(debugMethods)
      if(logger.isDebugEnabled()) logger.debug("... execute deleteFolderDefinitionID(ISession, IDocumentID)");

    seratio.deleteFolderDefinitionID(session, id);
  }

  /**
   * Asks seratio whether its state still matches creationDate, recorded at the end of init.
   */
  public boolean isUpToDate(boolean extendedCheck) {
    
    if(debugMethods)
      if(logger.isDebugEnabled()) logger.debug("... execute isUpToDate()");
    
    boolean isCurrent = false;
    isCurrent = seratio.isUpToDate(creationDate);
    return isCurrent;
  }

  public boolean isUpToDate() {
    return isUpToDate(false);
  }

  /**
   * Wraps the found document in an InformationObject; a missing document gives null.
   */
  public IInformationObject getInformationObjectByID(String id, ISession session) throws BlueLineException {
    
    if(debugMethods)
      if(logger.isDebugEnabled()) logger.debug("... execute getInformationObjectByID(id, ISession)");
    
    IDocument doc = getDocument4ID(id, session);
    if (doc != null) {
      return new InformationObject(doc);
    }
    return null;
  }

  /**
   * Closes on garbage collection if close was not called. Errors from close are swallowed because
   * finalize has no caller to report them to.
   */
  protected void finalize() throws Throwable {

    super.finalize();
    try {
      if (!closed) {
        close();
      }
    }
    catch (Throwable t) {
      // do nothing
    }
  }
  
  
//  Helfroutine
  private void printDocument(Document doc) throws BlueLineException {
    System.out.println(doc.getDescriptionAsXML());
  }

  /**
   * Builds a fresh location for each order from the archive and metadata host and port reported at
   * call time.
   */
  private ServerLocation createServerLocation() {

    if(debugMethods)
      if(logger.isDebugEnabled()) logger.debug("... execute createServerLocation()");

    ServerLocation loc = new ServerLocation(serverKey);
    loc.setHost(archiv.getServerName());
    loc.setPort(archiv.getServerPort());
    loc.setSeratioHost(getSeratioServerName());
    loc.setSeratioPort(getSeratioServerPort());
    return loc;
  }
  
  /**
   * Tries one bulk ID-list order first. If that throws a BlueLineException, it falls back to one
   * getDocument4ID call per ID and drops IDs that give no document. A null or empty list returns
   * an empty hit list.
   */
  public IDocumentHitList getDocumentsByIds(java.util.List list, ISession session) throws BlueLineException {
    
    if(debugMethods)
      if(logger.isDebugEnabled()) logger.debug("... execute getDocumentsByIds(List, ISession)");

    ServerLocation loc = createServerLocation();
    DocIDList ld = new DocIDList();
    IDocument[] docs;
    
    if(list == null || list.size() == 0)
    {
    	docs = new IDocument[0];
    	DocumentHitList htl = new DocumentHitList(docs);
    	htl.exchangeDocumentsByFolders(this, session);
    	return htl;    	
    }
    
    try{
	    // The bulk order also receives the session, character set and transformer.
	    HitList htl = ld.getDocList(loc, session, getCharSet(), list, getDecscriptorValueTransformator());
	    DocumentHitList dhtl = new DocumentHitList(this.serverKey, this.archiv, this.serverConnection, this.seratio, htl, ((Session)session).getUserDescription());
	    dhtl.exchangeDocumentsByFolders(this, session);	    
	    IDocument[] founddocs = dhtl.getDocuments();
	    if(founddocs != null)
	    	docs = founddocs;
	    else
	    	docs = new IDocument[0];
    }catch (BlueLineException e) {
    	logger.error("Error using quick order for Doc ID list", e);
    	Vector v = new Vector();
    	Iterator it = list.iterator();
    	while(it.hasNext())
    	{
    		// Fallback path: list entries are cast to String, so the list must hold ID strings.
    		IDocument doc = getDocument4ID((String) it.next(), session);
    		if(doc != null)
    		{
    			if(FolderHandling.isFolder(doc))
    			{
    				v.addElement(doc);
    			}else
    			{    			
    	  			v.addElement(doc);
    			}
    		}
    	}
    	docs = new IDocument[v.size()];
        v.copyInto(docs);
     }
    return new DocumentHitList(docs);
  }

  public IResultDlg[] getResultDlgs(ISession session) throws MetaDataException {

    if(debugMethods)
      if(logger.isDebugEnabled()) logger.debug("... execute getResultDlgs(ISession)");

    IResultDlg[] rc = intuMetaData.getResultDlgs(session);
    return rc;
  }

  public IResultDlg getResultDlg(String id, ISession session) throws MetaDataException {

    if(debugMethods)
      if(logger.isDebugEnabled()) logger.debug("... execute getResultDlg("+id+", ISession)");

    IResultDlg rc = intuMetaData.getResultDlg(id, session);
    return rc;
  }

  public IWFResultDlg[] getWFResultDlgs(ISession session) throws MetaDataException {

    if(debugMethods)
      if(logger.isDebugEnabled()) logger.debug("... execute getWFResultDlgs(ISession)");

    IWFResultDlg[] rc = intuMetaData.getWFResultDlgs(session);
    return rc;
  }

  public IWFResultDlg getWFResultDlg(String id, ISession session) throws MetaDataException {

    if(debugMethods)
      if(logger.isDebugEnabled()) logger.debug("... execute getWFResultDlg("+id+", ISession)");

    IWFResultDlg rc = intuMetaData.getWFResultDlg(id, session);
    return rc;
  }
  
  public IAggregationSummary[] getAggregationSummaries(ISession session) throws MetaDataException {

    if(debugMethods)
      if(logger.isDebugEnabled()) logger.debug("... execute getAggregationSummaries(ISession)");
      
    IAggregationSummary[] rc = intuMetaData.getAggregationSummaries(session);
    return rc;
  }

  public IAggregationSummary getAggregationSummary(String id, ISession session) throws MetaDataException {

    if(debugMethods)
      if(logger.isDebugEnabled()) logger.debug("... execute getAggregationSummary("+id+", ISession)");

    IAggregationSummary rc = intuMetaData.getAggregationSummary(id, session);
    return rc;
  }
  
  /**
   * Cache orders go to the archive server with the session, character set and transformer; the int
   * array is what CacheHandling returns for the IDs.
   */
  public int[] checkCache(String docIds[], ISession session) throws BlueLineException{

    if(debugMethods)
      if(logger.isDebugEnabled()) logger.debug("... execute checkCache(String[], ISession)");

    ServerLocation loc = createServerLocation();
    CacheHandling ch = new CacheHandling();
    return ch.checkCache(loc, session, getCharSet(), docIds, getDecscriptorValueTransformator());
  }

  public void insertCache(String[] docIds, ISession session, int priority) throws BlueLineException{

    if(debugMethods)
      if(logger.isDebugEnabled()) logger.debug("... execute insertCache(String[], ISession,"+priority+")");

    // The priority must be 0 to 3; any other value is refused before a server call.
    if (priority != 0 && 
        priority != 1 &&
        priority != 2 &&
        priority != 3)  throw new BlueLineException("Wrong value "+priority+" for priority.");
    
    ServerLocation loc = createServerLocation();
    CacheHandling ch = new CacheHandling();
    ch.insertCache(loc, session, getCharSet(), docIds, getDecscriptorValueTransformator(), priority);
  }

  public void removeCache(String[] docIds, ISession session) throws BlueLineException{
    
    if(debugMethods)
      if(logger.isDebugEnabled()) logger.debug("... execute removeCache(String[], ISession)");

    ServerLocation loc = createServerLocation();
    CacheHandling ch = new CacheHandling();
    ch.removeCache(loc, session, getCharSet(), docIds, getDecscriptorValueTransformator());
  }
  
  public String getSeratioServerName() {

    if(debugMethods)
      if(logger.isDebugEnabled()) logger.debug("... execute getSeratioServerName()");

    return seratio.getServerName();
  }

  public int getSeratioServerPort() {

    if(debugMethods)
      if(logger.isDebugEnabled()) logger.debug("... execute getSeratioServerPort()");

    return seratio.getServerPort();
  }


  /**
   * Database lookups delegate to seratio by system.
   */
  public String[] getDatabaseNames(ISystem system, ISession session)
      throws BlueLineException {
    
    if(debugMethods)
      if(logger.isDebugEnabled()) logger.debug("... execute getDatabaseNames(ISystem)");

    return seratio.getDatabaseNames(system);
  }
  
  
  public IDatabase getDatabase(ISystem system, ISession session, String dataSpaceID)
      throws BlueLineException {
    
    if(debugMethods)
      if(logger.isDebugEnabled()) logger.debug("... execute getDatabase(ISystem, "+dataSpaceID+")");

    return seratio.getDatabase(system, dataSpaceID);
  }
  public IDatabase[] getDatabases(ISystem system, ISession session)
      throws BlueLineException {
    
    if(debugMethods)
      if(logger.isDebugEnabled()) logger.debug("... execute getDatabases(ISystem)");

    return seratio.getDatabases(system);
  }
  public IDatabase getDatabaseByName(ISystem system, ISession session, String dataBaseName)
      throws BlueLineException {
    
    if(debugMethods)
      if(logger.isDebugEnabled()) logger.debug("... execute getDatabaseByName(ISystem, "+dataBaseName+")");

    return seratio.getDatabaseByName(system, dataBaseName);
  }

	/**
	 * Finally removes the specified documents through the retention management.
	 */
	public void removeDocuments (ISession session, IDocument[] documents)
			throws BlueLineException
	{
		if (debugMethods && logger.isDebugEnabled())
			logger.debug("... execute removeDocuments(ISession, IDocument[])");

		ServerLocation loc = createServerLocation();

		RetentionManagement rm = new RetentionManagement();
		// RetentionManagement gets this server, the session, the documents, a fresh location and
		// the character set.
		rm.removeDocuments(this, session, documents, loc, getCharSet());
	}

	/**
	 * Deletes the specified documents through the retention management.
	 */
	public void deleteDocuments (ISession session, IDocument[] documents)
			throws BlueLineException
	{
		if (debugMethods && logger.isDebugEnabled())
			logger.debug("... execute deleteDocuments(ISession, IDocument[])");

		ServerLocation loc = createServerLocation();

		RetentionManagement rm = new RetentionManagement();
		rm.deleteDocuments(this, session, documents, loc, getCharSet());
	}

	/**
	 * Delegates to getDocument4ID(String, ISession, boolean).
	 * see also {@link #getDocument4ID(String, ISession, boolean)}.
	 */
	public IDocument getDocument4ID(ISession session, String docid, int retentionState)
	    throws BlueLineException
	{
		if (debugMethods && logger.isDebugEnabled())
			logger.debug("... execute getDocument4ID(ISession, String, " +
			  retentionState + ")");

		// Only 1 and 2 are accepted: 1 reads with fromRMDB false, 2 with fromRMDB true.
		if ((retentionState != 1) &&
		    (retentionState != 2))
			throw new BlueLineException("Wrong parameter value retentionState=" + retentionState);

		boolean retState = false;

	  if (retentionState == 2) retState = true;

	  return getDocument4ID(docid, session, retState);
	}

	/**
	 * Restores the specified documents. A previous delete will be canceled.
	 */
	public void restoreDocuments (ISession session, IDocument[] documents)
			throws BlueLineException
	{
		if (debugMethods && logger.isDebugEnabled())
			logger.debug("... execute restoreDocuments(ISession, IDocument[])");

		ServerLocation loc = createServerLocation();

		RetentionManagement rm = new RetentionManagement();
		rm.restoreDocuments(this, session, documents, loc, getCharSet());
	}

	/**
	 * Removes the specified document, see {@link #removeDocuments(ISession, IDocument[])}.
	 */
	public void removeDocument (ISession session, IDocument doc)
	    throws BlueLineException
	{
		if (debugMethods && logger.isDebugEnabled())
			logger.debug("... execute removeDocument(ISession, IDocument)");

		IDocument[] docs = new IDocument[1];

		docs[0] = doc;
		removeDocuments(session, docs);
	}

	/**
	 * Restores the specified document. A previous delete will be canceled.
	 */
	public void restoreDocument (ISession session, IDocument doc)
			throws BlueLineException
	{
		if (debugMethods && logger.isDebugEnabled())
			logger.debug("... execute restoreDocument(ISession, IDocument)");

		IDocument[] docs = new IDocument[1];

		docs[0] = doc;
		restoreDocuments(session, docs);
	}

	/**
	 * Deletes the specified document, see {@link #deleteDocuments(ISession, IDocument[])}.
	 */
	public void deleteDocument (ISession session, IDocument doc) 
			throws BlueLineException
	{
		if (debugMethods && logger.isDebugEnabled())
			logger.debug("... execute deleteDocument(ISession, IDocument)");

		IDocument[] docs = new IDocument[1];

		docs[0] = doc;
		deleteDocuments(session, docs);
	}

	/**
	 * Returns the document-history.
	 */
	public String getHistory(ISession session, IDocument doc)
			throws BlueLineException {
		if (debugMethods && logger.isDebugEnabled())
			logger.debug("... execute getHistory(ISession, IDocument)");

		ServerLocation loc = createServerLocation();

		HistoryOrder history = new HistoryOrder();
		// The history comes from the archive server for the document's ID.
		return history.getHistory(loc, session, getCharSet(), 
			doc.getDocumentID(),
			this.getDecscriptorValueTransformator());
	}

	/**
	 * Returns the id of the 'nullversion' of this document.
	 */
	public String getNullVersionID(ISession session, IDocument doc)
			throws BlueLineException {
		String nullVersionID = null;

		DocumentID docID = (DocumentID) doc.getDocumentID();

		String[] description = new String[4];
		// [0] = databaseName
		// [1] = versionKey
		// [2] = pageKey
		// [3] = docDate
		description[0] = docID.getDatabaseName();
		description[1] = doc.getVersionKey();
		description[2] = docID.getPageKeyString();
		description[3] = docID.getDocumentDateString();
		DocumentID nv = new DocumentID(description);
		nullVersionID = nv.getID();

		return nullVersionID;
	}

  /**
   * SQL access to the metadata server in which each public call opens its own XSeratioConnection
   * and closes it in finally, so no connection is shared between calls. It also keeps an
   * application-wide metadata lock in the lock table rows whose lock type is "All MetaData".
   */
  private class SeratioConnection implements ISeratioConnection
  {
    /**
     * Copied into each XSeratioConnection when it is created; init replaces the default with the
     * configured name.
     */
    private String systemDataBaseName = "SYSTEM";
    private String serverName = null;
    private String serverKey = null;
    private int port = -1;
    private IDescriptorValueTransformator transformator = null;
    private static final String LOCK_TABLE = "SWAAPPLOCK";
	  private static final String LOCK_COLUMN_LOCK = "SWAAPPLOCK_LOCK";
	  private static final String LOCK_COLUMN_LOCKID = "SWAAPPLOCK_LOCKID";
	  private static final String LOCK_COLUMN_CLIENT = "SWAAPPLOCK_CLIENT";
	  private static final String LOCK_COLUMN_USER = "SWAAPPLOCK_USER";
	  private static final String LOCK_COLUMN_LOCKTYPE = "SWAAPPLOCK_LOCKTYPE";
	  private static final String LOCK_VALUE_LOCKTYPE = "All MetaData";
	  /**
	   * Host and user of the current holder. They are set when lockMetaData finds a foreign lock
	   * and are kept until the next foreign lock is found.
	   */
	  private String lockingUser;
	  private String lockingHost;
	  private boolean extendedUserInfoDisabled;
	  
    public SeratioConnection(String serverName, int port,
      IDescriptorValueTransformator transformator, String serverKey, boolean disableExtendedUserInfo)
    {
      this.serverName = serverName;
      this.port = port;
      this.transformator = transformator;  
      this.serverKey = serverKey;    
      this.extendedUserInfoDisabled = disableExtendedUserInfo;
    }
    
	  public boolean isExtendedUserInfoDisabled() {
		return extendedUserInfoDisabled;
	  }
	  
    public String toString() 
    {
        return this.serverName + ":" + this.port + " (" 
          + this.systemDataBaseName + ")";
    }
  
    public String getSystemDataBaseName() {
      return systemDataBaseName;
    }
  
    public void setSystemDataBaseName(String systemDataBaseName) {
      this.systemDataBaseName = systemDataBaseName;
    }
   
    /**
     * The connection is closed before the ResultSet is returned, which works because SeratioResult
     * is built from rows that have already been read from the answer.
     */
    public ResultSet executeQuery(String sqlCmd) throws SeratioException
    {
        XSeratioConnection con = null;
        ResultSet rs = null;
        try
        {
            con = new XSeratioConnection(this.serverName,this.port, getTransformator(), this.serverKey);
            con.open();
            rs = con.executeQuery(sqlCmd);
        }
        finally
        {
            if (con!=null) con.close();
        }
        return rs;
    }
    
    /**
     * Each update commits on its own connection. On SeratioException it is rolled back and
     * rethrown wrapped.
     */
    public int executeUpdate(String updtCmd) throws SeratioException
    {
        XSeratioConnection con = null;
        int rs = 0;
        try
        {
            con = new XSeratioConnection(this.serverName,this.port, getTransformator(), this.serverKey);
            con.open();
            rs = con.executeUpdate(updtCmd);
            con.commit();
        }
        catch (SeratioException e)
        {
            if (con!=null) con.rollBack();
            throw new SeratioException(e);
        }
        finally
        {
            if (con!=null) con.close();
        }
        return rs;
    }
    
	  /**
	   * Takes the metadata lock unless another ID holds it. If any row has lock "1" with an ID
	   * other than formerLockId, it returns "LOCKED"; otherwise it writes a fresh ID, host and
	   * user and returns the new ID. Passing the current ID as formerLockId lets the holder renew
	   * its own lock under a new ID.
	   */
	  public String lockMetaData(String user, String host, String formerLockId) throws SeratioException {
      XSeratioConnection con = null;
      String lockId = "";
      try
      {
        boolean locked = false;
        // Select update MetaDataLock
        String sqlCmd = "SELECT "
            + SeratioConnection.LOCK_COLUMN_LOCK + ", "
            + SeratioConnection.LOCK_COLUMN_LOCKID + ", "
            + SeratioConnection.LOCK_COLUMN_CLIENT + ", "
            + SeratioConnection.LOCK_COLUMN_USER 
            + " FROM " + SeratioConnection.LOCK_TABLE 
            + " WHERE " + SeratioConnection.LOCK_COLUMN_LOCKTYPE
            + " = '" + SeratioConnection.LOCK_VALUE_LOCKTYPE + "' FOR UPDATE";
        // The select asks with FOR UPDATE so the server holds the row for this transaction until
        // the commit or rollback below.
        con = new XSeratioConnection(this.serverName,this.port, getTransformator(), this.serverKey);
        con.open();
        ResultSet rs = con.executeQuery(sqlCmd);
        // Check if Metadata is locked
        rs = con.executeQuery(sqlCmd);
        while (rs.next())
        {
          int index = 1;
          String lock = rs.getString(index++);
          String lockid = rs.getString(index++);
          if ("1".equals(lock) && !formerLockId.equals(lockid))
          { // Information about locking user
            lockingHost = rs.getString(index++);
            lockingUser = rs.getString(index++);
            locked = true;
          }
        }
        rs.close();
        // The rollback releases the row without changing it.
        if (locked)
        {
          lockId = "LOCKED";
          con.rollBack();
        } else
        {
          lockId = UUID.randomUUID().toMsIDString();
          // Quotes in the values are doubled so they stay inside the SQL literals
          sqlCmd = "UPDATE " + SeratioConnection.LOCK_TABLE 
          + " SET " + SeratioConnection.LOCK_COLUMN_LOCK
          + " = '1', " + SeratioConnection.LOCK_COLUMN_LOCKID
          + " = '" + lockId + "', " + SeratioConnection.LOCK_COLUMN_CLIENT
          + " = '" + String.valueOf(host).replace("'", "''") + "', " + SeratioConnection.LOCK_COLUMN_USER
          + " = '" + String.valueOf(user).replace("'", "''") + "'" +
          " WHERE " + SeratioConnection.LOCK_COLUMN_LOCKTYPE
          + " = '" + SeratioConnection.LOCK_VALUE_LOCKTYPE + "' ";
          con.executeUpdate(sqlCmd);
      	  con.commit();
        }
      } catch (SQLException e)
      {
          if (con!=null) con.rollBack();
          throw new SeratioException(e);
      } catch (SeratioException e)
      {
          if (con!=null) con.rollBack();
          throw new SeratioException(e);
      } finally
      {
          if (con!=null) con.close();
      }
      return lockId;
    }
	
	  /**
	   * Check if a lockId is valid.
	   * @param lockId
	   * @return true, if lock is active
	   * @throws SeratioException
	   */
	  public boolean checkLock(String lockId) throws SeratioException {
        XSeratioConnection con = null;
        boolean lockExists = false;
        try
        {
          // Select MetaDataLock
          String sqlCmd = "SELECT "
              + SeratioConnection.LOCK_COLUMN_LOCK + ", "
              + SeratioConnection.LOCK_COLUMN_LOCKID + ", "
              + SeratioConnection.LOCK_COLUMN_CLIENT + ", "
              + SeratioConnection.LOCK_COLUMN_USER 
              + " FROM " + SeratioConnection.LOCK_TABLE 
              + " WHERE " + SeratioConnection.LOCK_COLUMN_LOCKTYPE
              + " = '" + SeratioConnection.LOCK_VALUE_LOCKTYPE + "'";
          con = new XSeratioConnection(this.serverName,this.port, getTransformator(), this.serverKey);
          con.open();
          ResultSet rs = con.executeQuery(sqlCmd);
          // Check if Metadata is locked
          while (rs.next())
          {
            int index = 1;
            String lock = rs.getString(index++);
            String lockid = rs.getString(index++);
            if ("1".equals(lock) && lockId.equals(lockid))
            { // Correct id
              lockExists = true;
            }
          }
          rs.close();
        }
        catch (SQLException e)
        {
            if (con!=null) con.rollBack();
            throw new SeratioException(e);
        }
        catch (SeratioException e)
        {
            if (con!=null) con.rollBack();
            throw new SeratioException(e);
        }
        finally
        {
            if (con!=null) con.close();
        }
        return lockExists;
	  }
	  /**
   	 * Unlock the metadata lock
	   * @throws SeratioException
	   */	  
	  public void unlockMetaData() throws SeratioException {
      XSeratioConnection con = null;
      try
      {
        String sqlCmd = "UPDATE " + LOCK_TABLE
          + " SET " + LOCK_COLUMN_LOCK
          + " = '0', " + LOCK_COLUMN_LOCKID
          + " = '', " + LOCK_COLUMN_CLIENT
          + " = '', " + LOCK_COLUMN_USER
          + " = '' WHERE " + LOCK_COLUMN_LOCKTYPE
          + " = '" + LOCK_VALUE_LOCKTYPE + "' ";
        con = new XSeratioConnection(this.serverName,this.port, getTransformator(), this.serverKey);
        con.open();
        con.executeUpdate(sqlCmd);
        con.commit();
      } catch (SeratioException e)
      {
          if (con!=null) con.rollBack();
          throw new SeratioException(e);
      } finally
      {
          if (con!=null) con.close();
      }
    }
	  public String getLockingHost() {
	    return lockingHost;
	  }

	  public String getLockingUser() {
	    return lockingUser;
	  }

	  private IDescriptorValueTransformator getTransformator() {
      return transformator;
    }

	  public void setDescriptorValueTransformator(IDescriptorValueTransformator transformator) {
	      this.transformator = transformator;
	  }

	  public String getServerKey() {
      return serverKey;
    }
    
    /**
     * One socket session with the metadata server. open enters the per-key semaphore and connects;
     * commands are written as SqlCommand blocks and answered by ServerAnswer; close rolls back
     * uncommitted updates, sends the end block and releases the semaphore. Every command method
     * needs open first and throws while the socket is null.
     */
    private class XSeratioConnection
    {
      private SeratioSemaphore semaphore;
      private Logger logger = Logger.getLogger("blueline.seratio");
      private String systemDataBaseName = "SYSTEM";
      private String serverName = null;
      private int port = -1;
      private Socket socket;
      private NewBlockInputStream in;
      private OutputStream out;
      private boolean uncommitedCmds = false;
      private boolean semaphoreOpened = false;
      private IDescriptorValueTransformator transformator;
      private String serverKey = null;
   
      public XSeratioConnection(String serverName, int port,
        IDescriptorValueTransformator transformator, String serverKey)
      {
        this.serverName = serverName;
        this.port = port;
        this.transformator = transformator;
        this.serverKey = serverKey;
        // Takes the outer connection's current system database name, so a later
        // setSystemDataBaseName affects only connections created afterwards.
        this.systemDataBaseName = SeratioConnection.this.systemDataBaseName;
        // All connections of one server key share this semaphore, whose limit init sets from the
        // configured maximum.
        this.semaphore = SeratioSemaphore.getInstance(this.serverKey);
      }
    
      public String toString() 
      {
          return this.serverName + ":" + this.port + " (" 
            + this.systemDataBaseName + ")";
      }
    
      public String getSystemDataBaseName() {
        return systemDataBaseName;
      }
    
      public void setSystemDataBaseName(String systemDataBaseName) {
        this.systemDataBaseName = systemDataBaseName;
      }
      
      public void open() throws SeratioException
      {
        try
        {
    		  // semaphoreOpened is set right after enter, so the caller's close releases the
    		  // semaphore once even if connecting fails afterwards.
    		  this.semaphore.enter();
    		  this.semaphoreOpened = true;
          // With metadata tracing on, the socket is opened through openDumpSocket, which is given
          // the trace directory and in and out file names built from host and port.
          if (BLConfig.getTrace(this.serverKey).isSeratioTrace())
          {
            this.socket = ConnectionFactory.getInstance().openDumpSocket(
              BLConfig.getTrace(this.serverKey).getSeratioTraceDir(), 
              this.serverName +"_"+this.port+"_in_seratio",
              this.serverName +"_"+this.port+"_out_seratio",
              BLConfig.getTrace(this.serverKey).getExtension(), 
              this.serverName, this.port, BLConfig.getSeratio(this.serverKey).getReadTimeOut(),
              BLConfig.getSeratio(this.serverKey).getLingerTime());            
          }
          else
          {
            this.socket = ConnectionFactory.getInstance().openSocket(            
              this.serverName, this.port, BLConfig.getSeratio(this.serverKey).getReadTimeOut(),
              BLConfig.getSeratio(this.serverKey).getLingerTime());
          }
          if (this.socket == null) throw new SeratioException("Can't connect to "+
            this.serverName+":"+this.port );
          this.out = new BufferedOutputStream(this.socket.getOutputStream());
          this.in = new NewBlockInputStream(new SuperBufferedInputStream(
            this.socket.getInputStream()));
        } catch (InterruptedException e) {
          logger.error(e);
          // Restores the interrupt flag before wrapping, so the calling thread still sees the
          // interrupt.
          Thread.currentThread().interrupt();
          throw new SeratioException(e);
        }catch (IOException e) {
            logger.error(e);
            throw new SeratioException(e);
        } catch (KeyManagementException e) {
          logger.error(e);
          throw new SeratioException(e);
        } catch (NoSuchAlgorithmException e) {
          logger.error(e);
          throw new SeratioException(e);
        }
      }
      
      /**
       * Cleans up in a fixed order and keeps going after errors: rollback of pending updates, end
       * block, streams, socket, semaphore. The first error is rethrown at the end, after the
       * semaphore has been released.
       */
      public void close() throws SeratioException
      {
        Exception firstException = null;
        if (this.uncommitedCmds) {
          try {
            rollBack();
          } catch (SeratioException e) {
            logger.error(e);
            firstException = e;
          }
        }
      	try
		    {
        	if (this.out != null)
        	{
        		// The end block is sent before the streams close, and only when an output stream
        		// exists.
        		this.out.write(SqlCommand.getEndBlock());
        		this.out.flush();
        	}
		    } catch (IOException e) {
		      logger.error(e);
          if (firstException == null) firstException = e;
		    }
        try
        {
        	if ( this.out != null) this.out.close();
        } catch (IOException e) {
          logger.error(e);
          if (firstException == null) firstException = e;
        }
        try
        {
        	if (this.in != null) this.in.close();
        } catch (IOException e) {
          logger.error(e);
          if (firstException == null) firstException = e;
        }
        try
        {
        	if (this.socket != null) this.socket.close();
        } catch (IOException e) {
          logger.error(e);
          if (firstException == null) firstException = e;
        }
    	  this.in = null;
    	  this.out = null;
    	  this.socket = null;
        if (this.semaphoreOpened)
        {
          this.semaphore.leave();
          this.semaphoreOpened = false;
        }
		    if (firstException != null) throw new SeratioException(firstException);
      }
      
      /**
       * Sends a commit and fails on any error number or text in the answer. The pending flag is
       * cleared only on success, so close still rolls back after a failed commit.
       */
      public void commit() throws SeratioException {
    	  if (this.socket == null)
    	  {
    		try
    		{
    		  throw new SeratioException("Element not initialised");
    		} catch (SeratioException e) {
    			throw e;
    		}
    	  }
          try
          {
            SqlCommand transCmd = new SqlCommand(this.systemDataBaseName,"commit",this.transformator);
            this.out.write(transCmd.getRawData());
            this.out.flush();
            this.in.reset();
            ServerAnswer answer = new ServerAnswer(this.in);
            if (answer.getErrorNumber() != null ||
                answer.getErrorString() != null)
            {
              // Message format "Fehler(n):text", with -1 and "Unknown" for missing parts. Example:
              // error 17 without text gives "Fehler(17):Unknown".
              String errStr = "Fehler("+
                    ((answer.getErrorNumber() == null)?"-1":
                      Integer.toString(answer.getErrorNumber().getErrorNumber()))+
                    "):"+((answer.getErrorString() == null)?"Unknown":
                      answer.getErrorString().getErrorString());
              throw new SeratioException(errStr);
            }
            this.in.reset();
            this.uncommitedCmds = false;
          } catch (IOException e) {
            logger.error(e);
             throw new SeratioException(e);
          }
      }
      
      public void rollBack() throws SeratioException {
    	  if (this.socket == null)
    	  {
    		try
    		{
    		  throw new SeratioException("Element not initialised");
    		} catch (SeratioException e) {
    			throw e;
    		}
    	  }
          try
          {
            // Same exchange as commit, but with the rollback command.
            SqlCommand transCmd = new SqlCommand(this.systemDataBaseName,"rollback",this.transformator);
            this.out.write(transCmd.getRawData());
            this.out.flush();
            this.in.reset();
            ServerAnswer answer = new ServerAnswer(this.in);
            if (answer.getErrorNumber() != null ||
                answer.getErrorString() != null)
            {
              String errStr = "Fehler("+
                    ((answer.getErrorNumber() == null)?"-1":
                      Integer.toString(answer.getErrorNumber().getErrorNumber()))+
                    "):"+((answer.getErrorString() == null)?"Unknown":
                      answer.getErrorString().getErrorString());
              throw new SeratioException(errStr);
            }
            this.in.reset();
          } catch (IOException e) {
            logger.error(e);
             throw new SeratioException(e);
          }
      }
      
      /**
       * A query answer must carry a table header; an answer with neither an error nor a header is
       * refused as unknown data.
       */
      public ResultSet executeQuery(String sqlCmd) throws SeratioException {
    	  if (this.socket == null)
    	  {
    		try
    		{
    		  throw new SeratioException("Element not initialised");
    		} catch (SeratioException e) {
    			throw e;
    		}
    	  }
          try
          {
            ResultSet seratioresult = null;
            SqlCommand sql = new SqlCommand(this.systemDataBaseName,sqlCmd,this.transformator);
            logger.debug("Excecute SqlCmd: >"+sqlCmd+"<");
            this.out.write(sql.getRawData());
            this.out.flush();
            ServerAnswer answer = new ServerAnswer(this.in);
            if (answer.getErrorNumber() != null ||
                answer.getErrorString() != null)
            {
              String errStr = "Fehler("+
                    ((answer.getErrorNumber() == null)?"-1":
                      Integer.toString(answer.getErrorNumber().getErrorNumber()))+
                    "):"+((answer.getErrorString() == null)?"Unknown":
                      answer.getErrorString().getErrorString());
              throw new SeratioException(errStr);
            }
            if (answer.getTableHeader() == null)
            {
              throw new SeratioException("Unknown data from seratio. No tableheader");
            }
            seratioresult = new SeratioResult(answer.getTableHeader(),answer.getRows(),
              this.transformator);
            this.in.reset();
            return seratioresult;
          } catch (UnknownHostException e) {
        	  logger.error(e);
              throw new SeratioException("Server ist nicht bekannt: "+e);
          }catch (IOException e) {
        	  logger.error("Error-SeratioCommunication",e);
              throw new SeratioException("Fehler bei der Kommunikation mit dem Server: "+e);
          }
      }
    
      /**
       * The pending flag is set as soon as the command is sent, before the answer is read, so
       * close rolls back even if reading the answer fails. Returns the affected row count, or -1
       * when the answer carries none.
       */
      public int executeUpdate(String updtCmd) throws SeratioException {
    	  if (this.socket == null)
    	  {
    		try
    		{
    		  throw new SeratioException("Element not initialised");
    		} catch (SeratioException e) {
    			throw e;
    		}
    	  }
          int result = -1;
          try
          {
            SqlCommand sql = new SqlCommand(this.systemDataBaseName,updtCmd,this.transformator);
            logger.debug("Excecute SqlCmd: >"+updtCmd+"<");
            this.out.write(sql.getRawData());
            this.out.flush();
            this.uncommitedCmds = true;
            ServerAnswer answer = new ServerAnswer(this.in);
            if (answer.getErrorNumber() != null ||
                answer.getErrorString() != null)
            {
              String errStr = "Fehler("+
                    ((answer.getErrorNumber() == null)?"-1":
                    Integer.toString(answer.getErrorNumber().getErrorNumber()))+
                    "):"+((answer.getErrorString() == null)?"Unknown":
                    answer.getErrorString().getErrorString());
              logger.error("XSeratioConnection.executeUpdate: "+errStr);
              throw new SeratioException(errStr);
            }
            if (answer.getRowCount() != null)
            {
              result = answer.getRowCount().getRowCount();
            }
            this.in.reset();
            return result;
          } catch (UnknownHostException e) {
              throw new SeratioException("Server ist nicht bekannt: "+e);
          }catch (IOException e) {
              logger.error("Error-SeratioCommunication",e);
              throw new SeratioException("Fehler bei der Kommunikation mit dem Server: "+e);
          }
      }
    }
  }
  
	/**
	 * the connection for the server
	 *
   * Every public operation enters the semaphore, opens its own socket and closes streams, socket
   * and semaphore in its finally block, so a failure partway through still releases the semaphore.
	 *
     * Each network operation runs between semaphore.enter and semaphore.leave. The leave call sits
     * in finally, so it also happens on failure.
	 */
  private class ServerConnection implements IServerConnection
  {
    private static final String DEFAULT_CHARSET_OEM = "OEM850";
    private static final String DEFAULT_CHARSET_ANSI = "ANSI1252";

		/**
		 * Per-key semaphore shared by all archive operations of this server key.
		 */
		private ArchivSemaphore semaphore;

		private String server;

		private int port;

		/**
		 * Names the system database inside each request block.
		 */
		private SystemDB systemDB;

		private IntuitivID intuitivID;

		private transient Logger archive_logger = Logger.getLogger("blueline.archiv.connection.archive");

		private transient Logger search_logger = Logger.getLogger("blueline.archiv.connection.search");

		private transient Logger keychange_logger = Logger.getLogger("blueline.archiv.connection.keychange");

		/**
		 * Filled by getCachedServerInfo with type 0 info and reused afterwards.
		 */
		private IServerInfo serverInfo;

		/**
		 * Chosen once and then reused by every request; it is assigned only in
		 * getDescriptorValueTransformator.
		 */
		private IDescriptorValueTransformator currentDescTransformer;

		/**
		 * Built lazily by initDescTransformerHash with four transformers keyed by their
		 * character-set names.
		 */
		private Hashtable descTransformers;

        protected String serverKey;

        protected String traceExtension;

        protected File traceDir;

        protected boolean traceOn;
        
		/**
		 * Opens a plain or trace-dumping socket with the configured read timeout. The dump names
		 * are the server key followed by the suffix; example: key K with "_in_search" gives
		 * "K_in_search".
		 */
		private Socket openSocket(String inString, String outString)
		throws KeyManagementException, IOException, NoSuchAlgorithmException 
		{
            Socket socket;
            if (traceOn) {
                socket = ConnectionFactory.getInstance().openDumpSocket(
                    traceDir,
                    new StringBuffer().append(serverKey).append(inString).toString(),
                    new StringBuffer().append(serverKey).append(outString).toString(),
                    traceExtension,
                    server, 
                    port, 
                    BLConfig.getArchiv(serverKey).getReadTimeOut(),
                    BLConfig.getArchiv(serverKey).getLingerTime());
            } else {
                socket = ConnectionFactory.getInstance().openSocket(server, port,
                        BLConfig.getArchiv(serverKey).getReadTimeOut(),
                        BLConfig.getArchiv(serverKey).getLingerTime());
            }
            return socket;
        }
		  
        /**
         * Same, but with a timeout supplied by the caller; doSearch uses it for time-limited
         * queries.
         */
        private Socket openSocket(String inString, String outString, int timeOut)
        throws KeyManagementException, IOException, NoSuchAlgorithmException 
        {
            Socket socket;
            
            if (traceOn) {
                socket = ConnectionFactory.getInstance().openDumpSocket(
                    traceDir,
                    new StringBuffer().append(serverKey).append(inString).toString(),
                    new StringBuffer().append(serverKey).append(outString).toString(),
                    traceExtension,
                    server, 
                    port, 
                    timeOut,
                    BLConfig.getArchiv(serverKey).getLingerTime());
            } else {
                socket = ConnectionFactory.getInstance().openSocket(server, port,
                    timeOut,
                    BLConfig.getArchiv(serverKey).getLingerTime());
            }   
            return socket;        	
        }
		  
		/**
		 * Fails fast on a missing host, and an empty system database name falls back to "SYSTEM".
		 * Tracing is fixed here, including the factory's dump-socket switch.
		 */
		public ServerConnection(
			String key, 
			String server, 
			int port, 
			String defaultArchiv)
			throws ServerException 
		{
			if (server == null || server.length() == 0)
				throw new ServerException("Servername not set");

			if (defaultArchiv == null || defaultArchiv.length() == 0) {
				defaultArchiv = "SYSTEM";
			}
			this.semaphore = ArchivSemaphore.getInstance(key);
			this.serverKey = key;
			this.server = server;
			this.port = port;
			this.intuitivID = new IntuitivID();
			this.systemDB = new SystemDB(defaultArchiv);
            this.traceExtension = BLConfig.getTrace(key).getExtension();
            this.traceOn = BLConfig.getTrace(key).isArchivTrace();
            this.traceDir = BLConfig.getTrace(key).getArchiveTraceDir();

            if (traceOn) ConnectionFactory.getInstance().setUseDumpSocket(true, traceDir);
            // The static logging config is loaded only by the first connection created in the
            // process.
            if ( loggingConfig == null )
            {
                loggingConfig = BLConfig.getLogging();
                logServerConnection = loggingConfig.getLogServerConnection();
            }
		}

		/**
		 * Sends a ping and reads the start of the answer. Alive means the three op codes equal
		 * 0x3c, 0x62 and 0; anything else, or any exception, gives false.
		 */
		public boolean isAlive() {
			if ( debugMethods && logger.isDebugEnabled())logger.debug( "... execute isAlive()" );
			Socket socket = null;
			BufferedOutputStream out = null;
			BufferedInputStream in = null;
			try {
				semaphore.enter();
				StartBlock start = new StartBlock();
				PingBlock data = new PingBlock();
				socket = openSocket("_in_alive", "_out_alive");
				if (socket == null)
					throw new BlueLineException("No network connection.");

				out = new BufferedOutputStream(socket.getOutputStream());
				in = new BufferedInputStream(socket.getInputStream());

				byte[] block;
				// Each block is framed by a start block whose two lengths are the block length
				// plus 2. Example: a 40-byte block is announced with 42 for both.
				while ((block = data.getBlock()) != null) {
					start.setBlockLen(block.length + 2);
					start.setDataBlockLen(block.length + 2);
					out.write(start.getData());
					out.write(block);
				}
				out.flush();
				ServerAnswerStart sa = new ServerAnswerStart(in);
				return sa.getOpCode() == 0x3c
					&& sa.getZOpCode() == 0x62
					&& sa.getHOpCode() == 0;
			} catch (Exception e) 
			{
                logger.error( "Exception occured", e );
			} finally {
				silentClose(in);
				silentClose(out);
				silentClose(socket);
				semaphore.leave();
			}
			return false;
		}

		/**
		 * Runs one query over a fresh socket. A first call stamps the client ID and a new order ID
		 * on the query, later calls reuse them; after the hit list is read, the query is marked as
		 * a requery and its found count grows by the hits read.
		 */
		public HitList doSearch(Query search,  UserDescription user) throws QueryException,ServerException,FormatException 
		{        	
			if ( debugMethods && logger.isDebugEnabled())logger.debug( "... execute doSearch(...)" );
			HitList hitList = null;
			Socket socket = null;
			BufferedOutputStream out = null;
			BufferedInputStream in = null;
			try {
				semaphore.enter();
				if (!search.isValid())
					throw new QueryException("Query is not valid");
				if (!search.isReQuery()) {
					search.setClientID(user.getClientID());
					search.setOrderID(user.getNextOrderID());
				}
				StartBlock start = new StartBlock();
				if (search_logger.isDebugEnabled()) {
					search_logger.debug(
						"Query >"
							+ new String(search.getSelectBuffer(getDescriptorValueTransformator()))
							+ "< with clientID >"
							+ user.getClientID()
							+ "<");
				}
    
				DataBlockSearch data =
					new DataBlockSearch(
						search,
						user,
						systemDB,
						intuitivID,
						getDescriptorValueTransformator() );
				// A time limit of t seconds gives a read timeout of t*2 seconds, and 0 uses the
				// configured default. Example: a limit of 30 gives 60000 ms.
				int searchTime = search.getLimitTime();
				int socketTimeout;
				if (searchTime == 0) {
					socketTimeout = BLConfig.getArchiv(serverKey).getReadTimeOut();
				} else {
					socketTimeout = searchTime * 1000 * 2;
				}
				socket = openSocket("_in_search", "_out_search", socketTimeout);
				if (socket == null)
					throw new BlueLineException("No network connection.");
				out = new BufferedOutputStream(socket.getOutputStream());
				in = new BufferedInputStream(socket.getInputStream());
				
				byte[] block;
				while ( (block = data.getBlock()) != null) 
				{
					start.setBlockLen(block.length + 2);
					start.setDataBlockLen(block.length + 2);
					out.write(start.getData());
					out.write(block);
				}
				out.flush();
				// Bit 0x02 of the retention state sets fromRMDB for reading the hit list.
				boolean fromRMDB = (search.getRetentionState() & 0x02) == 0x02;
				hitList = new HitList( in, getDescriptorValueTransformator(), true, fromRMDB );
				// Marking the requery here is what makes the next doSearch on the same Query keep
				// its client and order IDs.
				search.setReQuery(true);
				search.addFoundHits(hitList.getSize());
			} catch (Exception e) 
			{
				// Every failure, including the QueryException for an invalid query, is wrapped in
				// a ServerException.
				search_logger.error("Create ServerException for ", e);
				throw new ServerException(e);
			} finally {
                silentClose(in);
                silentClose(out);
                silentClose(socket);
                semaphore.leave();
			}
			return hitList;
		}
		
		/**
		 * returns the server info, fetching it from the server on first use
		 * @throws ServerException
		 */
		protected IServerInfo getCachedServerInfo() throws ServerException 
		{
			if ( debugMethods && logger.isDebugEnabled())logger.debug( "... execute getCachedServerInfo()" );
			if (this.serverInfo == null) {
				serverInfo = getServerInfo();
			}
			return serverInfo;
		}

		public IServerInfo getServerInfo() throws ServerException {
			if ( debugMethods && logger.isDebugEnabled())logger.debug( "... execute getServerInfo()" );
			return getServerInfo(0);
		}

		/**
		 * The type picks the AbstractServerInfo instance, which lists the values to request and
		 * parses the answer.
		 */
		public IServerInfo getServerInfo(int type) throws ServerException 
		{
			if ( debugMethods && logger.isDebugEnabled())logger.debug( "... execute getServerInfo("+type+")" );
			Socket socket = null;
			BufferedOutputStream out = null;
			BufferedInputStream in = null;
			try 
			{
				semaphore.enter();
				
				AbstractServerInfo info = AbstractServerInfo.getInstance(type);
				
				StartBlock start = new StartBlock();
				DataBlockGetServerInfo data = new DataBlockGetServerInfo(
					info.getQueryDescList());
				
                socket = openSocket("_in_sinfo", "_out_sinfo");

                if (socket == null) throw new BlueLineException("No network connection");
                
                out = new BufferedOutputStream(socket.getOutputStream());
				in = new BufferedInputStream(socket.getInputStream());
                
				byte[] block;
				while ((block = data.getBlock()) != null) 
				{
					start.setBlockLen(block.length + 2);
					start.setDataBlockLen(block.length + 2);
					out.write(start.getData());
					out.write(block);
				}
				out.flush();
				info.readServerAnswer(in);
        		return info;
			} 
			catch (Exception e) 
			{
				search_logger.error("Create ServerException for ", e);
				throw new ServerException(e);
			} 
			finally {
			    silentClose(in);
			    silentClose(out);
			    silentClose(socket);
				semaphore.leave();
			}
		}
		/**
		 * Close errors are logged but not thrown, so cleanup in finally blocks cannot replace the
		 * original exception.
		 */
		public void silentClose(Socket socket) {
			if ( debugMethods && logger.isDebugEnabled())logger.debug( "... execute silentClose(Socket)" );
			if (socket != null) {
				try {
					socket.close();
				} 
				catch (IOException e) 
				{
					logger.error( new StringBuffer().append( "Error closing socket ").append( e ).toString() );
				}
			}
		}

		/**
		 * Close errors on streams are swallowed without logging.
		 */
		public void silentClose(InputStream in) {
			if ( debugMethods && logger.isDebugEnabled())logger.debug( "... execute silentClose(InputStream)" );
			if (in != null) {
				try {
					in.close();
				} catch (IOException io) {
				}
			}
		}

		public void silentClose(OutputStream out) {
			if ( debugMethods && logger.isDebugEnabled())logger.debug( "... execute silentClose(OutputStream)" );
			if (out != null) {
				try {
					out.close();
				} catch (IOException io) {
				}
			}
		}

		public ArchivRepresentation getRepresentation(DocumentID docID, UserDescription user) throws ServerException,FormatException 
		{
			if ( debugMethods && logger.isDebugEnabled())logger.debug( "... execute getRepresentation(2)" );
			return getRepresentation(docID,user,(RepresentationDescription)null);
		}
			
		/**
		 * Fetches every part one at a time and combines them. The part count comes from repDesc if
		 * given, otherwise from the ID; a count of 0 returns null, and the document description is
		 * taken from part 0.
		 */
		public ArchivRepresentation getRepresentation(DocumentID docID, 
			  UserDescription user,
			  RepresentationDescription repDesc) 
			  throws ServerException,FormatException 
		{
			if ( debugMethods && logger.isDebugEnabled())logger.debug( "... execute getRepresentation(3)" );
			int size;
			if ( repDesc != null) {
				size = repDesc.getPartCounter();
			} else {
				size = docID.getPartCounter();	
			}
			Vector docParts = new Vector();
			if ( size == 0 ) {
				return null;
			}
			for (int i=0;i<size;i++) 
			{
				RepresentationPart part = getRepresentationPart(docID,user,i,repDesc,false);
				docParts.addElement(part);
			}
			RepresentationPart part;
			part = (RepresentationPart) docParts.elementAt(0);
			return new ArchivRepresentation(part.getDocumentDescription(),docParts);
		}
	
		/**
		 * Reads one page with a single request block. If the description reports annotations, they
		 * are loaded over a second socket, and classic annotation values are then turned into note
		 * overlays at position 50,50 on one extra layer.
		 */
		public RepresentationPart getRepresentationPart(DocumentID docID, 
				UserDescription user, 
				int page,
				RepresentationDescription repDesc,
				boolean fromRMDB) 
				throws ServerException,FormatException {
			if ( debugMethods && logger.isDebugEnabled())logger.debug( "... execute getRepresentation(4)" );
			RepresentationPart part = null;
			Socket socket = null;
			BufferedOutputStream out = null;
			BufferedInputStream in = null;
			try 
			{
				semaphore.enter();
				StartBlock start = new StartBlock();
				DataBlockGet data = new DataBlockGet(
					docID,
					user,
					systemDB,
					intuitivID,
					page,
					repDesc,
					getDescriptorValueTransformator(),
					fromRMDB);
				socket = openSocket("_in_getpart", "_out_getpart");
				if (socket == null)
					throw new BlueLineException("No network connection.");
                
				out = new BufferedOutputStream(socket.getOutputStream());
				in = new BufferedInputStream(socket.getInputStream());
				
				byte[] block = data.getBlock();
				start.setBlockLen(block.length + 2);
				start.setDataBlockLen(block.length + 2);
				out.write(start.getData());
				out.write(block);
				out.flush();
				part = new RepresentationPart( in,getDescriptorValueTransformator() );
				// An empty part only logs a warning; the part is still returned.
				if (part.getCountDocuments() == 0)
					search_logger.warn(
						"Cant get documents in getRepPart for >"
							+ docID.getID()
							+ "<");
				if (part.getDocumentDescription().getAnnoCnt() > 0) 
				{
					addAnnotations(user, part, repDesc, page);
				}
				// system pool 5 holds the classic annotations
				ClassicAnnotation cAnno = (ClassicAnnotation)part.getDocumentDescription().getSystemPool(5);
				if ( ! cAnno.isEmpty() ) 
				{
					try {
						ArchivDescriptor[] alist = cAnno.getDescriptorList();
						OverlayLayer ovll = null;
						for (int i=0;i<alist.length;i++) {
							NoteOverlay ovl = new NoteOverlay();
							ovl.setDate(new Date());
							ovl.setStartPosition(
								new Point(50,50));
							// With isEthFix on, a leading "00" is cut from each value, so "00Note"
							// becomes "Note"; other values stay as they are.
							if ( BLConfig.getArchiv(serverKey).isEthFix() ) {	
								String[] ovalues = alist[i].getStringValues();
								String[] values = new String[ovalues.length];
								for ( int j=0; j< ovalues.length; j++ ) {
									if ( ovalues[j].startsWith("00") ) {
										values[j] = ovalues[j].substring(2);
									} else {
										values[j] = ovalues[j];
									}
								}
								ovl.setText(values);
							} else {
								ovl.setText(alist[i].getStringValues());
							}
							if ( ovll == null )
							{
								ovll = new OverlayLayer(ovl);
							} 
							else 
							{
								ovll.addOverlay(ovl);
							}
						}
						// All classic notes end up on a single layer that is added to the part.
						part.addOverlayLayer(ovll);
					} catch (BlueLineException e) {
						this.search_logger.error("Create ServerException for ",e);
						// For error source 1, the server's return and sub codes are carried into
						// the new ServerException; other errors lose them.
						if ( e.getErrorSource() == 1 ) {
							int rcode = e.getErrorNumber();
							int hcode = e.getSubErrorNumber();
							throw new ServerException("Error by classicOverlay",rcode,hcode);
						}
						throw new ServerException("Error by classicOverlay");
					}
				}
			} 
			catch (Exception e) 
			{
                logger.error( "Exception ocurred", e );
				// Same code-carrying rule for any BlueLineException raised while reading the part;
				// other exceptions become a plain ServerException.
				if ( e instanceof BlueLineException ) 
				{
					BlueLineException be = (BlueLineException)e;
					if ( be.getErrorSource() == 1 ) 
					{
						int rcode = be.getErrorNumber();
						int hcode = be.getSubErrorNumber();
						throw new ServerException("Exception :"+e,rcode,hcode);
					}
					throw new ServerException("Exception :"+e);
				}
				throw new ServerException("Exception :"+e);
			} finally {
				silentClose(in);
				silentClose(out);
				silentClose(socket);
				semaphore.leave();
			} 
			return part;
		}
				
		/**
		 * Replaces the part's overlay layers and signature containers with what the annotation
		 * request returns.
		 */
		public void addAnnotations(UserDescription user, RepresentationPart part, RepresentationDescription repDesc, int page)
		throws ServerException, FormatException
		{
			if ( debugMethods && logger.isDebugEnabled())logger.debug( "... execute addAnnotations(...)" );
			Socket socket = null;
			BufferedOutputStream out = null;
			BufferedInputStream in = null;
			try 
			{
				semaphore.enter();
				StartBlock start = new StartBlock();
				DataBlockGetAnno data = new DataBlockGetAnno(
						user,
						part.getDocumentDescription().getDocumentID(),
						intuitivID,
						repDesc,
						page,
						getDescriptorValueTransformator());
				socket = openSocket("_in_getanno", "_out_getanno");
				if (socket == null) throw new BlueLineException("No network connection.");
			   
				out = new BufferedOutputStream(socket.getOutputStream());
				in = new BufferedInputStream(socket.getInputStream());
			   
				byte[] block = data.getBlock();
				start.setBlockLen(block.length + 2);
				start.setDataBlockLen(block.length + 2);
				out.write(start.getData());
				out.write(block);
				out.flush();
				Annotations anno	= new Annotations(in,getDescriptorValueTransformator());
				part.setOverlayLayers(anno.getOverlayLayers());
                part.setSignatureContainer(anno.getSignatureContainers());
			}
			catch (Exception e) 
			{
				e.printStackTrace();
				throw new ServerException("Exception :" + e);
			}
			finally
			{
				silentClose(in);
				silentClose(out);
				silentClose(socket);
				semaphore.leave();
			}
		}

		/**
		 * Archives only the parts whose own description is null, and passes isFirstPage as true
		 * for index 0.
		 */
		public void archivRepresentation(ArchivRepresentation doc, UserDescription user) throws ServerException, FormatException, InputException
		{	
			if ( debugMethods && logger.isDebugEnabled())logger.debug( "... execute archivRepresentation(...)" );
			DocumentDescription desc 	= doc.getDocumentDescription();
			int size 					= doc.getSize();
			for (int i=0; i<size;i++) 
			{
				RepresentationPart part = doc.getDocPart(i);
				if ( part.getDocumentDescription() == null ) {
					archivRepresentationPart(desc, part, user,i==0);
				}
			}
		}
			
		public void archivRepresentationPart(	DocumentDescription desc, 
												RepresentationPart part,
												UserDescription user,
												boolean isFirstPage) throws ServerException,FormatException, InputException 
		{
			if ( debugMethods && logger.isDebugEnabled())logger.debug( "... execute archivRepresentationPart(4)" );
			// Variant without a representation description.
			archivRepresentationPart(desc, null, part, user, isFirstPage);
		}			

    /**
     * Sends one part. The first block, with a check block when there is part data, gets its own OK
     * answer; the remaining blocks are streamed and confirmed by one final answer. For the first
     * page, each key block then goes over its own new socket with its own answer. All sockets and
     * the semaphore are released in finally, and the block source is closed last.
     */
    public void archivRepresentationPart(DocumentDescription desc, RepresentationDescription repDesc,
        RepresentationPart part, UserDescription user, boolean isFirstPage)
      throws ServerException, FormatException, InputException
    {
      if (debugMethods && logger.isDebugEnabled()) logger.debug("... execute archivRepresentationPart(5)");
      long startAll = 0, startFlush = 0, startWrite = 0;
      if (logServerConnection) startAll = System.currentTimeMillis();
      archive_logger.debug("Archive part ("+desc.getDocumentID().getID()+")");
      
      XDataBlockPut data = null;
      
      BufferedOutputStream out = null;
      BufferedOutputStream outk = null;
      BufferedInputStream in = null;
      BufferedInputStream ink = null;
      
      Socket socket = null;
      Socket socketk = null;
      
      try
      {
        semaphore.enter();
        
        byte[] block;
        byte[] checkBlock = null;
        
        StartBlock start = new StartBlock();
        DataCheckBlock check = null;

        data = new XDataBlockPut(desc, repDesc, part, user, systemDB, intuitivID, isFirstPage, getDescriptorValueTransformator());
        
        archive_logger.debug("Connect to server ("+desc.getDocumentID().getID()+")");
        socket = openSocket("_in_apart", "_out_apart");
        if (socket == null) throw new BlueLineException("No network connection.");
        
        archive_logger.debug("Server is connected ("+desc.getDocumentID().getID()+")");
        out = new BufferedOutputStream(socket.getOutputStream());
        in = new BufferedInputStream(socket.getInputStream());

        block = data.getBlock();
        
        long countBlocks = data.getCountBlocks();
        
        archive_logger.debug("Write "+countBlocks+" to server. ("+desc.getDocumentID().getID()+")");
        // The check block follows the data block; its length counts in the block length but not in
        // the data length. Example: a 100-byte block with a 12-byte check block gives 114 and 102.
        if (part != null) {
          check = new DataCheckBlock(part.getDataLength(), countBlocks);
          checkBlock = check.getBlock(block);
          start.setBlockLen(block.length+2+checkBlock.length);
          start.setDataBlockLen(block.length+2);
        }
        else {
          start.setBlockLen(block.length+2);
          start.setDataBlockLen(block.length+2);
        }

        if (logServerConnection) startWrite = System.currentTimeMillis();
        out.write(start.getData());
        out.write(block);
        if (checkBlock != null) out.write(checkBlock);
        if (logServerConnection) {
          startFlush = System.currentTimeMillis();
          timeServerConnection_ArchiveRepresentationPart_write = timeServerConnection_ArchiveRepresentationPart_write+startFlush-startWrite;
        }
        out.flush();
        if (logServerConnection) {
          timeServerConnection_ArchiveRepresentationPart_flush = timeServerConnection_ArchiveRepresentationPart_flush+System.currentTimeMillis()-startFlush;
        }

        // The server must accept the first block before any more are sent.
        ServerAnswerPut serverAnswer = new ServerAnswerPut(in);
        serverAnswer.throwExceptionIfNotOK();
        
        if (countBlocks > 1) {
          while ((block = data.getBlock()) != null) {
            if (check != null)
              checkBlock = check.getBlock(block);     
            else
              checkBlock = null;
            start.setBlockLen(block.length+2+checkBlock.length);
            start.setDataBlockLen(block.length+2);
            
            if (logServerConnection) startWrite = System.currentTimeMillis();
            out.write(start.getData());
            out.write(block);
            if (checkBlock != null) out.write(checkBlock);
            if (logServerConnection) {
              startFlush = System.currentTimeMillis();
              timeServerConnection_ArchiveRepresentationPart_write = timeServerConnection_ArchiveRepresentationPart_write+startFlush-startWrite;
            }
            out.flush();
            if (logServerConnection) {
              timeServerConnection_ArchiveRepresentationPart_flush = timeServerConnection_ArchiveRepresentationPart_flush+System.currentTimeMillis()-startFlush;
            }
          }
          
          serverAnswer = new ServerAnswerPut(in);
          serverAnswer.throwExceptionIfNotOK();
        }
        
        // The data socket is closed and its variables nulled before key blocks are sent, so
        // finally does not close it again.
        silentClose(in);
        in = null;
        silentClose(out);
        out = null;
        silentClose(socket);
        socket = null;

        // Keys are appended only with the first page; the other pages send data only.
        if (isFirstPage) {
          while ((block = data.getKeyBlock()) != null) {
            archive_logger.debug("Appending keys... ("+desc.getDocumentID().getID()+")");
            socketk = openSocket("_in_partkey", "_out_partkey");
            if (socketk == null) throw new BlueLineException("No network connection.");
            
            outk = new BufferedOutputStream(socketk.getOutputStream());
            ink = new BufferedInputStream(socketk.getInputStream());
    
            start.setBlockLen(block.length+2);
            start.setDataBlockLen(block.length+2);

            if (logServerConnection) startWrite = System.currentTimeMillis();
            outk.write(start.getData());
            outk.write(block);
            if (logServerConnection) {
              startFlush = System.currentTimeMillis();
              timeServerConnection_ArchiveRepresentationPart_write = timeServerConnection_ArchiveRepresentationPart_write+startFlush-startWrite;
            }
            outk.flush();
            if (logServerConnection) {
              timeServerConnection_ArchiveRepresentationPart_flush = timeServerConnection_ArchiveRepresentationPart_flush+System.currentTimeMillis()-startFlush;
            }
            
            serverAnswer = new ServerAnswerPut(ink);
            serverAnswer.throwExceptionIfNotOK();
    
            silentClose(ink);
            ink = null;
            silentClose(outk);
            outk = null;
            silentClose(socketk);
            socketk = null;
          }
        }
      }
      catch (Exception e)
      {
        archive_logger.error("Create ServerException for ", e);
        throw new ServerException(e);
      }
      finally
      {
        silentClose(in);
        silentClose(out);
        silentClose(socket);
        silentClose(ink);
        silentClose(outk);
        silentClose(socketk);
        semaphore.leave();
        // The block source is closed after the semaphore is released, on success and on failure
        // alike.
        if (data != null) data.close();
      }
      archive_logger.debug("Archive finished ("+desc.getDocumentID().getID()+")");
      if (logServerConnection) {
        timeServerConnection_ArchiveRepresentationPart = timeServerConnection_ArchiveRepresentationPart+System.currentTimeMillis()-startAll;
      }
    }
    
    /**
     * Writes a changed description. The first block is confirmed right after it is sent; later
     * blocks are streamed and confirmed by one answer at the end.
     */
    public void setDocumentDescription(DocumentDescription desc, UserDescription user)
      throws ServerException, FormatException
    {
      if (debugMethods && logger.isDebugEnabled()) logger.debug("... execute setDocumentDescription(...)");
      
      Socket socket = null;
      BufferedOutputStream out = null;
      BufferedInputStream in = null;
      
      try
      {
        semaphore.enter();
        
        boolean firstBlock = true;
        boolean moreBlocks = false;
        byte[] block;
        
        StartBlock start = new StartBlock();
        DataBlockSetDesc data = new DataBlockSetDesc(desc, user, systemDB, intuitivID, getDescriptorValueTransformator());
        
        socket = openSocket("_in_skeys", "_out_skeys");
        if (socket == null) throw new BlueLineException("No network connection.");
        
        out = new BufferedOutputStream(socket.getOutputStream());
        in = new BufferedInputStream(socket.getInputStream());
        
        while ((block = data.getBlock()) != null) {
          start.setBlockLen(block.length+2);
          start.setDataBlockLen(block.length+2);
          out.write(start.getData());
          out.write(block);

          out.flush();
          
          if (firstBlock) {
            ServerAnswerPut serverAnswer = new ServerAnswerPut(in);
            serverAnswer.throwExceptionIfNotOK();
            firstBlock = false;
          }
          else {
            moreBlocks = true;
          }
        }
        
        if (moreBlocks) {
          ServerAnswerPut serverAnswer = new ServerAnswerPut(in);
          serverAnswer.throwExceptionIfNotOK();
        }
  
      }
      catch (Exception e)
      {
        e.printStackTrace();
        throw new ServerException(e);
      }
      finally
      {
        silentClose(in);
        silentClose(out);
        silentClose(socket);
        semaphore.leave();
      }
    }

    public HitList searchAllVersions(DocumentID docID, VersionDescription versDesc, UserDescription user, boolean all, boolean fromRMDB, Date endDate)
      throws QueryException, ServerException, FormatException
    {
      if (debugMethods && logger.isDebugEnabled()) logger.debug("... execute searchAllVersions(...)");
      
      return searchVersions(docID, versDesc, user, all, fromRMDB, endDate);
    }
    
    /**
     * The end date is now, or the first document date if that lies in the future.
     */
    public HitList searchAllVersions(DocumentID docID, VersionDescription versDesc, UserDescription user, boolean all, boolean fromRMDB)
      throws QueryException, ServerException, FormatException
    {
      Date endDate = new Date();
      if (versDesc != null && versDesc.getFirstDocDate() != null) {
        if (versDesc.getFirstDocDate().after(endDate)) {
          endDate = versDesc.getFirstDocDate();
        }
      }
      return searchAllVersions(docID, versDesc, user, all, fromRMDB, endDate);
    }
    
    /**
     * Searches the versions of a document. Without a version key, a version description is built
     * from the ID itself (version 0, both dates set to the document date) and the document's own
     * hits are added through searchDocID. If all is set and no hit has version 0, the document
     * found through the first hit's version key and first date is added.
     */
    public HitList searchVersions(DocumentID docID, VersionDescription versDesc, UserDescription user, boolean all, boolean fromRMDB, Date endDate)
      throws QueryException, ServerException, FormatException
    {
      if (debugMethods && logger.isDebugEnabled()) logger.debug("... execute searchVersions(...)");
      
      HitList hitList = null;
      
      Socket socket = null;
      BufferedOutputStream out = null;
      BufferedInputStream in = null;
      
      try
      {
        semaphore.enter();

        StartBlock start = new StartBlock();
        
        boolean fakeVersDesc = false;
        
        DataBlockSearchVersions data;
        if (versDesc != null && versDesc.getVersionPKey() != null) {
          data = new DataBlockSearchVersions(docID, versDesc, user, systemDB, intuitivID, all, getDescriptorValueTransformator(), fromRMDB, endDate);
        }
        else {
          VersionDescription vd = new VersionDescription();
          vd.setVersionPKey(docID.getPrimaryKey());
          vd.setFirstDocDate(docID.getDocumentDate());
          vd.setPrevDocDate(docID.getDocumentDate());
          vd.setVersionNumber(0);
          data = new DataBlockSearchVersions(docID, vd, user, systemDB, intuitivID, all, getDescriptorValueTransformator(), fromRMDB, endDate);
          fakeVersDesc = true;
        }
        
        socket = openSocket("_in_vers", "_out_vers");
        if (socket == null) throw new BlueLineException("No network connection.");
        
        out = new BufferedOutputStream(socket.getOutputStream());
        in = new BufferedInputStream(socket.getInputStream());
        
        byte[] block;
        while ((block = data.getBlock()) != null) {
          start.setBlockLen(block.length+2);
          start.setDataBlockLen(block.length+2);
          out.write(start.getData());
          out.write(block);
        }
        out.flush();
        
        hitList = new HitList(in, getDescriptorValueTransformator(), true, fromRMDB);
        
        if (fakeVersDesc) {
          HitList hl = searchDocID(docID, user, false);
          Iterator iter = hl.getDocumentDescriptions();
          while (iter.hasNext()) {
            DocumentDescription dd = (DocumentDescription)iter.next();
            hitList.addHitAndModifyTotalCnt(dd);
          }
        }
        
        if (hitList.getCountHits() > 0 && !hasVersion0(hitList) && all) {
          // system pool 2 holds the version description
          VersionDescription vs = (VersionDescription)(((DocumentDescription)hitList.getDocumentDescriptions().next()).getSystemPool(2));
          // Dates go into the ID as yyyyMMdd, and the page key is left null.
          SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
          DocumentID did = new DocumentID(new String[] {docID.getDatabaseName(), vs.getVersionPKey(), null, formatter.format(vs.getFirstDocDate())});
          HitList hl = searchDocID(did, user, fromRMDB);
          Iterator iter = hl.getDocumentDescriptions();
          while (iter.hasNext()) {
            DocumentDescription dd = (DocumentDescription)iter.next();
            hitList.addHitAndModifyTotalCnt(dd);
          }
        }
        
      }
      catch (Exception e)
      {
        search_logger.error("Create ServerException for ", e);
        throw new ServerException(e);
      }
      finally
      {
        silentClose(in);
        silentClose(out);
        silentClose(socket);
        semaphore.leave();
      }
      return hitList;
    }

    /**
     * True if any hit carries version number 0 in system pool 2.
     */
    private boolean hasVersion0(HitList hl) {
      if (debugMethods && logger.isDebugEnabled()) logger.debug("... execute hasVersion0(...)");
      
      Iterator iter = hl.getDocumentDescriptions();
      while (iter.hasNext()) {
        DocumentDescription dd = (DocumentDescription)iter.next();
        if (((VersionDescription)dd.getSystemPool(2)).getVersionNumber() == 0) return true;
      }
      if (debugMethods && logger.isDebugEnabled()) {
        logger.debug("... has no version 0");
      }
      return false;
    }

    /**
     * A ServerException passes through unchanged and is logged only at debug level; other failures
     * are logged as errors and wrapped.
     */
    public HitList searchDocID(DocumentID docID, UserDescription user, boolean fromRMDB)
      throws QueryException, ServerException, FormatException
    {
      if (debugMethods && logger.isDebugEnabled()) logger.debug("... execute searchDocID(3)");
      
      HitList hitList = null;
      
      Socket socket = null;
      BufferedOutputStream out = null;
      BufferedInputStream in = null;
      
      try
      {
        semaphore.enter();
        
        StartBlock start = new StartBlock();
        
        DataBlockSearchDocID data = new DataBlockSearchDocID(docID, user, systemDB, intuitivID, getDescriptorValueTransformator(), fromRMDB);
        
        socket = openSocket("_in_sdocid", "_out_sdocid");
        if (socket == null) throw new BlueLineException("No network connection.");
        
        out = new BufferedOutputStream(socket.getOutputStream());
        in = new BufferedInputStream(socket.getInputStream());
        
        byte[] block;
        while ((block = data.getBlock()) != null) {
          start.setBlockLen(block.length+2);
          start.setDataBlockLen(block.length+2);
          out.write(start.getData());
          out.write(block);
        }
        out.flush();
        
        hitList = new HitList(in, getDescriptorValueTransformator(), true, fromRMDB);
      }
      catch (ServerException e) {
        search_logger.debug("Error by searchDocID:", e);
        throw e;
      }
      catch (Exception e)
      {
        search_logger.error("Error by searchDocID:", e);
        throw new ServerException(e);
      }
      finally
      {
        silentClose(in);
        silentClose(out);
        silentClose(socket);
        semaphore.leave();
      }
      return hitList;
    }
    
    /**
     * Order matters: deleted layers are marked first, then only layers and signature containers
     * that are not up to date are archived, with the page's key and representation.
     */
    public void updateOverlays(DocumentDescription desc, RepresentationDescription repDesc, RepresentationPart part, UserDescription user, int pageNo) throws ServerException, FormatException
    {
      if (debugMethods && logger.isDebugEnabled()) logger.debug("... execute updateOverlays(5)");
      
      // Gelöschte Überlagerungsebenen löschen
      deleteOverlayLayer(part.getDeletedOverlayLayers(), user);
      
      // Überlagerungsebenen archivieren
      Vector ovlls = part.getOverlayLayers();
      for (int i=0; i<ovlls.size(); i++) {
        OverlayLayer ovll = (OverlayLayer)ovlls.elementAt(i);
        if (!ovll.isUp2Date()) {
          archivOverlayLayer(ovll, desc, repDesc, user, pageNo);
        }
      }
      
      // Signatur-Container archivieren
      Vector sigcs = part.getSignatureContainers();
      for (int i=0; i<sigcs.size(); i++) {
        SignatureContainer sigc = (SignatureContainer)sigcs.elementAt(i);
        if (!sigc.isUp2Date()) {
          archivOverlayLayer(sigc.getOvll(), desc, repDesc, user, pageNo);
        }
      }
    }
    
    /**
     * A layer without an ID is new: it gets a fresh ID in the document's database and date, the
     * referenced page key, the representation number and a version-0 description. An existing
     * layer gets a new primary key and page key, and its version number rises by one.
     */
    public void archivOverlayLayer(OverlayLayer ovll, DocumentDescription desc, RepresentationDescription repDesc, UserDescription user, int pageNo) throws ServerException, FormatException
    {
      if (debugMethods && logger.isDebugEnabled()) logger.debug("... execute archivOverlayLayer(5)");
      
      OverlayLayerDescription ovllDesc = ovll.getOverlayLayerDesc();
      DocumentID docID = ovllDesc.getDocumentID();
      
      if (docID == null) {
        // Überlagerungsebene wurde erzeugt
        docID = new DocumentID();
        docID.init(desc.getDocumentID().getDatabaseKey().getStringValues()[0]);
        docID.setDocumentDate(desc.getDocumentID().getDocumentDate());
        ovllDesc.setDocumentID(docID);
        ovllDesc.setPKeyRefDoc(Tools.getPKey4Page(desc.getDocumentID(), pageNo));
        ovllDesc.setRepNumber(repDesc.getRepresentationNumber());
        
        VersionDescription versDesc = new VersionDescription();
        versDesc.setFirstDocDate(docID.getDocumentDate());
        versDesc.setPrevDocDate(docID.getDocumentDate());
        versDesc.setVersionNumber(0);
        versDesc.setVersionPKey(docID.getPrimaryKey());
        ovllDesc.setVersionDescription(versDesc);
      }
      else {
        // Überlagerungsebene wurde geändert
        docID.setPrimaryKey(docID.genPKey());
        docID.initPageKey();
        VersionDescription versDesc = ovllDesc.getVersionDescription();
        versDesc.setVersionNumber(versDesc.getVersionNumber()+1);
      }
      
      archivOverlayLayer(ovll, user);
    }

	/**
	 * Sends the layer like a part: the first block with its check block and an answer, then any
	 * further blocks with one answer, then each key block over its own new socket.
	 */
	public void archivOverlayLayer(OverlayLayer ovll, UserDescription user) throws ServerException, FormatException {
		if (debugMethods && logger.isDebugEnabled()) {logger.debug("... execute archivOverlayLayer(2)");}
		
		Socket socket = null, socketk = null;
		BufferedOutputStream out = null, outk = null;
		BufferedInputStream in = null, ink = null;

		try {
			semaphore.enter();
	
			// Startblock:
			StartBlock start = new StartBlock();
			
			UserDescription tmpUser = null;
			DocumentDescription docDescOvll = ovll.getDocDesc();
			// Use the user description of the overlay, but keep the client ID of the given user.
			if (docDescOvll !=null){
				tmpUser = (UserDescription)docDescOvll.getSystemPool(1);
				if (tmpUser != null){
					tmpUser.setClientID(user.getClientID());
					user = tmpUser;
				}
			}

			// Data block:
			DataBlockPutOvll data = new DataBlockPutOvll(ovll, user, systemDB, intuitivID, getDescriptorValueTransformator());

			// This is some socket business:
			socket = openSocket("_in_aovll", "_out_aovll");
		
			if (socket == null) throw new BlueLineException("No network connection.");
			out = new BufferedOutputStream(socket.getOutputStream());
			in = new BufferedInputStream(socket.getInputStream());

			// ///////////////////////////////////////////////////////
			// Send data:
			// ///////////////////////////////////////////////////////

			// Block:
			byte[] block = data.getBlock();

			// For check:
			long countBlocks = data.getCountBlocks();
			// The check block is computed over the raw layer data.
			DataCheckBlock check = new DataCheckBlock(data.getOvllRawData().length, countBlocks);

			// Get check block:
			byte[] checkBlock = check.getBlock(block);

			// Total length of all results that follow:
			start.setBlockLen(2 + block.length + checkBlock.length);
			start.setDataBlockLen(2 + block.length);
			// ... plus start block and 2 counter for DB:
			out.write(start.getData());
			out.write(block);
			out.write(checkBlock);
			out.flush();

			// Server answers request with success or failure:
			ServerAnswerPut serverAnswer = new ServerAnswerPut(in);
			serverAnswer.throwExceptionIfNotOK();
			
			// number of blocks shows us wether we need more:
			if (countBlocks > 1) {
				while ((block = data.getBlock()) != null) {
					checkBlock = check.getBlock(block);
					start.setBlockLen(2 + block.length + checkBlock.length);
					start.setDataBlockLen(2 + block.length);
					out.write(start.getData());
					out.write(block);
					out.write(checkBlock);
					out.flush();
				}

				// Server answers request with success or failure:
				serverAnswer = new ServerAnswerPut(in);
				serverAnswer.throwExceptionIfNotOK();
			}

			// ///////////////////////////////////////////////////////

			silentClose(in); in = null;
			silentClose(out); out = null;
			silentClose(socket); socket = null;
		
			// Every key block opens its own socket and needs its own OK answer before the next one
			// is sent.
			while ((block = data.getKeyBlock()) != null) {
			
				socketk = openSocket("_in_aovllk", "_out_aovllk");
				
				if (socketk == null) throw new BlueLineException("No network connection.");
				outk = new BufferedOutputStream(socketk.getOutputStream());
				ink = new BufferedInputStream(socketk.getInputStream());
				
				// ///////////////////////////////////////////////////////
				// Send data:
				// ///////////////////////////////////////////////////////
				
				// Total length of all results that follow:
				start.setBlockLen(2 + block.length);
				start.setDataBlockLen(2 + block.length);
				// ... plus start block and 2 counter for DB:
				outk.write(start.getData());
				outk.write(block);
				outk.flush();
		
				// /////////////////////////////////////////////////////////////////////

				// Server answers request with success or failure:
				serverAnswer = new ServerAnswerPut(ink);
				serverAnswer.throwExceptionIfNotOK();
				// /////////////////////////////////////////////////////////////////////

				silentClose(outk); outk = null;
				silentClose(ink); ink = null;
				silentClose(socketk); socketk = null;
				
			}

		} catch (Exception e) {
			e.printStackTrace();
			throw new ServerException(e);
		} finally {
			silentClose(in);
			silentClose(out);
			silentClose(socket);
			
			silentClose(ink);
			silentClose(outk);
			silentClose(socketk);
			semaphore.leave();
		}
	}

	/**
	 * Layers are not removed on the server. Each one's description gets the value "J" in a pool 6
	 * descriptor and is written back with setDocumentDescription; layers without a description are
	 * skipped.
	 */
	public void deleteOverlayLayer(Vector delOvls, UserDescription user) throws ServerException, FormatException {
		if (debugMethods && logger.isDebugEnabled()) {logger.debug("... execute deleteOverlayLayer(2)");}
		if ((delOvls != null) && (delOvls.size() > 0)) {
			for (int i = 0; i < delOvls.size(); i++) {
				OverlayLayer ovl = (OverlayLayer) delOvls.elementAt(i);
				DocumentDescription docDesc = ovl.getDocDesc();
				if (docDesc != null) {
					// mark as deleted and write the description back:
					OtherSystemDescriptions osd = (OtherSystemDescriptions) docDesc.getSystemPool(6);
					DescriptorID id = new DescriptorID("A$\"");
					ArchivDescriptor desc = osd.getDescriptor(id);
					try {
						desc.setValues(new String[] { "J" });
					} catch (BlueLineException e) {
						// A failure to set the value is only logged, and the description is still
						// written.
						keychange_logger.error("", e);
					}
					setDocumentDescription(docDesc, user);
				}
			}
		}
	}



    /**
     * Picks the transformer once. A configured character set among the four known names wins;
     * otherwise, without server info, the value-transformation flag chooses OEM850 or ANSI1252;
     * otherwise the server's reported set is used. An unknown name falls back to OEM850, and the
     * result is cached for the life of the connection.
     */
    public IDescriptorValueTransformator getDescriptorValueTransformator() {
        if(currentDescTransformer!=null){
            return currentDescTransformer;
        }
        if (debugMethods && logger.isDebugEnabled()) {logger.debug("... execute getDescriptorValueTransformator()");}
        initDescTransformerHash();
        IServerInfo serverInfo = null;
		// A failed server-info fetch is ignored here and leads to the configuration fallback.
		try {
			serverInfo = getCachedServerInfo();
		} catch (ServerException e) {
		}
        String configuredCharSet = BLConfig.getArchiv(this.serverKey).getUseCharset();
        String charSet; 
        if (   ("OEM850".equals(configuredCharSet))
                ||("OEM852".equals(configuredCharSet))
                ||("ANSI1252".equals(configuredCharSet))
                ||("ANSI1250".equals(configuredCharSet))
                ){
            charSet = configuredCharSet;
        }else if (serverInfo == null){
        	if(BLConfig.getArchiv(this.serverKey).isValueDescriptorTransformation()){
        		charSet = "OEM850" ;
        	}else{
        		charSet = "ANSI1252"; 
        	}
        } else {
        	charSet = serverInfo.getServerCharSet(); 
        }
        this.currentDescTransformer = (IDescriptorValueTransformator)this.descTransformers.get(charSet);
        if(this.currentDescTransformer == null){
            this.currentDescTransformer = new DescriptorValueTransformator_OEM850(serverKey);
        }
        return this.currentDescTransformer;
    }
    
    /**
     * Creates the four transformers once; each one's getCharSet is its lookup key.
     */
    public void initDescTransformerHash(){
        if (debugMethods && logger.isDebugEnabled()) {logger.debug("... execute initDescTransformerHash()");}
        if(this.descTransformers==null) {
            this.descTransformers = new Hashtable();            
            IDescriptorValueTransformator t ;
            t = new DescriptorValueTransformator_OEM850(serverKey);
            descTransformers.put(t.getCharSet(),t);
            t = new DescriptorValueTransformator_ANSI1252(serverKey);
            descTransformers.put(t.getCharSet(),t);
            t = new  DescriptorValueTransformator_ANSI1250 (serverKey);
            descTransformers.put(t.getCharSet(),t);
            t = new  DescriptorValueTransformator_OEM852 (serverKey);
            descTransformers.put(t.getCharSet(),t);
        }
    }
	/**
	 * Synchronises on the query because it may stamp client and order IDs on it, as doSearch does,
	 * but it does not mark the query as a requery.
	 */
	public HitListInfo getHitListInfo(Query search, DocumentID docID, UserDescription user, boolean fromRMDB) throws ServerException {
		
		if (debugMethods && logger.isDebugEnabled()) {logger.debug("... execute getHitListInfo(...)");}
		
		HitListInfo hli = null;
		Socket socket = null;
		BufferedOutputStream out = null;
		BufferedInputStream in = null;
		synchronized (search) {
			try {
				semaphore.enter();
				
				if (search.isValid() == false) {
					throw new QueryException("Query is not valid");
				}
				if (search.isReQuery() == false) {
					search.setClientID(user.getClientID());
					search.setOrderID(user.getNextOrderID());
				}

				// Start block:
				StartBlock start = new StartBlock();

				// Data block:
				DataBlockHitListInfo data = new DataBlockHitListInfo(search, user, systemDB, intuitivID, getDescriptorValueTransformator(), docID, fromRMDB);

				// This is the network business:
				socket = openSocket("_in_ghli", "_out_ghli");
				if (socket == null)
					throw new BlueLineException("No network connection.");
				out = new BufferedOutputStream(socket.getOutputStream());
				in = new BufferedInputStream(socket.getInputStream());

				// Block:
				byte[] block;
				while ((block = data.getBlock()) != null) {
					// Should be like one block - usually...
					start.setBlockLen(2 + block.length);
					start.setDataBlockLen(2 + block.length);
					out.write(start.getData());
					out.write(block);
				}
				out.flush();

				// Results:
				hli = new HitListInfo(in, getDescriptorValueTransformator(), RALVILORClassFactory.getInstance());

			} catch (Exception e) {
				search_logger.error("Error by GetHitList:", e);
				throw new ServerException(e);
			} finally {
				silentClose(in);
				silentClose(out);
				silentClose(socket);

				semaphore.leave();
			}
		}

		return hli;
	}

	/** Perform server login. */
	public void serverLogin(Session session, String pw) throws UnsupportedServerOperation {
		if (debugMethods && logger.isDebugEnabled()) {logger.debug("... execute serverLogin(...)");}
		
		if (session.getSessionID() != null) {
			int clientID = Integer.parseInt(session.getSessionID());
			session.setClientID(clientID);
			return;
		}
		try {
			semaphore.enter();
			ServerLocation loc = new ServerLocation(this.serverKey);
            loc.setHost(server);
            loc.setPort(port);
			Login login = new Login(session.getUser().getLogin(), pw, session.getSystem().getName(), session.getClientMimic());
			String sessionID = login.login(loc);
			int clientID = Integer.parseInt(sessionID);
			session.setClientID(clientID);
		} catch (NumberFormatException e) {
			archive_logger.error("Session ID malformed.");
			throw new UnsupportedServerOperation(new StringBuffer().append("Unable to login with client mimic ").append(session.getClientMimic()).toString());
		} catch (Exception e) {
			archive_logger.error("Could not login due to exception", e);
			throw new UnsupportedServerOperation(e);
		} finally {
			semaphore.leave();
		}
	}

	/**
	 * Both branches reset the client ID to -1. Only sessions without a given ID send a logout
	 * order to the archive.
	 */
	public void serverLogout(Session session) throws UnsupportedServerOperation {
		if (debugMethods && logger.isDebugEnabled()) {logger.debug("... execute serverLogout(...)");}
		
		// sessions with a given session ID are only reset locally
		if (session.getSessionID() != null) {
			session.setClientID(-1);
			return;
		}
		try {
			semaphore.enter();
            ServerLocation loc = new ServerLocation(this.serverKey);
            loc.setHost(server);
            loc.setPort(port);
			String sessionID = Integer.toString(session.getClientID());
			Login login =  new Login(session.getClientMimic());
			login.logout(loc, sessionID);
			session.setClientID(-1);
		} catch (Exception e) {
			archive_logger.error("Could not logout due to exception", e);
			throw new UnsupportedServerOperation(e);
		} finally {
			semaphore.leave();
		}
	}

	public String getSystemDBName() {
		return systemDB.getDBName();
	}

	public String getServer() {
		return server;
	}

	public int getPort() {
		return port;
	}

  }

	/**
     * @return time accumulated since the last call of this function.
     */
    public static long getResetTimeServerConnection_ArchiveRepresentationPart() {
    	long tmp = timeServerConnection_ArchiveRepresentationPart;
    	timeServerConnection_ArchiveRepresentationPart=0;
        return tmp;
    }
    /**
     * @return time accumulated since the last call of this function.
     */
    public static long getResetTimeServerConnection_ArchiveRepresentationPart_flush() {
    	long tmp = timeServerConnection_ArchiveRepresentationPart_flush;
    	timeServerConnection_ArchiveRepresentationPart_flush=0;
        return tmp;
    }
    /**
     * @return time accumulated since the last call of this function.
     */
    public static long getResetTimeServerConnection_ArchiveRepresentationPart_write() {
    	long tmp = timeServerConnection_ArchiveRepresentationPart_write;
    	timeServerConnection_ArchiveRepresentationPart_write=0;
        return tmp;
    }



    
    public ISerClassFactory getClassFactory(){
        if (debugMethods && logger.isDebugEnabled()) {logger.debug("... execute getClassFactory()");}
        return blFactory;
    }

    public String getArchiveServerName() {
        if (debugMethods && logger.isDebugEnabled()) {logger.debug("... execute getArchivServerName()");}
        return archiv.getServerName();
    }

    public int getArchiveServerPort() {
        if (debugMethods && logger.isDebugEnabled()) {logger.debug("... execute getArchivServerPort()");}
        return archiv.getServerPort();
    }

    public String getSystemDBName() {
        if (debugMethods && logger.isDebugEnabled()) {logger.debug("... execute getSystemDBName()");}
        return serverConnection.getSystemDBName();
    }

    /**
     * The archive connection of this server; FormGen and SimpleUpload talk to the archive through it.
     */
    public IServerConnection getServerConnection() {
        return serverConnection;
    }

  
    /**
     * Creates one internal descriptor bound to the session's system and appends it; the list order
     * becomes the array order returned by getInternalDescriptors.
     */
    private void addInternalDescriptor(Vector ids, ISession session, String descId, String n, int normalType, int searchType, int length, boolean needsLookup) {
		InternalDescriptor id = new InternalDescriptor(session.getSystem(), n, descId, normalType, searchType, length, needsLookup);
		ids.addElement(id);
    }
    
    /**
     * Builds the fixed internal descriptor set for the session's system once and stores both the
     * name map and the array; a later call for the same system returns the stored map. Every entry
     * has length 99999 and types 10, except the two date entries, whose search type is 1.
     */
    private synchronized HashMap initInternalDescriptorsSync(ISession session) {
        String systemId = session.getSystem().getId();
        HashMap m = (HashMap)internalDescriptorsForSystem.get(systemId);
        if (m==null) {
			Vector ids = new Vector();
			addInternalDescriptor(ids, session, "0101", "DocumentDate", 10, 1, 99999, false);
			addInternalDescriptor(ids, session, "0115", "DocumentVersion", 10, 10, 99999, false);
			addInternalDescriptor(ids, session, "0171", "DocumentVersionCreator", 10, 10, 99999, true);
			addInternalDescriptor(ids, session, "0023", "Score", 10, 10, 99999, false);
			
			// for taking into Hitlists.. //
			addInternalDescriptor(ids, session, "DocumentDisplayName", "DocumentDisplayName", 10, 10, 99999,  false);
			addInternalDescriptor(ids, session, "DocumentDisplayType", "DocumentDisplayType", 10, 10, 99999, false);
	      
			addInternalDescriptor(ids, session, "0008", "CheckOutUser", 10, 10, 99999, true);
			addInternalDescriptor(ids, session, "0007", "CheckOutRole", 10, 10, 99999, true);
			addInternalDescriptor(ids, session, "0006", "CheckOutUnit", 10, 10, 99999, true);
			addInternalDescriptor(ids, session, "0133", "CheckOutPath", 10, 10, 99999, false);
			addInternalDescriptor(ids, session, "0190", "RetentionRule", 10, 10, 99999, true);
			addInternalDescriptor(ids, session, "0191", "RetentionBaseDate", 10, 1, 99999, true);
			
			
			
			IDescriptor[] internalDescriptorArray = (IDescriptor[])ids.toArray(new InternalDescriptor[ids.size()]);
			HashMap internalDescriptors = new HashMap();
			for (int i=0; i<internalDescriptorArray.length; i++) {
				// The map key is each descriptor's getName.
				internalDescriptors.put(internalDescriptorArray[i].getName(), internalDescriptorArray[i]);
			}
			internalDescriptorArrayForSystem.put(systemId, internalDescriptorArray);
			
			internalDescriptorsForSystem.put(systemId, internalDescriptors);
			m = internalDescriptors;
        }
        return m;
    	
    }

    /**
     * The lookup holds the same lock as the build. The build runs only when the system has
     * no map yet.
     */
    private synchronized HashMap initInternalDescriptors(ISession session) {
        HashMap m = (HashMap)internalDescriptorsForSystem.get(session.getSystem().getId());
        if (m==null) {
            m = initInternalDescriptorsSync(session);
        }
        return m;        
    }

    /**
     * Returns null for a name outside the fixed set.
     */
    public IDescriptor getInternalDescriptor(ISession session, String name) throws BlueLineException {
        HashMap m = initInternalDescriptors(session);
        return (IDescriptor)m.get(name);
    }
    
    

    
    /**
     * Get all internal descriptors for a system.
     * @param session The session to use.
     * @return The internal descriptors supported by the system.
     * @throws BlueLineException Failed to get descriptors.
     */
     public IDescriptor[] getInternalDescriptors(ISession session) throws BlueLineException {
         // The array is read under the same lock that filled it.
         initInternalDescriptors(session);
         synchronized (this) {
             return (IDescriptor[])internalDescriptorArrayForSystem.get(session.getSystem().getId());
         }
     }
 
     public IDescriptorValueConverter getDescriptorValueConverter() throws BlueLineException {
         return dvc;
     }

	/**
	 * Breadcrumbs are not kept here: the list is empty and the single lookups return null.
	 */
	public IBreadcrumbDefinition[] getBreadcrumbDefinitions(ISession session) throws BlueLineException {
		return new IBreadcrumbDefinition[0];
	}
	public IBreadcrumbDefinition getBreadcrumbDefinition(ISession session, String systemID) throws BlueLineException {
		return null;
	}
	public IBreadcrumbDefinition getBreadcrumbDefinitionByName(ISession session, String name) throws BlueLineException {
		return null;
	}

	public void updateMutability(ISession session, IDocument document, int newMutability) throws BlueLineException {
		// Only mutability 5 is accepted, and then nothing is stored; any other value throws.
		if (newMutability != 5) throw new BlueLineException("Setting mutability to " + newMutability + " is not allowed.");
	}

	/**
	 * There is no reference graph here, so both directions return empty arrays.
	 */
	public IDocument[] getReferencedDocuments(ISession session, IDocument document) throws BlueLineException {
		return new IDocument[] {};
	}

	public IDocument[] getReferencingDocuments(ISession session, IDocument document) throws BlueLineException {
		return new IDocument[] {};
	}

	public IQueryParameter createSimilarDocumentsQuery(ISession session, IDocument document) throws BlueLineException {
		throw new BlueLineException("Searching for similar documents is not supported on ITA server.");
	}

	public void linkInformationObjects(ISession session, String firstObject, String secondObject) throws BlueLineException {
		throw new BlueLineException("Relating documents is not supported on ITA server.");
	}

	public IGlobalSettings getGlobalSettings(ISession session) throws MetaDataException {
		if (debugMethods && logger.isDebugEnabled()) {logger.debug("... execute getGlobalSettings(ISession)");}
		return intuMetaData.getGlobalSettings(session);
	}

	@Override
	public IDocumentHitList getDocumentsByIds(List<String> ids, ISession session, int version) {
		throw new BlueLineException("Version modes are not supported on ITA server.");
	}

	@Override
	public IDocumentHitList getDocumentsByIds(List<String> ids, ISession session, VersionIdentifier currentVersionStatus, String adapterType, String versionIDKey) {
		throw new BlueLineException("Version modes are not supported on ITA server.");
	}

	@Override
	public IDocumentHitList getDocumentsByIds(List<String> ids, ISession session, VersionIdentifier currentVersionStatus, int version, String adapterType, String versionIDKey) {
		throw new BlueLineException("Version modes are not supported on ITA server.");
	}

	@Override
	public ILink getLink(ISession session, String sourceID, String targetID) {
		// There are no links, so every lookup yields null.
		return null;
	}

	@Override
	public ILink createLink(ISession session, String sourceID, String targetID) {
		throw new BlueLineException("Relating documents is not supported on ITA server.");
	}

	@Override
	public ILink[] searchLinks(ISession session, String _sSourceID, String _sTargetID, int _nLimit) {
		return new ILink[0];
	}

	@Override
	public IStampDefinition[] getStampDefinitions(ISession session) {
		return new IStampDefinition[0];
	}

	@Override
	public boolean deleteUserPhysically(ISession session, IUser deleteUser, IUser setUser, IUser targetUser) {
		// Deleting users physically is not supported on ITA server.
		return false;
	}

	@Override
	public IDocument getDocument4ID(ISession session, String objectID, String originCmdObjID, String versionID, int version) {
		throw new BlueLineException("Version modes are not supported on ITA server.");
	}

	@Override
	public IDocumentHitList getDocumentsBySAPDocID(ISession session, IDatabase db, String docID, String docVersionID, Date docReceiptDate, boolean addNullVersion) {
		throw new BlueLineException("SAP document IDs are not supported on ITA server.");
	}

	@Override
	public IDocumentHitList getQueryResults(IQueryParameter queryParam, ISession session, int numberOfObjects, int databaseIndex) {
		throw new BlueLineException("Queries by database index are not supported on ITA server.");
	}

	@Override
	public void refreshSystems() {
		// Reloads the system list held by seratio's container.
		seratio.getSystemContainer().init();
	}

	@Override
	public IDocumentHitList createHitList(ISession session, IDocument[] obj, boolean retrieveContent) {
		// Part data is read on demand, so retrieveContent has no effect here.
		return new DocumentHitList(obj);
	}

	@Override
	public ILink createExternalLink(ISession session, String targetName, INodeGeneric targetDirectory, FMLinkType type, String docID) {
		throw new BlueLineException("External links are not supported on ITA server.");
	}

	@Override
	public boolean isBpmServiceSupported(String serviceName) {
		// There is no BPM on ITA server.
		return false;
	}

	@Override
	public IDocument getModifiedDocument(ISession session, IDocument document) {
		throw new BlueLineException("Modified documents are not supported on ITA server.");
	}

	@Override
	public boolean isUserSessionValid(ISession session, String userID, String applType) {
		throw new BlueLineException("Application types are not supported on ITA server.");
	}

	@Override
	public void checkoutDocument(ISession session, IDocument doc, String locatorName, Map<String, String> options) {
		throw new BlueLineException("Checking out to a locator is not supported on ITA server.");
	}

	@Override
	public IGlobalScript[] getGlobalScripts(ISession session) {
		return new IGlobalScript[0];
	}

	@Override
	public IGlobalScript getGlobalScript(ISession session, String name) {
		// There are no global scripts, so every lookup yields null.
		return null;
	}

	@Override
	public void reinitGlobalScriptCache(ISession session) {
		// There are no global scripts, so there is no cache to rebuild.
	}

	@Override
	public void reinitClassificationSchemeCache(ISession session) {
		// There are no classification schemes, so there is no cache to rebuild.
	}

	/**
	 * A lookup by name gives null, like the lookup by internal ID.
	 */
	@Override
	public IGlobalScript getGlobalScriptByName(ISession session, String name) {
		return null;
	}

	@Override
	public IDocumentFilter getDocumentFilter(ISession session, IProperties properties, int mode) {
		throw new BlueLineException("Filter modes are not supported on ITA server.");
	}

	@Override
	public IOrgaElement getOrgaElementByInternalID(ISession session, String internalID) {
		// There are no internal IDs, so every lookup yields null.
		return null;
	}

	@Override
	public IValueDescriptor resolveDescriptorValues(ISession session, IDescriptor descriptor, String values[]) {
		// Builds the value descriptor locally from the given values; no server lookup takes place.
		return blFactory.getValueDescriptorInstance(descriptor, values);
	}

	@Override
	public void resolveInformationObjects(ISession session, ILink links, VersionIdentifier identifier, int retrievedScope,
			Boolean retrieveRights, boolean returnWithContent, boolean returnWithDocumentParts) {
		throw new BlueLineException("Links are not supported on ITA server.");
	}

	@Override
	public void resolveInformationObjects(ISession session, ILink[] links, VersionIdentifier identifier, int retrievedScope,
			Boolean retrieveRights, boolean returnWithContent, boolean returnWithDocumentParts) {
		throw new BlueLineException("Links are not supported on ITA server.");
	}

	@Override
	public void resolveInformationObjects(ISession session, Collection<ILink> links, VersionIdentifier identifier, int retrievedScope,
			Boolean retrieveRights, boolean returnWithContent, boolean returnWithDocumentParts) {
		throw new BlueLineException("Links are not supported on ITA server.");
	}

	@Override
	public List<String> searchAttributeValues(ISession session, String descriptorID, String startsWith, boolean endsWith, Date dateFrom, Date dateTo, int limit) {
		throw new BlueLineException("Searching attribute values is not supported on ITA server.");
	}

	@Override
	public List<String> searchAttributeValuesInCompoundEntity(ISession session, String descriptorID, String cedID, String[] values, boolean ignoreCase, Date dateFrom, Date dateTo, boolean isDistinct, int limit, String operation) {
		throw new BlueLineException("Searching attribute values is not supported on ITA server.");
	}

	@Override
	public IThumbnailItem[] getThumbnails(ISession session, List<String> objectIds) {
		// There are no thumbnails, so the result is always empty.
		return new IThumbnailItem[0];
	}

	@Override
	public String validateSessionTicket(ISession session, String ticket) {
		throw new BlueLineException("Session tickets are not supported on ITA server.");
	}

	@Override
	public String createSystemEvent(ISession session, String eventTypeID, String eventName, String objectId, String objectType,
			String comment, String clientID, String userName, Date eventTime, byte attachment[]) {
		throw new BlueLineException("System events are not supported on ITA server.");
	}

	@Override
	public IResultSet analyzeContent(ISession session, String indexer, IDataProvider data, Map<String, Object> params) {
		throw new BlueLineException("Analyzing content is not supported on ITA server.");
	}

	@Override
	public IFulltextDataProvider createFulltextDataProvider(IDocument doc, String iLanguage) {
		// There is no fulltext provider for these documents, so null is returned.
		return null;
	}

	@Override
	public void sendUserInvitation(ISession session, String userID, Locale locale, String subject, String body, String from,
			String senderName, Map<String, String> placeHolderMap) {
		throw new BlueLineException("User invitations are not supported on ITA server.");
	}

	@Override
	public void clearMetaDataCollection(String id) {
		throw new BlueLineException("Metadata collections are not supported on ITA server.");
	}
}
