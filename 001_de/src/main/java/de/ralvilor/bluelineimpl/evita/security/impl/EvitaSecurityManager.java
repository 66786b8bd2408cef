package de.ralvilor.bluelineimpl.evita.security.impl;

import com.sytavia.blueline.BlueLineException;
import com.sytavia.blueline.IDatabase;
import com.sytavia.blueline.IDescriptor;
import com.sytavia.blueline.IDocument;
import com.sytavia.blueline.IDocumentID;
import com.sytavia.blueline.ISession;
import com.sytavia.blueline.security.BLSecurityException;
import com.sytavia.blueline.security.IAccessIdentifier;
import com.sytavia.blueline.security.IAccessIdentifierSource;
import com.sytavia.blueline.security.ISecurityManager;
import com.sytavia.blueline.security.ISecurityObject;

import de.ralvilor.bluelineimpl.QueryParameter;
import de.ralvilor.bluelineimpl.Session;
import de.ralvilor.shared.seratio.ISeratioConnection;
import de.ralvilor.shared.seratio.SeratioException;

import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class EvitaSecurityManager implements ISecurityManager {
    private boolean avoidCheck = false;
    private transient Logger logger = Logger.getLogger("blueline.security.evita");
    private ISeratioConnection conn;
    private RightContainer rightContainer = null;
    private AccessIdentifierContainer accessIdentifierContainer = null;
    private KnownRightsContainer knownRightsContainer = null;
    private SecurityObjectClassContainer securityObjectClassContainer = null;
    private SecurityObjectContainer securityObjectContainer = null;
    Pattern selectDescriptorPattern = Pattern.compile("0200:([0-9][0-9][0-9][0-9])");
    /**
     * Creates a new security manager for Evita. All containers are created but not loaded.
     * 
     * @param conn Seratio connection
     */
    public EvitaSecurityManager(ISeratioConnection conn) {
        this.conn = conn;
        avoidCheck = false;
        rightContainer = new RightContainer(conn, null);
        accessIdentifierContainer = new AccessIdentifierContainer(conn, null);
        knownRightsContainer = new KnownRightsContainer(conn, null);
        securityObjectClassContainer = new SecurityObjectClassContainer(conn, null);
        securityObjectContainer = new SecurityObjectContainer(conn, null);
    }
    /**
     * Loads all containers.<br>
     * If table not defined exception occures, avoidCheck is set to true.
     * 
     * @throws BlueLineException
     */
    public void init() throws BlueLineException {
        avoidCheck = false;
        try {
            rightContainer.load();
            accessIdentifierContainer.load();
            knownRightsContainer.load();
            securityObjectClassContainer.load();
            securityObjectContainer.load();
        } catch (SeratioException e) {
            //if table is not defined we avoid any security
            String msg = e.getMessage();
            if (msg != null && msg.indexOf("Database error: Table not defined.") > -1) {
                avoidCheck = true;
                logger.error("Table not available (can be ignored)", e);
            } else {
                avoidCheck = false;
                throw e;
            }
        }
    }
        
    /**
     * @see com.sytavia.blueline.security.ISecurityManager#getAccessIdentifier(com.sytavia.blueline.ISession, java.lang.String, java.lang.String)
     */
    public IAccessIdentifier getAccessIdentifier(ISession session, String type, String guid) {
        if (session != null) {
            if (session.getSystem() != null) {
                return getIAccessIdentifier (session.getSystem().getId(), type, guid);
            }
        }
        return null;
    }
    /**
     * Provides the AccessIdentifier matching system ID, type and GUID.
     *
     * @param systemID System ID the AccessIdentifier belongs to
     * @param type AccessIdentifier type
     * @param guid AccessIdentifier GUID
     * @return matching AccessIdentifier - if found otherwise NULL
     */
    public IAccessIdentifier getIAccessIdentifier(String systemID, String type, String guid) {
        return accessIdentifierContainer.getAccessIdentifier(systemID, type, guid);
    }
    /**
     * Provides of the current session user has the right for the securityObjectName.
     * If the securityObjectClassName  and securityObjectName are not existent, the right is denied.
     *
     * @param session   Current session.
     * @param securityObjectClassName   Name of security object class.
     * @param securityObjectName        Name of security object.
     * @param right                     Right to check for.
     * @return  <b>true</b> if user is allowed to execute this action => otherwise <b>false</b>.
     * @see com.sytavia.blueline.security.ISecurityManager#hasRight(com.sytavia.blueline.ISession, java.lang.String, java.lang.String, long)
     */
    public boolean hasRight(ISession session, String securityObjectClassName,
        String securityObjectName, long right) {
        if (avoidCheck) {
            return true;
        }
        if (session.getUser() == null) {
            logger.warn("No ais for hasRights");
            return false;
        }
        IAccessIdentifier[] allAi = collectAllAccessIdentifier(session.getUser());
        SecurityObjectClass soc =
            securityObjectClassContainer.getSecurityObjectClassByName(securityObjectClassName);
        if (soc == null) {
            logger.debug(
                new StringBuffer().append("No SecObjClass for className:>").append(
                    securityObjectClassName).append("<").toString());
            return false;
        }
        SecurityObject secObj =
            securityObjectContainer.getSecurityObjectByName(
                soc.getObjectClassID(),
                session.getSystem().getId(),
                securityObjectName);
        if (secObj == null) {
            logger.debug(new StringBuffer().append("No secObjEntry for ").append(securityObjectName).toString());
            return false;
        } else {
            return hasRight(allAi, secObj, right);
        }
    }
    
    /**
     * Provides of the current session user has the right for the securityObjectClass/Object in the session.
     * 
     * @param session Used Seratio session.
     * @param securityObject    Security object.
     * @param right             Right to check 
     * @return  <b>true</b> if user is allowed to execute this action => otherwise <b>false</b>.
     * 
     * @see com.sytavia.blueline.security.ISecurityManager#hasRight(com.sytavia.blueline.ISession, com.sytavia.blueline.security.ISecurityObject, long)
     */
    public boolean hasRight(ISession session, ISecurityObject securityObject, long right) {
        if (session == null) {
            logger.warn("No session for hasRights");
            return false;
        }
        return hasRight(session.getUser(), securityObject, right);
    }    
   
    /**
     * Provides of the current session user has the right for the securityObjectsClass in the session.
     * <b>If we are in the status avoidCheck then rights are granted.</b>
     *
     * @param ais   Security object source
     * @param securityObject   Security object.
     * @param right    Right to check
     * @return  <b>true</b> if user is allowed to execute this action => otherwise <b>false</b>.
     */
    private boolean hasRight(IAccessIdentifierSource ais, ISecurityObject securityObject, long right) {
        if (avoidCheck) {
            return true;
        }
        if (securityObject == null) {
            logger.warn("No secObj for hasRights");
            return false;
        }
        if (ais == null) {
            logger.warn("No ais for hasRights");
            return false;
        }
        if ("#BL_INTERNALDESCRIPTOR".equals(securityObject.getSecurityObjectClassName())) {
            return false;
        }
        IAccessIdentifier[] allAi = collectAllAccessIdentifier(ais);
        SecurityObjectClass soc =
            securityObjectClassContainer.getSecurityObjectClassByName(
                securityObject.getSecurityObjectClassName());
        if (soc == null) {
            logger.debug(
                new StringBuffer().append("No SecObjClass for className:>").append(
                    securityObject.getSecurityObjectClassName()).append(
                    "<").toString());
            return false;
        }
        SecurityObject secObj =
            securityObjectContainer.getSecurityObject(
                soc.getObjectClassID(),
                ais.getSystemID(),
                securityObject.getSecurityObjectID());
        if (secObj == null) {
            logger.debug(new StringBuffer().append("No secObjEntry for ").append(securityObject.getSecurityObjectID()).toString());
            return false;
        } else { 
            return hasRight(allAi, secObj, right);
        }
    }
    /**
     * Provides of the current session user has the right for the securityObjectClass/Object in the session.
     * A matching denied right wins over any allowed right.
     *
     * @param allAis        Array of access identifieres which shall be tested. Array must contain the identifier of all parent access identifieres!
     * @param secObj        Security object.
     * @param right         Right to check for.
     * @return <b>true</b> if user is allowed to execute this action => otherwise <b>false</b>.
     */
    protected boolean hasRight(IAccessIdentifier[] allAis, SecurityObject secObj, long right) {
        boolean result = false;
        for (int i = 0; i < allAis.length; i++) {
            IAccessIdentifier ai = allAis[i];
            Right[] rs = rightContainer.getRightsByAccessIdentAndSecurityObject(ai, secObj);
            if (rs != null) {
                for (int j = 0; j < rs.length; j++) {
                    Right r = rs[j];
                    if ((r.getEntryMask() & right) > 0) {
                        if (r.isAllowed()) {
                            result = true;
                        } else {
                            return false;
                        }
                    }
                }
            }
        }
        return result;
    }
    
    /**
     * Collects all access identifier of a source which is combined with the parent
     * access identifier source.
     * 
     * @param rootAis       Full qualified access identifier source of the source to be checked.
     * @return              Array of all access identifier which has to be checked.
     */
    private IAccessIdentifier[] collectAllAccessIdentifier(IAccessIdentifierSource rootAis) {
        Vector v = new Vector();
        v = collectAllAccessIdentifier(rootAis, v);
        IAccessIdentifier[] result = new IAccessIdentifier[v.size()];
        v.copyInto(result);
        return result;
    }
    /**
     * Collects all access identifier of a source which is combined with the parent
     * access identifier source.<br>
     * Method for internal use only!
     * 
     * @param rootAis       Full qualified access identifier source of the source to be checked.
     * @param cont          Vector tu put the access identifier into.
     * @return              Vector of all access identifier which has to be checked.
     */
    private Vector collectAllAccessIdentifier(IAccessIdentifierSource rootAis, Vector cont) {
        Vector result = cont;
        if (rootAis.getAccessIdentifier() != null) {
            cont.addElement(rootAis.getAccessIdentifier());
        }
        IAccessIdentifierSource[] aiss = rootAis.getAccessIdentifierParents();
        if (aiss != null) {
            for (int i = 0; i < aiss.length; i++) {
                result = collectAllAccessIdentifier(aiss[i], result);
            }
        }
        return result;
    }

    /**
     * Checks right to execute the query on all resolver names.<br>
     * Also checks the existance of all resolver names.
     * In addition all descriptors used in seelecting will be checked if used
     * for ordering.
     *
     * @param session   Current session.
     * @param queryParameter    Parameters of the query to be tested.
     * @throws BlueLineException
     */
    public void checkQuery(Session session, QueryParameter queryParameter) throws BlueLineException {
        String[] dataBaseNames = queryParameter.getDataBaseNames();
        for (int i = 0; i < dataBaseNames.length; i++) {
            String dataBaseName = dataBaseNames[i];
            IDatabase database = session.getDatabaseByName(session.getSystem(), dataBaseName);
            if (database == null) {
                throw new BLSecurityException(
                    session.getUser(), database, 4L,
                    new StringBuffer().append("Database >").append(dataBaseName).append("< does not exist.").toString());
            }
            if (!hasRight(session, database, 4L)) {
                throw new BLSecurityException(
                    session.getUser(), database, 4L,
                    new StringBuffer().append("User hasn't rights to query database >").append(dataBaseName).append("<").toString());
            }
            if (!hasRight(session, database, 1L)) {
                throw new BLSecurityException(
                    session.getUser(), database, 1L,
                    new StringBuffer().append("User hasn't rights to read database >").append(dataBaseName).append("<").toString());
            }
        }
        //also used descriptors in select strings must be checked (even if used for ordering)
        Matcher m = selectDescriptorPattern.matcher(queryParameter.getSelect());
        if (m.groupCount() == 1) {
            while (m.find()) {
                if (m.groupCount() > 0) {
                    String descID = m.group(1);
                    if (descID != null) {
                        IDescriptor desc = session.getDocumentServer().getDescriptor(descID, session);
                        if (desc != null) {
                            if (!hasRight(session, desc, 4L)) {
                                throw new BLSecurityException(
                                    session.getUser(), desc, 4L,
                                    new StringBuffer().append("User hasn't rights to query with descriptor >").append(descID).append("<").toString());
                            }
                        }
                    }
                }
            }
        }
        if (queryParameter.getQueryDlg() != null) {
            if (queryParameter.getRetentionState() == 1) {
                if (!hasRight(session, queryParameter.getQueryDlg(), 4L)) {
                    throw new BLSecurityException(
                        session.getUser(), queryParameter.getQueryDlg(), 4L,
                        new StringBuffer().append("User hasn't rights to querydialog >").append(queryParameter.getQueryDlg().getLabel()).append("<").toString());
                }
            }
            if (queryParameter.getRetentionState() == 2) {
                if (!hasRight(session, queryParameter.getQueryDlg(), 8L)) {
                    throw new BLSecurityException(
                        session.getUser(), queryParameter.getQueryDlg(), 8L,
                        new StringBuffer().append("User hasn't rights to query retention dialog >").append(queryParameter.getQueryDlg().getLabel()).append("<").toString());
                }
            }
        }
        
    }

    /**
     * Checks right to check out process by document Check Out Queries.<br>
     * If no database is specified, no right check takes place.
     *
     * @param session   Current session.
     * @param database  Database object.
     * @throws BlueLineException
     */
    public void checkCheckOutQuery(ISession session, IDatabase database) throws BlueLineException {
        if (database != null) {
            if (!hasRight(session, database, 1L)) {
                throw new BLSecurityException(
                    session.getUser(), database, 1L,
                    new StringBuffer().append("User hasn't rights to read database >").append(database.getDatabaseName()).append("<").toString());
            }
            if (!hasRight(session, database, 8L)) {
                throw new BLSecurityException(
                    session.getUser(), database, 8L,
                    new StringBuffer().append("User hasn't rights to execute check out queries on database >").append(database.getDatabaseName()).append("<").toString());
            }
        }
    }

    /**
     * Checks right to read a database.<br>
     * Also checks the existance of resolver names.
     *
     * @param session   Current session.
     * @param documentID    Unique ID of the requested document.
     * @throws BlueLineException
     */
    public void checkQuery(ISession session, IDocumentID documentID) throws BlueLineException {
        String dbName = documentID.getDatabaseName();
        IDatabase database = session.getDatabaseByName(session.getSystem(), dbName);
        if (database != null) {
            if (!hasRight(session, database, 1L)) {
                throw new BLSecurityException(
                    session.getUser(), database, 1L,
                    new StringBuffer().append("User hasn't rights to read database >").append(dbName).append("<").toString());
            }
        } else {
            throw new BLSecurityException(
                session.getUser(), database, 1L,
                new StringBuffer().append("Database >").append(dbName).append("< does not exist.").toString());
        }
    }
    
    /**
     * Checks right to read a database.<br>
     * Also checks the existance of resolver names.
     *
     * @param session   Current session.
     * @param documentID    Unique ID of the requested document.
     * @throws BlueLineException
     */
    public void checkQueryVersions(ISession session, IDocumentID documentID) throws BlueLineException {
        String dbName = documentID.getDatabaseName();
        IDatabase database = session.getDatabaseByName(session.getSystem(), dbName);
        if (database != null) {
            if (!hasRight(session, database, 1L)) {
                throw new BLSecurityException(
                    session.getUser(), database, 1L,
                    new StringBuffer().append("User hasn't rights to read database >").append(dbName).append("<").toString());
            }
        } else {
            throw new BLSecurityException(
                session.getUser(), database, 1L,
                new StringBuffer().append("Database >").append(dbName).append("< does not exist.").toString());
        }
    }
    
    /**
     * Checks right to update a document by checking the write right to
     * the database.<br>
     * This method is used if only the document keys are changed.
     *
     * @param session   Current session.
     * @param doc       The document to be updated.
     * @throws BlueLineException
     */
    public void checkUpdateDocumentKeys(ISession session, IDocument doc) throws BlueLineException {
        String dbName = doc.getDocumentID().getDatabaseName();
        IDatabase database = session.getDatabaseByName(session.getSystem(), dbName);
        if (database != null) {
            if (!hasRight(session, database, 2L)) {
                throw new BLSecurityException(
                    session.getUser(), database, 2L,
                    new StringBuffer().append("User hasn't rights to write to database >").append(dbName).append("<").toString());
            }
        } else {
            throw new BLSecurityException(
                session.getUser(), database, 2L,
                new StringBuffer().append("Database >").append(dbName).append("< does not exist.").toString());
        }
    }

    /**
     * Checks right to update a document by checking the write right to
     * the database.
     * 
     * @param session   Current session.
     * @param doc       The document to be updated.
     * @throws BlueLineException
     * 
     * @see #checkUpdateDocumentKeys(ISession, IDocument)
     */
    public void checkUpdateDocumentContent(ISession session, IDocument doc) throws BlueLineException {
        String dbName = doc.getDocumentID().getDatabaseName();
        IDatabase database = session.getDatabaseByName(session.getSystem(), dbName);
        if (database != null) {
            if (!hasRight(session, database, 2L)) {
                throw new BLSecurityException(
                    session.getUser(), database, 2L,
                    new StringBuffer().append("User hasn't rights to write to database >").append(dbName).append("<").toString());
            }
        } else {
            throw new BLSecurityException(
                session.getUser(), database, 2L,
                new StringBuffer().append("Database >").append(dbName).append("< does not exist.").toString());
        }
    }
    
    /**
     * Checks right to archive a document.
     * 
     * @param session   Current session.
     * @param doc       The document to be checked.
     * @throws BlueLineException
     */
    public void checkArchiveDocument(ISession session, IDocument doc) throws BlueLineException {
        String dbName = doc.getDocumentID().getDatabaseName();
        IDatabase database = session.getDatabaseByName(session.getSystem(), dbName);
        if (database != null) {
            if (!hasRight(session, database, 2L)) {
                throw new BLSecurityException(
                    session.getUser(), database, 2L,
                    new StringBuffer().append("User hasn't rights to write to database >").append(dbName).append("<").toString());
            }
        } else {
            throw new BLSecurityException(
                session.getUser(), database, 2L,
                new StringBuffer().append("Database >").append(dbName).append("< does not exist.").toString());
        }
    }
    

    /**
     * Checks right to remove a document.
     * 
     * @param session   Current session.
     * @param doc       The document to be checked.
     * @throws BlueLineException
     */
    public void checkRemoveDocument(ISession session, IDocument doc) throws BlueLineException {
        String dbName = doc.getDocumentID().getDatabaseName();
        IDatabase database = session.getDatabaseByName(session.getSystem(), dbName);
        if (database != null) {
            if (!hasRight(session, database, 16L)) {
                throw new BLSecurityException(
                    session.getUser(), database, 16L,
                    new StringBuffer().append("User hasn't rights to remove documents from database >").append(dbName).append("<").toString());
            }
        } else {
            throw new BLSecurityException(
                session.getUser(), database, 16L,
                new StringBuffer().append("Database >").append(dbName).append("< does not exist.").toString());
        }
    }
    
    /**
     * Checks right to restore a document.
     * 
     * @param session   Current session.
     * @param doc       The document to be checked.
     * @throws BlueLineException
     */
    public void checkRestoreDocument(ISession session, IDocument doc) throws BlueLineException {
        String dbName = doc.getDocumentID().getDatabaseName();
        IDatabase database = session.getDatabaseByName(session.getSystem(), dbName);
        
        if (database != null) {
            if (!hasRight(session, database, 32L)) {
                throw new BLSecurityException(
                    session.getUser(), database, 32L,
                    new StringBuffer().append("User hasn't rights to restore documents in database >").append(dbName).append("<").toString());
            }
        } else {
            throw new BLSecurityException(
                session.getUser(), database, 32L,
                new StringBuffer().append("Database >").append(dbName).append("< does not exist.").toString());
        }
    }
    
    /**
     * Checks right to delete a document.
     * 
     * @param session   Current session.
     * @param doc       The document to be checked.
     * @throws BlueLineException
     */
    public void checkDeleteDocument(ISession session, IDocument doc) throws BlueLineException {
        String dbName = doc.getDocumentID().getDatabaseName();
        IDatabase database = session.getDatabaseByName(session.getSystem(), dbName);
        if (database != null) {
            if (!hasRight(session, database, 64L)) {
                throw new BLSecurityException(
                    session.getUser(), database, 64L,
                    new StringBuffer().append("User hasn't rights to delete documents from database >").append(dbName).append("<").toString());
            }
        } else {
            throw new BLSecurityException(
                session.getUser(), database, 64L,
                new StringBuffer().append("Database >").append(dbName).append("< does not exist.").toString());
        }
    }

}
