package de.ralvilor.bluelineimpl;

import com.sytavia.blueline.AuthenticationException;
import com.sytavia.blueline.BlueLineException;
import com.sytavia.blueline.IDocument;
import com.sytavia.blueline.IDocumentHitList;
import com.sytavia.blueline.IDocumentID;
import com.sytavia.blueline.IQueryParameter;
import com.sytavia.blueline.IRole;
import com.sytavia.blueline.ISerClassFactory;
import com.sytavia.blueline.ISession;
import com.sytavia.blueline.ITicket;
import com.sytavia.blueline.NoRoleListException;
import com.sytavia.blueline.UnknownClassException;
import com.sytavia.blueline.lock.ILockInfo;
import com.sytavia.blueline.openapi.IDocIDQueryListener;
import com.sytavia.blueline.openapi.ILoginListener;
import com.sytavia.blueline.openapi.IQueryActionListener;
import com.sytavia.blueline.openapi.IQueryListener;
import com.sytavia.intuitivMetaData.implementation.MetaDataCache;
import de.ralvilor.bluelineimpl.authentication.IAuthenticator;
import de.ralvilor.bluelineimpl.authentication.IInternalTicket;
import de.ralvilor.bluelineimpl.config.BLConfig;
import de.ralvilor.bluelineimpl.evita.security.impl.EvitaSecurityManager;
import de.ralvilor.bluelineimpl.interfaces.IInternalDocumentServer;
import de.ralvilor.shared.archiv.ArchivDescriptor;
import de.ralvilor.shared.archiv.ArchivMaskDescription;
import de.ralvilor.shared.archiv.DocumentID;
import de.ralvilor.shared.archiv.IDescriptorPool;
import de.ralvilor.shared.archiv.OtherSystemDescriptions;
import de.ralvilor.shared.archiv.Query;
import de.ralvilor.shared.archiv.UserDescription;
import de.ralvilor.shared.archiv.VersionDescription;
import de.ralvilor.shared.seratio.Crypt;
import de.ralvalix.ita.ServerLocation;
import de.ralvalix.ita.order.Delete;
import de.ralvalix.ita.order.RetentionManagement;
import de.ralvalix.ita.util.FolderHandling;
import java.util.Date;
import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * Document server that checks sessions and tickets, runs the configured open-API listeners around
 * queries and ID lookups, and delegates archive access to archiv.
 */
public class DocumentServer implements IInternalDocumentServer
{
    /**
     * reference of the archiv implementation of evita archiv 
     */
    private Archiv archiv = null;
    
    private Seratio seratio = null;
    
    private transient Logger logger = Logger.getLogger("blueline");

    protected String serverKey;

    protected IAuthenticator authenticator;

    private ISerClassFactory blFactory = RALVILORClassFactory.getInstance();

    private boolean closed = false;

    private boolean debugMethods = false;
    
    protected boolean folderManagerIdentified = false;
    
    
    public ISession createSession(ITicket ticket) throws BlueLineException
    {
        if (debugMethods)
        {
            if (logger.isDebugEnabled()) logger.debug("... begin of createSession(ticket)");
        }
        ILoginListener[] lListener = BLConfig.getOpenApi(serverKey).getLoginListener();
        // Validity is checked before the type, so an invalid ticket of a foreign class fails with
        // AuthenticationException.
        if (!ticket.isValid()) throw new AuthenticationException("Ticket is not valid");
        if (!(ticket instanceof IInternalTicket)) throw new UnknownClassException(ticket);
        IInternalTicket internalTicket = (IInternalTicket) ticket;

        User user = internalTicket.getUser();
        Session session = new Session(this, internalTicket);
        // Login listeners run after the session is built. An exception from any of them
        // propagates, and the session is not returned.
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
        // Marks this instance closed and drops it from the metadata cache.
        MetaDataCache.getInstance().removeServer(this);
        if (debugMethods && logger.isDebugEnabled()) logger.debug("..... end of close()");
    }

    public void logout(ITicket ticket) throws BlueLineException
    {
        if (debugMethods)
        {
            if (logger.isDebugEnabled()) logger.debug("... begin of logout(ticket)");
        }
        if (!(ticket instanceof IInternalTicket)) throw new UnknownClassException(ticket);
        // Type is checked before validity here, while createSession checks validity first.
        if (!ticket.isValid()) throw new AuthenticationException("Ticket is not valid");
        IInternalTicket internalTicket = (IInternalTicket) ticket;
        // The ticket state changes only after the authenticator logout succeeds. If that throws,
        // the state is left as it was.
        authenticator.logout(internalTicket);
        internalTicket.setState(13);
        logger.debug("Logout successfully:UN=" + internalTicket.getUser().getLogin
                () + ":UID=" + internalTicket.getUser().getId() + ":CID=" + internalTicket
                .getClientID());
        if (debugMethods && logger.isDebugEnabled()) logger.debug("..... end of logout(ticket)");
    }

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
     * Returns null for an unknown system or user, a wrong password, an empty stored password or a
     * role the user does not hold. It throws NoRoleListException only when the user has no roles
     * at all. The first system whose name matches wins.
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
                    boolean emptypwd = (pwd == null || pwd.length() == 0);
                    // The given password is crypted with the login and compared case-insensitively
                    // against the stored value. An empty stored password never matches.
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
                                if (userRoleList[i].getName().equals(roleName))
                                {
                                    curRole = userRoleList[i];
                                    break;
                                }
                            }
                            if (curRole != null)
                            {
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


    public boolean isKeyChangeAllowed(ISession session) throws BlueLineException
    {
        if (debugMethods)
        {
            if (logger.isDebugEnabled()) logger.debug("... execute isKeyChangeAllowed(session)");
        }
        if (!(session instanceof Session)) throw new UnknownClassException(session);
        // Key changes are allowed exactly when the session may use this menu item.
        return session.canUseMenuItem("ID_ChangeDocumentKeys"); //$NON-NLS-1$
    }

    public IDocumentHitList query(IQueryParameter qParam, ISession session) throws BlueLineException
    {
        if (debugMethods)
        {
            if (logger.isDebugEnabled()) logger.debug("... execute query (qParam, session)");
        }
        if (!session.isValid()) throw new AuthenticationException("Session is not valid");
        IQueryListener listener[] = BLConfig.getOpenApi(serverKey).getQueryListener();
        IDocumentHitList result = null;
        boolean listenerAction = false;
        if (listener != null)
            for (int i = 0; i < listener.length; i++)
            {
                IQueryListener queryListener = listener[i];
                // Each listener may replace the parameter. The next listener and the query itself
                // see the replacement.
                qParam = queryListener.preAction(this, session, qParam);
            }

        QueryParameter qp = null;
        try
        {
            // start of parse
            // + query has to be allowed
            if (qParam instanceof QueryParameter)
            {
                qp = (QueryParameter) qParam;
                ((EvitaSecurityManager) getSecurityManager()).checkQuery((Session)session, qp);

                // The rerouted flag is set before doQuery. If the action listener calls query
                // again with the same parameter, it takes the plain archive path instead of
                // rerouting again.
                if (!qp.isRerouted() && BLConfig.getOpenApi(serverKey).getQueryActionListener() != null)
                {
                    IQueryActionListener ql = BLConfig.getOpenApi(serverKey).getQueryActionListener();
                    qp.setRerouted(true);
                    listenerAction = true;
                    result = ql.doQuery(this, session, qp);
                    if (listener != null)
                    {
                        logger.debug("Excecute QueryListener (normal state):" + listener.length);
                        for (int i = 0; i < listener.length; i++)
                        {
                            IQueryListener queryListener = listener[i];
                            IDocument[] docs = null;
                            if (result != null) docs = result.getDocuments();
                            docs = queryListener.postAction(this, session, qParam, docs, null);
                            ((DocumentHitList) result).setDocuments(docs);
                        }
                    }
                }
            }
            // + execute QueryParameter of blueline-api
            if (!listenerAction)
            {

                result = archiv.query(qParam, session);
                // Check-out info is fetched only when the global setting is on and the lowest bit
                // of the retention state is set.
                if (BLConfig.getGlobal(serverKey).isFetchCheckOutInfoAfterQuery() && (qParam.getRetentionState() & 1) > 0)
                {
                    // get jdbc checkedout documents for query
                    int maxLength = (int) result.getTotalHitCount();
                    if (qParam instanceof Query) maxLength = ((Query) qParam).getFoundHits();
                    // search in jdbc
                    HashMap map = getCheckedOutDocumentsForQuery(session, qParam, maxLength);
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
                        // With an empty map, every Document is given null check-out info instead
                        // of keeping whatever it held.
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
            // On failure, listeners still get postAction with the exception. docs stays null if
            // the archive produced no result, and the hit list is only updated when one exists.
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
            // BlueLineExceptions pass through unchanged, and anything else is wrapped, so callers
            // only see BlueLineException.
            if (e instanceof BlueLineException) throw (BlueLineException) e;
            else throw new BlueLineException(e);
        }
        // When the query is a re-query or was not a QueryParameter, this second round of
        // postAction calls is skipped.
        if (listener != null && qp != null && !qp.isReQuery())
        {
            logger.debug("Excecute QueryListener (normal state):" + listener.length);
            for (int i = 0; i < listener.length; i++)
            {
                IQueryListener queryListener = listener[i];
                IDocument[] docs = result.getDocuments();
                docs = queryListener.postAction(this, session, qParam, docs, null);
                ((DocumentHitList) result).setDocuments(docs);
            }
        }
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
        ((DocumentHitList) result).exchangeDocumentsByFolders(this, session);
        return result;
    }
    
    public IDocument getDocument4ID(String id, ISession session) throws BlueLineException
    {
        if (debugMethods)
        {
            if (logger.isDebugEnabled()) logger.debug("... execute getDocument4ID (id, session)");
        }
        if (!session.isValid()) throw new AuthenticationException("Session is not valid");
        return getDocument4ID(new DocumentID(id), session);    
    }

    private IDocument getDocument4ID(String id, ISession session, boolean fromRMDB) throws BlueLineException
    {
        if (debugMethods)
        {
            if (logger.isDebugEnabled()) logger.debug("... execute getDocument4ID (id, session, " + fromRMDB + ")");
        }
        if (!session.isValid()) throw new AuthenticationException("Session is not valid");
        return getDocument4ID(new DocumentID(id), session, fromRMDB, false);
    }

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
            IDocument doc = getDocument4ID(id, session);
            if (doc == null) throw new BlueLineException("Document for id " + id + "is not existing");
            if (!FolderHandling.isFolder(doc) && !FolderHandling.isFolderDefinition(doc) &&  !FolderHandling.isWebDAVContainer(doc))
                throw new BlueLineException("Order only allowed for records.");
            int versionNumber = doc.getVersionNumber();
            if (versionNumber == 0) throw new BlueLineException("Order not allowed for version 0.");
        }
        ServerLocation loc = createServerLocation();
        Delete del = new Delete(loc);
        // Session and ID are cast to the implementation classes, so other implementations fail
        // with a ClassCastException.
        del.executeDeleteOrder(((Session) session).getClientID(), ((DocumentID) id).getPrimaryKey(), id.getDocumentDate(), null, 
                               id.getDatabaseName());
    }

    public IDocument getDocument4LockInfoString(String lockInfoString, ISession session) throws BlueLineException
    {
        if (debugMethods)
        {
            if (logger.isDebugEnabled()) logger.debug("... execute getDocument4LockInfoString(lockInfoString, session)");
        }
        // The lock info string is parsed as a document ID, and its document serves as the
        // fallback.
        DocumentID docID = new DocumentID(lockInfoString);
        IDocument nullVersion = getDocument4ID(docID, session);
        if (nullVersion instanceof Folder)
            throw new BlueLineException("Operation not allowed for folders.");
        IDocumentHitList versionList = null;
        IDocument latest = null;
        try
        {
            // Any failure while searching the latest version is swallowed, and the document found
            // for the ID is returned instead.
            latest = searchLatestVersion(nullVersion, session);
            return latest;
        } catch (Exception e)
        {
        // no exception; just use NullVersion
        }
        return nullVersion;
    }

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
            document4ID = archiv.getDocument4ID(id, session, fromRMDB);
        } catch (BlueLineException e)
        {
            // After an archive failure, listeners get a chance to supply a document. Each one sees
            // the previous listener's result. If all of them leave it null, the original exception
            // is rethrown.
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
        // Folders are wrapped in a Folder unless a folder manager is identified or the caller
        // asked for the raw document with returnDoc.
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
        return getDocument4ID(id, session, false, false);
    }

    public IDocument getDocumentNullVersion(IDocument idoc, ISession session) throws BlueLineException
    {
        if (debugMethods)
        {
            if (logger.isDebugEnabled()) logger.debug("... execute getDocumentNullVersion(idoc, session)");
        }
        if (!session.isValid()) throw new AuthenticationException("Session is not valid");
        // A Folder is returned as its own null version.
        if (idoc instanceof Folder) return idoc;
        
        String nullVersionPK = null;
        String nullVersionDate = null;
        ArchivDescriptor[] ivd = null;
        try
        {
            // Any failure in reaching pool 2's descriptor list, including a non-Document argument,
            // is reported as a BlueLineException.
            ivd = ((Document) idoc).getDocumentDescription().getSystemPools()[2].getDescriptorList();
        } catch (Throwable t)
        {
            throw new BlueLineException("getDescriptorList() threw exception: " + t.toString());
        }
        for (int i = 0; i < ivd.length; i++)
        {
            if (ivd[i] != null)
            {
                // The first string value of the descriptor with this classic ID becomes the
                // primary key, and the "A$%" one becomes the date. A later match overwrites an
                // earlier one.
                if ("K$&".equals(ivd[i].getClassicID())) { //$NON-NLS-1$
                    nullVersionPK = ivd[i].getStringValues()[0];
                }
                else if ("A$%".equals(ivd[i].getClassicID())) { //$NON-NLS-1$
                    nullVersionDate = ivd[i].getStringValues()[0];
                }
            }
        }
        // Both values are required. A missing key or date stops the lookup before any archive
        // call.
        if (nullVersionPK == null) throw new BlueLineException("Document has no null version.");
        if (nullVersionDate == null) throw new BlueLineException("Null version date could not be retrieved.");
        // documentID for NullVersion
        DocumentID docId = new DocumentID();
        docId.setPrimaryKey(nullVersionPK);
        docId.setDocumentDate(nullVersionDate);
        // The null version is searched in the same database as the given document.
        docId.setDatabaseKey((((DocumentID) idoc.getDocumentID())).getDatabaseKey());
        // returnDoc is true, so the result is never wrapped as a Folder, and the Document cast
        // below holds for archive results.
        IDocument nullDoc = getDocument4ID(docId, session, false, true);

        if (nullDoc != null) ((Document) nullDoc).setSession((Session) session);
        return nullDoc;
    }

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
        IDocument doc = searchLatestVersion(idoc, isession);
        if (doc == null)
            throw new BlueLineException("Can't create new Version. Document isn't archived");
        // The version pool is taken from the latest version, not from idoc, so the new number
        // follows the newest archived version. For example, if the latest version is 3 and idoc is
        // version 1, the new document gets version 4.
        VersionDescription versDesc = (VersionDescription) ((Document) doc).
            getDocumentDescription().getSystemPool(2);
        ArchivMaskDescription maskDesc = (ArchivMaskDescription) ((Document) doc).getDocumentDescription().getSystemPool(4);
        String maskID = null;
        String maskVersion = null;
        if (maskDesc != null)
        {
            maskID = maskDesc.getTemplateID();
            maskVersion = maskDesc.getTemplateVersion();
        }

        Date prevDocDate = doc.getDocumentID().getDocumentDate();
        int docType = ((DocumentID)doc.getDocumentID()).getDocumentType();

        IDocument newDoc = ((RALVILORClassFactory) blFactory).getDocumentInstance(((DocumentID) doc
                .getDocumentID()).getDatabaseKey().getStringValues()[0], new Date(),
                maskID, maskVersion, isession, docType);

        // create docId with same docdate as the previous version
        ((DocumentID) newDoc.getDocumentID()).setDocumentDate(prevDocDate);

        Document newDocument = (Document) newDoc;

        // set values in new document
        // set Version Information
        versDesc.setPrevDocDate(prevDocDate);
        versDesc.setVersionNumber(versDesc.getVersionNumber() + 1);
        newDocument.getDocumentDescription().setSystemPool(versDesc,
                2);
        // set session (session must be valid)
        newDocument.setSession((Session)isession);

        // set Pool for Annotations for RM
        IDescriptorPool otherPool = ((Document) doc).getDocumentDescription().getSystemPool(6);
        // Annotation pools 6 and 5 are carried over from the latest version.
        newDocument.getDocumentDescription().setSystemPool(otherPool, 6);
        // set Pool for Annotations
        IDescriptorPool classicAnno = ((Document) doc).getDocumentDescription().getSystemPool(5);
        newDocument.getDocumentDescription().setSystemPool(classicAnno, 5);
        // Set DocumentType
        ((DocumentID) newDoc.getDocumentID()).setDocumentType(((DocumentID) doc.getDocumentID()).getDocumentType());
        // RetentionBaseDate
        Date baseDate = newDocument.getRetentionBaseDate();
        String retentionRule = newDocument.getRetentionRuleId();
        OtherSystemDescriptions osd = (OtherSystemDescriptions) otherPool;
        // The copied pool 6 must be an OtherSystemDescriptions. Dropping the base date here,
        // together with the verify flag, leaves the base date of the new version to be set again.
        osd.removeDescriptor(RetentionManagement.DESCID_RETENTION_BASE_DATE);
        newDocument.setPreviousRetentionBaseDate(baseDate);
        newDocument.setPreviousRetentionRuleId(retentionRule);
        newDocument.setVerifyRetentionBaseDate(true);
        // set Server
        newDocument.setServerInfo(this.archiv);
        return newDoc;
    }
}
