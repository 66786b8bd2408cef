package de.ralvilor.bluelineimpl;

import com.sytavia.blueline.AuthenticationException;
import com.sytavia.blueline.BlueLineException;
import com.sytavia.blueline.IDescriptor;
import com.sytavia.blueline.IDocument;
import com.sytavia.blueline.IDocumentID;
import com.sytavia.blueline.IHitListInfo;
import com.sytavia.blueline.IQueryParameter;
import com.sytavia.blueline.ISerClassFactory;
import com.sytavia.blueline.IServerInfo;
import com.sytavia.blueline.ISession;
import com.sytavia.blueline.MetaDataException;
import com.sytavia.blueline.lock.ILockInfo;
import com.sytavia.blueline.metaDataComponents.IArchiveClass;
import com.sytavia.blueline.metaDataComponents.IArchiveFolderClass;
import com.sytavia.blueline.metaDataComponents.IDocumentTemplate;
import com.sytavia.blueline.metaDataComponents.IFilingEnvironment;
import com.sytavia.blueline.metaDataComponents.IQueryClass;
import com.sytavia.blueline.metaDataComponents.IWFProcess;
import com.sytavia.blueline.metaDataComponents.IWFQueryClass;
import com.sytavia.blueline.metaDataComponents.IWFWorkBasketDefinition;
import com.sytavia.blueline.security.ISecurityManager;
import com.sytavia.blueline.signature.ISignature;
import com.sytavia.blueline.signature.ISignatureManager;
import com.sytavia.intuitivMetaData.interfaces.IIntuitivMetaData;
import de.ralvilor.bluelineimpl.config.BLConfig;
import de.ralvilor.bluelineimpl.interfaces.IDescriptorValueTransformator;
import de.ralvilor.bluelineimpl.interfaces.IInternalDocumentServer;
import de.ralvilor.bluelineimpl.interfaces.deprecated.IMetaData;
import de.ralvilor.bluelineimpl.interfaces.deprecated.IMetaDataDescriptor;
import de.ralvilor.bluelineimpl.interfaces.deprecated.IMetaDataSource;
import de.ralvilor.bluelineimpl.metadata.MetaDataManager;
import de.ralvalix.ita.ServerLocation;
import de.ralvalix.ita.order.Lock;
import de.ralvalix.ita.util.ProtocolStringEncoder;
import java.io.InputStream;
import java.util.Date;
import java.util.Vector;

/**
 * Server facade. Descriptor lookups go to seratio, class and workflow metadata to intuMetaData,
 * hit lists and server info to archiv, and check-in and revoke-checkout go through Lock.
 */
public class DocumentServer implements IInternalDocumentServer
{
	private Archiv archiv = null;
	private Seratio seratio = null;
	private ServerConnection serverConnection = null;
	private MetaDataManager metaDataManager;
	
	private transient org.apache.log4j.Logger logger = org.apache.log4j.Logger.getLogger("blueline");
	private IIntuitivMetaData intuMetaData;
	
	/**
	 * This key selects this server's entry in BLConfig, for example its signature configuration.
	 */
	protected String serverKey;
	private ISerClassFactory blFactory = RALVILORClassFactory.getInstance();
	
	/**
	 * Per-method trace logging is off unless this flag is set. Checking isDebugEnabled as well
	 * avoids building the message string when debug output is off.
	 */
	private boolean debugMethods = false;

	public IDescriptor[] getDescriptorByName(String name, ISession session) throws BlueLineException
	{
		if(debugMethods && logger.isDebugEnabled())
			logger.debug("... execute getDescriptorByName("+name+", session)");
		IDescriptor[] descs = seratio.getDescriptorByName(name);
		// Without a session the unfiltered list is returned and no validity check is made.
		if (session == null)
			return descs;

		//Session bearbeiten
		if (!session.isValid())
			throw new AuthenticationException("Session is not valid");

		Vector vres = new Vector();
		for (int i = 0; i < descs.length; i++)
		{
			// Descriptors without a system are dropped, as are those of other systems. The
			// original order is kept.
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
		IDescriptor[] descs = seratio.getDescriptors(session.getSystem().getId());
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
			else if (descs[i].getSystem() == null)
				logger.debug("Descriptor " + descs[i].getId() + " without system found");
		}
		IDescriptor[] result = new IDescriptor[vres.size()];
		vres.copyInto(result);

		return result;
	}

	public IDescriptor getDescriptor(String id) throws BlueLineException
	{
		throw new BlueLineException("Method getDescriptor(id) no longer allowed. Use getDescriptor(id, session) instead");
	}

	public IDescriptor getDescriptor(String id, ISession session) throws BlueLineException
	{
		if(debugMethods && logger.isDebugEnabled())
			logger.debug("... execute getDescriptors("+id+", "+"session)");
		// A null id returns null before any lookup is made.
		if (id == null)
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
			// A descriptor of another system yields null, not an exception.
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
		// All metadata calls fail with MetaDataException while no MetaDataManager is set.
		if (metaDataManager == null)
			throw new MetaDataException("MetaData not activated");
		metaDataManager.registerSource(source);
	}

	public IMetaData[] getMetaData(IMetaDataDescriptor desc) throws MetaDataException
	{
		if(debugMethods && logger.isDebugEnabled())
			logger.debug("... execute getMetaData()");
		if (metaDataManager == null)
			throw new MetaDataException("MetaData not activated");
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
		// A BlueLineException from getSecurity is swallowed, so callers get null instead of an
		// exception.
		Security sec = null;
		try
		{
			sec = getSecurity();
		}
		catch (BlueLineException e)
		{
		}
		return (sec == null ? null : sec.getSecurityManager());
	}

	//	State support
	public IServerInfo getServerInfo() throws BlueLineException
	{
		if(debugMethods && logger.isDebugEnabled())
			logger.debug("... execute getServerInfo()");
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

	public IArchiveClass getArchiveClassByName(ISession session, String name)
			throws MetaDataException {
		IArchiveClass rc = null;
		IArchiveClass[] acs = getArchiveClasses(session);
		// The loop stops at the first match, so with duplicate names the earliest class wins. If
		// nothing matches, or the name is null, the result is null.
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

	public IArchiveFolderClass getArchiveFolderClassByName(
			ISession session, String name) throws MetaDataException {
		IArchiveFolderClass rc = null;
		IArchiveFolderClass[] acs = getArchiveFolderClasses(session);
		// First match wins, as in getArchiveClassByName, and null means not found.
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

	public IQueryClass getQueryClassByName(ISession session, String name)
			throws MetaDataException {
		IQueryClass rc = null;
		IQueryClass[] qcs = getQueryClasses(session);
		// First match wins, as in getArchiveClassByName, and null means not found.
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

	public IHitListInfo getHitListInfo(
		IQueryParameter qp,
		IDocumentID docID,
		ISession sess)
		throws BlueLineException {		
		if(debugMethods && logger.isDebugEnabled())
			logger.debug("... execute getHitListInfo(IQueryParameter, IDocumentID, ISession)");
		// An invalid session is rejected before the archive is asked for the hit list.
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

	public IHitListInfo getHitListInfo(
		IQueryParameter qp,
		IDocument doc,
		ISession sess)
		throws BlueLineException
	{
		if(debugMethods && logger.isDebugEnabled())
			logger.debug("... execute getHitListInfo(IQueryParameter, IDocument, ISession)");
		// An invalid session is rejected before the archive is asked for the hit list.
		if(!sess.isValid())
			throw new AuthenticationException("Session is not valid");
		return archiv.getHitListInfo(qp, doc, sess);
	}

	public ISignatureManager getSignatureManager()
	{
		if(debugMethods && logger.isDebugEnabled())
			logger.debug("... execute getSignatureManager()");
		// The server key selects the signature configuration. A null manager from it triggers the
		// reflective fallback below.
		ISignatureManager sm = BLConfig.getSignature(serverKey).getSignatureManager();
		// fall back to the default implementation when none is configured
		if (sm == null)
		{
			String className = "de.ralvalix.signature.SignatureManager";
			try
			{
				// If the fallback class is missing or cannot be instantiated, the error is only
				// logged and null is returned.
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
	 * Any failure while reading the charset yields null, and that null is passed on to
	 * unlockDocument.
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
		return serverConnection.getDescriptorValueTransformator();
	}
	
	public void checkinDocument(ISession session, IDocument doc) throws BlueLineException {
		if(debugMethods && logger.isDebugEnabled())
			logger.debug("... execute checkinDocument(ISession, IDocument)");
		// Folders are rejected even when they are Document instances, so this check has to come
		// after the Document check and cannot be merged into it.
		if (!(doc instanceof Document))
			throw new BlueLineException("Document must be a blueline document!");
		if (doc instanceof Folder)
			throw new BlueLineException("Operation not allowed for folders.");
			
		Document ddoc = (Document) doc;
		// The cached checkout info is cleared before the server call. If decoding or unlocking
		// throws below, the cache stays cleared.
		ddoc.forgetCheckOutInfo();
		String vpk = ddoc.getVersionKey();
		Lock lock = new Lock();
		ServerLocation loc = createServerLocation();
		
		// Only the first decoded part of the document id is sent. A null decode result means the
		// id could not be parsed and stops the check-in.
		String id[] = ProtocolStringEncoder.decode(doc.getDocumentID().getID());
		if(id == null)
			throw new BlueLineException("Document has invalid document id: " + doc.getDocumentID());
		
		// Check-in passes the session's own user, role and unit ids. The revoke methods instead
		// pass the ids stored in the lock.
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
	
	private boolean isSameUser(ISession session, ILockInfo lockInfo) {
		if(debugMethods && logger.isDebugEnabled())
			logger.debug("... execute isSameUser(ISession, ILockInfo)");
		// Starting at true means a pair where both ids are null counts as a match. Only a mismatch
		// or exactly one null makes it false.
		boolean rc = true;
		// if the lockInfo is null there is no same user
		if(lockInfo == null)
			return false;
		// User, then unit, then role are compared in this order, and the first mismatch returns
		// false at once.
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
	
	public void revokeCheckoutDocument(ISession session, IDocument doc) throws BlueLineException {
		if(debugMethods && logger.isDebugEnabled())
			logger.debug("... execute revokeCheckoutDocument(ISession, IDocument)");
		if (!(doc instanceof Document))
			throw new BlueLineException("Document must be a blueline document!");
		if (doc instanceof Folder)
			throw new BlueLineException("Operation not allowed for folders.");
		// A null lockInfo makes isSameUser false, so the revoke-checkout right is still demanded
		// even when no lock exists.
		ILockInfo lockInfo = getDocumentCheckOutInfo(session, doc);
		Document ddoc = (Document) doc;
		// A different lock owner requires the revoke-checkout right. The owner only needs the
		// right to create a document version.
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
		// With no lock info nothing is unlocked, but the rights check above has already run and
		// may have thrown.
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
	
	public void revokeCheckoutDocument(ISession session, ILockInfo lockInfo) throws BlueLineException {
		if(debugMethods && logger.isDebugEnabled())
			logger.debug("... execute revokeCheckoutDocument(ISession, IDocument)");
		// The cast requires the current role to be this implementation of Role. Any other role
		// type throws ClassCastException.
		de.ralvilor.bluelineimpl.evita.orga.impl.Role role = (de.ralvilor.bluelineimpl.evita.orga.impl.Role) session.getCurrentRole();
		// Either the user's "MT" attribute or the role position being "A" is enough. Only when
		// both differ is the revoke refused.
		if (!"A".equals(session.getUser().getSupplementalAttribute("MT"))
				&& !"A".equals(role.getPosition())) {
			throw new BlueLineException("Revoke checkout not allowed");
		}
		Lock lock = new Lock();
		ServerLocation loc = createServerLocation();
		
		// A null lockInfo passes the permission check and then unlocks nothing. The version key
		// comes from the lock, so no document object is needed.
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
}
