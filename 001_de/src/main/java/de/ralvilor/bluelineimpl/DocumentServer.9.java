package de.ralvilor.bluelineimpl;
import com.sytavia.blueline.BlueLineException;
import com.sytavia.blueline.FormatException;
import com.sytavia.blueline.IDescriptor;
import com.sytavia.blueline.IDescriptorValueConverter;
import com.sytavia.blueline.IDocument;
import com.sytavia.blueline.IQueryParameter;
import com.sytavia.blueline.ISerClassFactory;
import com.sytavia.blueline.IServerInfo;
import com.sytavia.blueline.ISession;
import com.sytavia.blueline.MetaDataException;
import com.sytavia.blueline.UnsupportedServerOperation;
import com.sytavia.blueline.metaDataComponents.IBreadcrumbDefinition;
import com.sytavia.blueline.metaDataComponents.IGlobalSettings;
import com.sytavia.intuitivMetaData.interfaces.IIntuitivMetaData;
import de.ralvilor.bluelineimpl.config.BLConfig;
import de.ralvilor.bluelineimpl.descValTrans.DescriptorValueTransformator_ANSI1250;
import de.ralvilor.bluelineimpl.descValTrans.DescriptorValueTransformator_ANSI1252;
import de.ralvilor.bluelineimpl.descValTrans.DescriptorValueTransformator_OEM850;
import de.ralvilor.bluelineimpl.descValTrans.DescriptorValueTransformator_OEM852;
import de.ralvilor.bluelineimpl.interfaces.IDescriptorValueTransformator;
import de.ralvilor.bluelineimpl.interfaces.IInternalDocumentServer;
import de.ralvilor.shared.archiv.ArchivDescriptor;
import de.ralvilor.shared.archiv.DataBlockHitListInfo;
import de.ralvilor.shared.archiv.DataBlockPutOvll;
import de.ralvilor.shared.archiv.DataCheckBlock;
import de.ralvilor.shared.archiv.DescriptorID;
import de.ralvilor.shared.archiv.DocumentDescription;
import de.ralvilor.shared.archiv.DocumentID;
import de.ralvilor.shared.archiv.IServerConnection;
import de.ralvilor.shared.archiv.IntuitivID;
import de.ralvilor.shared.archiv.OtherSystemDescriptions;
import de.ralvilor.shared.archiv.Query;
import de.ralvilor.shared.archiv.ServerAnswerPut;
import de.ralvilor.shared.archiv.StartBlock;
import de.ralvilor.shared.archiv.SystemDB;
import de.ralvilor.shared.archiv.UserDescription;
import de.ralvilor.shared.archiv.annotation.OverlayLayer;
import de.ralvilor.shared.archiv.exception.QueryException;
import de.ralvilor.shared.archiv.exception.ServerException;
import de.ralvilor.shared.archiv.hitlistinfo.HitListInfo;
import de.ralvilor.shared.archiv.util.ArchivSemaphore;
import de.ralvalix.ita.ServerLocation;
import de.ralvalix.ita.order.Login;
import de.ralvalix.tools.DescriptorValueConverter;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.net.Socket;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.log4j.Logger;

public class DocumentServer implements IInternalDocumentServer {
    private Archiv archiv = null;
    private ServerConnection serverConnection = null;
    private transient Logger logger = Logger.getLogger("blueline");
    private IIntuitivMetaData intuMetaData;
    protected String serverKey;
    private ISerClassFactory blFactory =RALVILORClassFactory.getInstance();
    // Performance counters:
    private static long timeServerConnection_ArchiveRepresentationPart=0;
    private static long timeServerConnection_ArchiveRepresentationPart_flush=0;
    private static long timeServerConnection_ArchiveRepresentationPart_write=0;
    private boolean debugMethods=false;
    private IDescriptorValueConverter dvc = new DescriptorValueConverter();
    
    
    private HashMap internalDescriptorsForSystem = new HashMap();
    private HashMap internalDescriptorArrayForSystem = new HashMap();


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
     * Each network operation runs between semaphore.enter and semaphore.leave. The leave call sits
     * in finally, so it also happens on failure.
     */
    private class ServerConnection implements IServerConnection {
	private ArchivSemaphore semaphore;
	private String server;

	private int port;
	private SystemDB systemDB;
	private IntuitivID intuitivID;
	private transient Logger archive_logger = Logger.getLogger("blueline.archiv.connection.archive");
	private transient Logger search_logger = Logger.getLogger("blueline.archiv.connection.search");
	private transient Logger keychange_logger = Logger.getLogger("blueline.archiv.connection.keychange");
	private IDescriptorValueTransformator currentDescTransformer;
	private Hashtable descTransformers ;
    protected String  serverKey;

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
			// The server must accept the first block before any further block is sent. A refusal
			// throws here, and nothing more is written.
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
		
			// Key blocks are sent only after the overlay data was accepted. Each key block gets
			// its own connection and its own server answer.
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

	public void deleteOverlayLayer(Vector delOvls, UserDescription user) throws ServerException, FormatException {
		if (debugMethods && logger.isDebugEnabled()) {logger.debug("... execute deleteOverlayLayer(2)");}
		// A null or empty vector is a no-op. Overlays without a description are skipped.
		if ((delOvls != null) && (delOvls.size() > 0)) {
			for (int i = 0; i < delOvls.size(); i++) {
				OverlayLayer ovl = (OverlayLayer) delOvls.elementAt(i);
				DocumentDescription docDesc = ovl.getDocDesc();
				if (docDesc != null) {
					// mark as deleted and write the description back:
					OtherSystemDescriptions osd = (OtherSystemDescriptions) docDesc.getSystemPool(6);
					DescriptorID id = new DescriptorID("A$\"");
					ArchivDescriptor desc = osd.getDescriptor(id);
					// If setting the value fails, the error is only logged, and the description is
					// still written back below.
					try {
						desc.setValues(new String[] { "J" });
					} catch (BlueLineException e) {
						keychange_logger.error("", e);
					}
					setDocumentDescription(docDesc, user);
				}
			}
		}
	}



    public IDescriptorValueTransformator getDescriptorValueTransformator() {
        // The first result is cached for the life of this connection. Later configuration changes
        // are not picked up.
        if(currentDescTransformer!=null){
            return currentDescTransformer;
        }
        if (debugMethods && logger.isDebugEnabled()) {logger.debug("... execute getDescriptorValueTransformator()");}
        initDescTransformerHash();
        IServerInfo serverInfo = null;
		// A failure to read the server info is treated like absent server info, so the choice
		// falls back to the configuration flag.
		try {
			serverInfo = getCachedServerInfo();
		} catch (ServerException e) {
		}
        String configuredCharSet = BLConfig.getArchiv(this.serverKey).getUseCharset();
        String charSet; 
        // Precedence is: a known configured charset, then the configuration flag when no server
        // info is available, then the charset the server reports.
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
        // The lookup keys are the names returned by each transformator's getCharSet. A name with
        // no entry, such as an unknown server charset, falls back to OEM850.
        this.currentDescTransformer = (IDescriptorValueTransformator)this.descTransformers.get(charSet);
        if(this.currentDescTransformer == null){
            this.currentDescTransformer = new DescriptorValueTransformator_OEM850(serverKey);
        }
        return this.currentDescTransformer;
    }
    
    public void initDescTransformerHash(){
        if (debugMethods && logger.isDebugEnabled()) {logger.debug("... execute initDescTransformerHash()");}
        // The map is built only once. Later calls keep the existing instances.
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
	public HitListInfo getHitListInfo(Query search, DocumentID docID, UserDescription user, boolean fromRMDB) throws ServerException {
		
		if (debugMethods && logger.isDebugEnabled()) {logger.debug("... execute getHitListInfo(...)");}
		
		HitListInfo hli = null;
		Socket socket = null;
		BufferedOutputStream out = null;
		BufferedInputStream in = null;
		// Locking the query keeps concurrent calls with the same Query from interleaving the
		// client and order IDs and the block generation.
		synchronized (search) {
			try {
				semaphore.enter();
				
				if (search.isValid() == false) {
					throw new QueryException("Query is not valid");
				}
				// A re-query keeps the client and order ID of its first run. Otherwise a fresh
				// order ID is drawn from the user.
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
				// Each block gets its own start block. The stream is flushed only once, after the
				// last block.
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
			// A preset session ID is used directly as the client ID, with no server round trip.
			// This parse is outside the try, so a non-numeric session ID escapes as
			// NumberFormatException rather than UnsupportedServerOperation.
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

	public void serverLogout(Session session) throws UnsupportedServerOperation {
		if (debugMethods && logger.isDebugEnabled()) {logger.debug("... execute serverLogout(...)");}
		
		// sessions with a given session ID are only reset locally
		if (session.getSessionID() != null) {
			// Sessions with a preset ID were never logged in through this class. Only the local
			// client ID is reset, to -1.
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
			// The client ID is cleared only after the server logout succeeded. On failure it keeps
			// its value.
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

    private void addInternalDescriptor(Vector ids, ISession session, String descId, String n, int normalType, int searchType, int length, boolean needsLookup) {
		InternalDescriptor id = new InternalDescriptor(session.getSystem(), n, descId, normalType, searchType, length, needsLookup);
		ids.addElement(id);
    }
    
    /**
     * The map is checked again under the lock, so each system's descriptors are built at most
     * once.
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
			
			
			
			// One array and one name-keyed map are built from the same descriptors. A duplicate
			// name would keep both entries in the array but only the last in the map.
			IDescriptor[] internalDescriptorArray = (IDescriptor[])ids.toArray(new InternalDescriptor[ids.size()]);
			HashMap internalDescriptors = new HashMap();
			for (int i=0; i<internalDescriptorArray.length; i++) {
				internalDescriptors.put(internalDescriptorArray[i].getName(), internalDescriptorArray[i]);
			}
			// The array is stored before the map. Callers test only the map, and
			// getInternalDescriptors reads the array once the map exists.
			internalDescriptorArrayForSystem.put(systemId, internalDescriptorArray);
			
			internalDescriptorsForSystem.put(systemId, internalDescriptors);
			m = internalDescriptors;
        }
        return m;
    	
    }

    /**
     * This is the fast path without the lock. The synchronized build runs only when the system has
     * no map yet.
     */
    private HashMap initInternalDescriptors(ISession session) {
        HashMap m = (HashMap)internalDescriptorsForSystem.get(session.getSystem().getId());
        if (m==null) {
            m = initInternalDescriptorsSync(session);
        }
        return m;        
    }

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
         // This is called only for its side effect of making sure the array for this system
         // exists.
         initInternalDescriptors(session);
         return (IDescriptor[])internalDescriptorArrayForSystem.get(session.getSystem().getId());
     }
 
     public IDescriptorValueConverter getDescriptorValueConverter() throws BlueLineException {
         return dvc;
     }

	public IBreadcrumbDefinition[] getBreadcrumbDefinitions(ISession session) throws BlueLineException {
		// The result is an empty array, never null, so callers can iterate without a check.
		return new IBreadcrumbDefinition[0];
	}
	public IBreadcrumbDefinition getBreadcrumbDefinition(ISession session, String systemID) throws BlueLineException {
		// There are no breadcrumb definitions, so every lookup yields null.
		return null;
	}
	public IBreadcrumbDefinition getBreadcrumbDefinitionByName(ISession session, String name) throws BlueLineException {
		return null;
	}

	public void updateMutability(ISession session, IDocument document, int newMutability) throws BlueLineException {
		// Only the value 5 is accepted. Even then nothing is changed on the server.
		if (newMutability != 5) throw new BlueLineException("Setting mutability to " + newMutability + " is not allowed.");
	}

	public IDocument[] getReferencedDocuments(ISession session, IDocument document) throws BlueLineException {
		// The result is always empty, never null.
		return new IDocument[] {};
	}

	public IDocument[] getReferencingDocuments(ISession session, IDocument document) throws BlueLineException {
		// The result is always empty, never null.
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

}
