package de.ralvilor.bluelineimpl;

import com.sytavia.blueline.AuthenticationException;
import com.sytavia.blueline.BlueLineException;
import com.sytavia.blueline.IDescriptorValueConverter;
import com.sytavia.blueline.IProperties;
import com.sytavia.blueline.IRole;
import com.sytavia.blueline.ISerClassFactory;
import com.sytavia.blueline.IServerInfo;
import com.sytavia.blueline.ISession;
import com.sytavia.blueline.ISystem;
import com.sytavia.blueline.ITicket;
import com.sytavia.blueline.UnknownClassException;
import com.sytavia.blueline.openapi.IInitListener;
import com.sytavia.blueline.openapi.ILoginListener;
import com.sytavia.intuitivMetaData.implementation.IntuitivMetaData;
import com.sytavia.intuitivMetaData.interfaces.IIntuitivMetaData;

import de.ralvilor.bluelineimpl.authentication.Authenticator437;
import de.ralvilor.bluelineimpl.authentication.Authenticator439;
import de.ralvilor.bluelineimpl.authentication.AuthenticatorUntil435;
import de.ralvilor.bluelineimpl.authentication.AuthenticatorUntil436;
import de.ralvilor.bluelineimpl.authentication.IAuthenticator;
import de.ralvilor.bluelineimpl.authentication.IInternalTicket;
import de.ralvilor.bluelineimpl.authentication.Ticket;
import de.ralvilor.bluelineimpl.config.BLConfig;
import de.ralvilor.bluelineimpl.config.LoggingConfig;
import de.ralvilor.bluelineimpl.interfaces.IInternalDocumentServer;
import de.ralvilor.bluelineimpl.metadata.MetaDataManager;
import de.ralvilor.shared.archiv.exception.ServerException;
import de.ralvilor.shared.archiv.util.ArchivSemaphore;
import de.ralvilor.shared.archiv.util.SeratioSemaphore;
import de.ralvilor.shared.properties.ItaProperties;
import de.ralvilor.shared.util.XStringTokenizer;
import de.ralvalix.ita.net.ConnectionFactory;
import de.ralvalix.tools.DescriptorValueConverter;
import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Entry point that wires the archive and Seratio connections, security, metadata and the
 * version-specific authenticator for one configuration key, and then hands out tickets and
 * sessions.
 */
public class DocumentServer implements IInternalDocumentServer {
	public final static String DEFAULF_SYSTEMDATABASENAME = "SYSTEM";

	/**
	 * INIT_SEC and INIT_PROPS are index-aligned, so entry i of the pipe-separated init string goes
	 * to section INIT_SEC[i] and key INIT_PROPS[i]. Both arrays must keep the same length and
	 * order.
	 */
	protected final static String[] INIT_SEC = { "Global", "Global","Global", "Global", "Global", "Global", "Global", "Global", "Logging" };

	protected final static String[] INIT_PROPS = { "ArchivServerName", "SeratioServerName", "ArchivPort", "SeratioPort", "SysDBName", "ItaErrorMsgFile", "FormIniFile", "TmpDir", "LogLevel" };

	private Archiv archiv = null;

	private Seratio seratio = null;

	private SeratioConnection seratioConnection = null;

	private ServerConnection serverConnection = null;

	private Security security = null;

	private MetaDataManager metaDataManager;

	private transient Logger logger = Logger.getLogger("blueline");

	private IIntuitivMetaData intuMetaData;

	/**
	 * Key returned by BLConfig.init. Every later BLConfig lookup for this instance goes through
	 * it.
	 */
	protected String serverKey;

	protected IAuthenticator authenticator;

	private String creationDate;

	private ISerClassFactory blFactory = RALVILORClassFactory.getInstance();

	private boolean closed = false;

	private static long startAll = 0;

	private static long startFlush = 0;

	private static long startWrite = 0;

	private static long timeServerConnection_ArchiveRepresentationPart = 0;

	private static long timeServerConnection_ArchiveRepresentationPart_flush = 0;

	private static long timeServerConnection_ArchiveRepresentationPart_write = 0;

	private static LoggingConfig loggingConfig;

	private static boolean logServerConnection;
	
	private boolean debugMethods = false;

	/**
     * Value converter used by this document server.
     */
    private IDescriptorValueConverter dvc = new DescriptorValueConverter();

	protected boolean folderManagerIdentified = false;

	private HashMap internalDescriptorsForSystem = new HashMap<>();

	private HashMap internalDescriptorArrayForSystem = new HashMap<>();
	
	/**
	 * debugMethods is still false until initProps reads DebugMethods, so the "begin" debug lines
	 * in the constructors never print. Only the "end" lines follow the configured setting.
	 */
	public DocumentServer() throws BlueLineException {
		if (debugMethods && debugMethods && logger.isDebugEnabled()) logger.debug("... begin of DocumentServer()");
        jviewBugFix();
        // The whole configuration comes from a default-constructed ItaProperties.
        initProps(new ItaProperties());
        if (debugMethods && debugMethods && logger.isDebugEnabled()) logger.debug("..... end of DocumentServer()");	
	}

	public DocumentServer(String archivServerName, int archivPort,
			String seratioServerName, int seratioPort, String sysDBName)
			throws BlueLineException {
		if (debugMethods && debugMethods && logger.isDebugEnabled()) logger.debug(new StringBuffer().append("... begin of DocumentServer(").
		append(archivServerName).append(", ").append(archivPort).append(", ").
		append(seratioServerName).append(", ").	append(seratioPort).append(", ").
		append(sysDBName).toString());
        jviewBugFix();

        // Only Global keys are set here. Ports are stored as decimal strings, for example 4000
        // becomes "4000".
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

	public DocumentServer(IProperties props) throws BlueLineException {
		if (debugMethods && debugMethods && logger.isDebugEnabled()) logger.debug("... begin of DocumentServer(props)");
        jviewBugFix();
        initProps(props);
        if (debugMethods &&  logger.isDebugEnabled()) logger.debug("..... end of DocumentServer(props)");			
	}

	public DocumentServer(String initString) throws BlueLineException {
        if (debugMethods && logger.isDebugEnabled()) logger.debug(new StringBuffer().append("... begin of DocumentServer(").append(initString).append(")").toString());
        jviewBugFix();
        // Tokens are positional. "arch|ser|4000" sets ArchivServerName, SeratioServerName and
        // ArchivPort. Blank tokens are skipped and leave that key unset, and tokens beyond the
        // ninth are ignored.
        XStringTokenizer tokens = new XStringTokenizer(initString,"|");
        ItaProperties props = new ItaProperties();

        for(int i = 0; i < INIT_PROPS.length && tokens.hasMoreTokens(); i++){
        	String token = tokens.nextToken();

        	if(token != null && token.trim().length() > 0) {
        		props.setProperty(INIT_SEC[i],INIT_PROPS[i],token);
        	}
        }

        initProps(props);
        if (debugMethods && logger.isDebugEnabled()) logger.debug(new StringBuffer().append("..... end of DocumentServer(").append(initString).append(")").toString());

	}

	public DocumentServer(InputStream in) throws BlueLineException {
		if (debugMethods && logger.isDebugEnabled()) logger.debug(new StringBuffer().append("... begin of DocumentServer(in)").toString());

        jviewBugFix();

        // The stream is closed only after initProps returns. Any exception, including a
        // BlueLineException from initProps, is wrapped in a new BlueLineException.
        try {
            initProps(new ItaProperties(in));
            in.close();
        } catch (Exception e) {
            logger.error("InitError:",e);
            throw new BlueLineException(e);
        }
        if (debugMethods && logger.isDebugEnabled()) logger.debug(new StringBuffer().append("..... end of DocumentServer(in)").toString());
	}

	/**
	 * Removes socksProxyHost from the JVM-wide system properties when the vendor starts with
	 * "Microsoft". This affects every socket in the process, not just this server.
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

    private void initProps(IProperties props) throws BlueLineException {
        if (debugMethods && logger.isDebugEnabled()) logger.debug("... begin of initProps(props)");
        try {
            // The cast fails for any IProperties that is not an ItaProperties. The
            // ClassCastException is caught below and rethrown as a BlueLineException.
            serverKey = BLConfig.init((ItaProperties)props);

            // SSL must be registered with the ConnectionFactory singleton before init() creates
            // connections. A blank host name skips registration even when SSL is configured.
            if (BLConfig.getArchiv(serverKey).isUseSSL()) {
                String hostName = BLConfig.getArchiv(serverKey).getServerName();
                int port = BLConfig.getArchiv(serverKey).getPort();

                if (hostName != null && hostName.trim().length() > 0) {
                    logger.debug(new StringBuffer().append("Activating SSL for archiveServerName:").append(hostName).toString());
                    ConnectionFactory.getInstance().setUseSSL(hostName, port, true);
                }
            }

            if (BLConfig.getSeratio(serverKey).isUseSSL()) {
                String hostName = BLConfig.getSeratio(serverKey).getServerName();
                int port = BLConfig.getSeratio(serverKey).getPort();

                if (hostName != null && hostName.trim().length() > 0) {
                    logger.debug(new StringBuffer().append("Activating SSL for seratioServerName:").append(hostName).toString());
                    ConnectionFactory.getInstance().setUseSSL(hostName, port, true);
                }
            }
            // Must be read before init(), which passes folderManagerIdentified to
            // SeratioConnection. Only the exact value "1" enables it.
            String prop = props.getProperty("Global", "IdentifyFolderManager");
            if (prop != null && "1".equals(prop)){
            	folderManagerIdentified = true;
            } else {
            	folderManagerIdentified = false;
            }

            prop = props.getProperty("Global", "DebugMethods");
            // Only the exact value "1" turns on method tracing. Any other value, or no value,
            // turns it off.
            if (prop != null && "1".equals(prop)){
            	debugMethods = true;
            } else {
            	debugMethods = false;
            }
            
            init();
            // Registers this instance with the open API only after init() succeeded. A failed init
            // leaves no reference behind.
            BLConfig.getOpenApi(serverKey).setDocumentServerReferenzes(this);
        } catch (Exception e) {
            logger.error("Error by init configuration",e);
            throw new BlueLineException(e);
        }
        if (debugMethods && logger.isDebugEnabled()) logger.debug("..... end of initProps(props)");
    }

	private void init() throws BlueLineException {
		if (debugMethods && logger.isDebugEnabled()) logger.debug(new StringBuffer().append("... begin of init()").toString());
        // The semaphores are static, so the last DocumentServer constructed sets the connection
        // limit for all instances.
        ArchivSemaphore.setMaxThreads(BLConfig.getArchiv(serverKey).getMaxConnections());
        SeratioSemaphore.setMaxThreads(BLConfig.getSeratio(serverKey).getMaxConnections());

        if (BLConfig.getArchiv(serverKey).getItaErrorMsgFile() != null) {
            ServerException.readErrorCodes(new File(BLConfig.getArchiv(serverKey).getItaErrorMsgFile()));
        }

        logger.info(new StringBuffer().append("Blueline started: 5.4.0/").append(this.blFactory.getVersion()).toString());

        // serverConnection must exist before archiv, which receives it.
        serverConnection = new ServerConnection(this.serverKey,
        		BLConfig.getArchiv(serverKey).getServerName(),
				BLConfig.getArchiv(serverKey).getPort(),
				BLConfig.getGlobal(serverKey).getSysDBName());
        archiv = new Archiv(
        		this.serverKey,
        		BLConfig.getArchiv(serverKey).getServerName(),
				BLConfig.getArchiv(serverKey).getPort(),
				BLConfig.getGlobal(serverKey).getSysDBName(),
				serverConnection);

        // The descriptor value converter and the folder-manager flag are fixed at construction and
        // are not updated by reInit.
        seratioConnection = new SeratioConnection(
        		 BLConfig.getSeratio(serverKey).getServerName(),
				 BLConfig.getSeratio(serverKey).getPort(),
				 getDecscriptorValueTransformator(), this.serverKey, this.folderManagerIdentified );
        seratioConnection.setSystemDataBaseName(BLConfig.getGlobal(serverKey).getSysDBName());
        IServerInfo serverInfo = getServerInfo(1);
        seratio = new Seratio(
        		serverKey,
        		BLConfig.getSeratio(serverKey).getServerName(),
				BLConfig.getSeratio(serverKey).getPort(),
				seratioConnection,
				serverInfo);

        archiv.setSeratio(seratio);

        // With fast Seratio init, security stays null here and getSecurity builds it on first use.
        if (!BLConfig.getSeratio(serverKey).isFastSeratioInit()) {
        	security = new Security(seratioConnection);
        } else {
        	security = null;
        }

        metaDataManager = new MetaDataManager(BLConfig.getMetaData(serverKey).getMetaDataDefaultSourceClass(), BLConfig
        		.getMetaData(serverKey).getMetaDataInit(), getDecscriptorValueTransformator(), this.serverKey);

        logger.debug("Initialize IntuMetaData");

        intuMetaData = new IntuitivMetaData(this);
        
		// choose the authenticator matching the server version
		if (serverInfo == null) {
        	authenticator = new AuthenticatorUntil435();
        	logger.debug("Server Info is null!");
        }
        else {
        	// Examples: 4.35 gives Until435, 4.36 gives Until436, 4.37.0 gives Until436, 4.37.1
        	// gives 437. 4.38 gives 437, 4.39 and 4.40 give 439, and 4.34 gives Until435. Major
        	// versions above 4 give 439, below 4 give Until435. A null serverInfo also gives
        	// Until435.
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

		// Runs after selection, so the chosen authenticator always receives the same serverInfo,
		// seratio and serverConnection built above.
		authenticator.init(serverInfo, seratio, serverConnection);

        // Init listeners see a fully wired server, but creationDate is not yet set and the
        // character set check has not yet run.
        IInitListener[] initListener = BLConfig.getOpenApi(serverKey).getInitListener();
        if (initListener != null) {
	        for (int i = 0; i < initListener.length; i++) {
	            IInitListener listener = initListener[i];
	            listener.action(this);
	        }
        }

        if (seratio != null) {
            this.creationDate = seratio.getTimeStamp();
        }

        // Runs last, so a failure here surfaces after the init listeners have already been
        // notified.
        getDecscriptorValueTransformator().checkCharacterSets();
        if (debugMethods && logger.isDebugEnabled()) logger.debug(new StringBuffer().append("..... end of init() Authenticator is: ").append(this.authenticator.getClass().getName()).toString());
    }

	/**
	 * Goes through getSecurity so that reInit also works when fast init skipped creating security.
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

        return new StringBuffer().append("archiv=").append(this.archiv).append(", seratio=").append(this.seratio).toString();
    }

	/**
     * Returns the Security object available on this object 
     * @return the Security object
     * @exception BlueLineException
     */
	public Security getSecurity() throws BlueLineException {
		if (debugMethods && logger.isDebugEnabled()) logger.debug(new StringBuffer().append("... begin of getSecurity()").toString());	
		
        // Built lazily and cached. Later calls return the same Security instance.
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

        return this.seratio.getSystems();
    }

    public ISystem getSystem(String systemName) throws BlueLineException {
    	if (debugMethods && logger.isDebugEnabled()) logger.debug(new StringBuffer().append("... begin of getSystem(").append(systemName).append(")").toString());	

        // Linear search using exact, case-sensitive name equality. The first match wins. Returns
        // null when no system matches or the list is null.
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
    	// A null password throws NullPointerException before any login attempt.
    	if (debugMethods && logger.isDebugEnabled()) logger.debug(new StringBuffer().append("... execute login(").append(system != null ? system.getName() : "").
    		append(",").append(loginName).append("String password)").toString());
        ITicket ticket = login(system, loginName, password.toCharArray());

        // Unlike the char[] overload, an invalid ticket is turned into an AuthenticationException
        // here instead of being returned.
        if (!ticket.isValid()) {
            logger.debug(new StringBuffer().append("..... end of login(").append(system != null ? system.getName() : "").
            		append(",").append(loginName).append("String password) : Ticket invalid").toString());
            throw new AuthenticationException("Ticket is not valid");
        } else {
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

        // Sessions are only rebuilt from IInternalTicket tickets. Any other ticket type raises
        // UnknownClassException.
        if (ticket instanceof IInternalTicket) {
            IInternalTicket internalTicket = (IInternalTicket) ticket;
            internalTicket.getUser();

            Session session = new Session(this,internalTicket);

	        // We must logout the old session
			logout(session);

			// We now recreate the session manually, and set the result to a valid session (again)
			internalTicket.setState(0); // valid
            session.setValid(true);

            //We now set the clientID to the old value of the session with which the login occurred
            session.setClientID(Integer.parseInt(sessionID));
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

        // A null system also fails this check and raises UnknownClassException.
        if (!(system instanceof ITASystem)) {
        	throw new UnknownClassException("Parameter system is wrong", system);
        }

        ILoginListener[] loginListeners = BLConfig.getOpenApi(serverKey).getLoginListener();

        // preAction runs for every listener before the user lookup, so listeners are notified even
        // for unknown login names.
        for (int i = 0; i < loginListeners.length; i++) {
            loginListeners[i].preAction(this, system, loginName);
        }

        ITicket ticket;
        User user = getUser((ITASystem)system, loginName);
        if (user != null) {
            ticket = this.authenticator.login(user, password);
        } else {
            // An unknown login name yields an invalid ticket instead of an exception. Callers must
            // check isValid.
            ticket = new Ticket(5, 0, user);
        }

        // postAction is only called on failure, with a null ticket argument. Successful logins
        // trigger no postAction here.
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
        // A null or blank roleName skips role selection, and the ticket keeps whatever role the
        // login produced.
        if (roleName != null && ticket.isValid() && roleName.trim().length()>0)
        {
            String trimmedRoleName = roleName.trim();
            // Assumes the authenticator returns an IInternalTicket. Any other type would throw
            // ClassCastException.
            IInternalTicket iticket = (IInternalTicket)ticket;
            IRole[] roles = iticket.getUser().getRoleList();
            boolean roleFound = false;
            if( roles != null )
            {
                for (int i = 0; !roleFound && i < roles.length; i++)
                {
                    // Both names are trimmed but compared case-sensitively. The first matching
                    // role becomes the current role.
                    if( trimmedRoleName.equals(roles[i].getName().trim()))
                    {
                        roleFound = true;
                        iticket.getUser().setCurrRole(roles[i]);
                    }
                }
            }
            // When the user lacks the role, the ticket is logged out and returned with state 101
            // instead of being thrown. Callers must check isValid.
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

        // Same flow as the char[] login, except that the authenticator receives both passwords, so
        // a password change happens within the login.
        if (!(system instanceof ITASystem)) {
        	throw new UnknownClassException("Parameter system is wrong", system);
        }

        ILoginListener[] loginListeners = BLConfig.getOpenApi(serverKey).getLoginListener();

        for (int i = 0; i < loginListeners.length; i++) {
            loginListeners[i].preAction(this, system, loginName);
        }

        ITicket ticket;
        User user = getUser((ITASystem)system, loginName);
        if (user != null) {
            ticket = this.authenticator.login(user, oldPassword, newPassword);
        } else {
            // An unknown user gets the same invalid ticket as a normal failed login, and no
            // password change is attempted.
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
}
