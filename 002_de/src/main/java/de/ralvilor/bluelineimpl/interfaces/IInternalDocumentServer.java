package de.ralvilor.bluelineimpl.interfaces;

import com.sytavia.blueline.IDataProvider;
import com.sytavia.blueline.IDatabase;
import com.sytavia.blueline.IDescriptor;
import com.sytavia.blueline.IDocument;
import com.sytavia.blueline.IDocumentFilter;
import com.sytavia.blueline.IDocumentHitList;
import com.sytavia.blueline.IDocumentID;
import com.sytavia.blueline.IDocumentServer;
import com.sytavia.blueline.IFulltextDataProvider;
import com.sytavia.blueline.ILink;
import com.sytavia.blueline.IOrgaElement;
import com.sytavia.blueline.IProperties;
import com.sytavia.blueline.IQueryParameter;
import com.sytavia.blueline.ISession;
import com.sytavia.blueline.ISystem;
import com.sytavia.blueline.IThumbnailItem;
import com.sytavia.blueline.IUser;
import com.sytavia.blueline.IValueDescriptor;
import com.sytavia.blueline.VersionIdentifier;
import com.sytavia.blueline.lock.ILockInfo;
import com.sytavia.blueline.metaDataComponents.IGlobalScript;
import com.sytavia.blueline.metaDataComponents.IStampDefinition;
import com.sytavia.blueline.resultset.IResultSet;
import com.sytavia.foldermanager.FMLinkType;
import com.sytavia.foldermanager.INodeGeneric;

import de.ralvilor.bluelineimpl.interfaces.deprecated.IMetaData;
import de.ralvilor.bluelineimpl.interfaces.deprecated.IMetaDataDescriptor;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

/**
 * Marks logic that is needed by other parts of the framework but should not be exposed to the outside.
 *
 */
public interface IInternalDocumentServer extends IDocumentServer {
	/**
	 * Describes, that the given version of the document is meant (usually used in getDocuments-methods)
	 */
	public static final int EXACT_VERSION = 0;
	
	/**
	 * Describes, that the newest released version of the document is meant (usually used in getDocuments-methods)
	 */
	public static final int CURRENT_VERSION = 1;
	
    /**
     * Describes, that the newest version of the document is meant (usually used in getDocuments-methods)
     */
    public static final int NEWEST_VERSION = 2;
    
    /**
     * Property key for the automatic role selection at login
     */
    public static final String PROPERTY_AUTOMATIC_ROLE_SELECTION_AT_LOGIN = "Global.AutomaticRoleSelectionAtLogin";
    
    /**
     * None of the methods in this interface declare checked exceptions. Failures reach callers
     * unchecked or through null and false returns, as the individual docs state.
     */
    public String getServerKey();
    
	/**
	 * @param system
	 * @param session
	 * @return all database names of the given system
	 */
	public String[] getDatabaseNames(ISystem system, ISession session);
	
	/**
	 * Looks up a single database of the system by name within the session.
	 */
	public IDatabase getDatabase(ISystem system, ISession session, String databaseName);
	
	/**
	 * All databases of the system as seen by this session. getDatabaseNames returns only their
	 * names.
	 */
	public IDatabase[] getDatabases(ISystem system, ISession session);
	
	public IDatabase getDatabaseByName(ISystem system, ISession session, String _databaseName);
	
	/**
	 * Get the server name of the SelectIT server
	 * 
	 * @return The server name of the SelectIT server
	 */
	public String getSeratioServerName();
	
	/**
	 * Get the server port of the SelectIT server
	 * 
	 * @return The port number of the SelectIT server
	 */
	public int getSeratioServerPort();
	
	/**
	 * Get the server name of the Archive Server
	 * 
	 * @return The server name of the Archive Server
	 */
	public String getArchiveServerName();
	
	/**
	 * Get the server port of the Archive Server
	 * 
	 * @return The port number of the Archive Server
	 */
	public int getArchiveServerPort();
	
	/**
	 * Get the name of the ASYS SystemDB
	 * 
	 * @return The name of the ASYS SystemDB
	 */
	public String getSystemDBName();
	
	/**
	 * Search for a document and return its latest version
	 * (later on it is possible to retrieve the document using the ID and the VersionIdentifier)
	 *
	 * @param queryString - Searchtring (may contain: AND/OR/NOT)
	 * @return the latest version of the found document
	 * @see com.sytavia.blueline.IDocumentServer#getDocument4ID(ISession, String, String, String, int)
	 * @see com.sytavia.blueline.IDocumentServer#getDocuments4IDs(List<String>, java.lang.String, boolean)
	 */
	public IDocument searchLatestVersion(ISession session, String queryString, Date createDateOfArchivedObjectsStart, Date createDateOfArchivedObjectsEnd, int dbSessPool);
	
	/**
	 * Get all IDs and versions of the documents
	 *
	 * @param queryString - Searchtring (may contain: AND/OR/NOT)
	 * @return a hit list containing all versions of the found documents
	 * @see com.sytavia.blueline.IDocumentServer#getDocument4ID(ISession, String, String, String, int)
	 * @see com.sytavia.blueline.IDocumentServer#getDocuments4IDs(List<String>, java.lang.String, boolean)
	 */

	public IDocumentHitList searchAllVersions(ISession session, String queryString, Date createDateOfArchivedObjectsStart, Date createDateOfArchivedObjectsEnd, int dbSessPool);

	/**
	 * Return all documents with the given object IDs.
	 *
	 * @param objectIDs - String List with the given objectIDs
	 * @param session - Session of the current user
	 * @return A list with documents
	 * @see com.sytavia.blueline.IDocumentServer#resolveObjectIds(ISession, List<String>, boolean, boolean)
	 */
	public IDocumentHitList getDocumentsByIds(List<String> objectIDs, ISession session);

	/**
	 * @deprecated
	 * 
	 * Retrieve a list of documents based upon the content IDs (or version ID with an adapter). In dependency to the set version mode
	 * you will get the newest version, the newest version, which is not in the newest status or the version will be returned which
	 * has the ID given.
	 * @see com.sytavia.blueline.IDocumentServer#getDocumentsByIDs2(java.lang.String[], boolean, java.lang.String, java.lang.String, com.sytavia.blueline.VersionMode)
	 */
	@Deprecated
	public IDocumentHitList getDocumentsByIds(List<String> ids, ISession session, int version);
	
	/**
	 * Deprecated overload that combines the version status with the adapter type and the version
	 * ID key.
	 */
	@Deprecated
    public IDocumentHitList getDocumentsByIds(List<String> ids, ISession session, VersionIdentifier currentVersionStatus, String adapterType, String versionIDKey);
    
	/**
	 * Widest deprecated overload: the same as the previous one plus an int version mode.
	 */
	@Deprecated
    public IDocumentHitList getDocumentsByIds(List<String> ids, ISession session, VersionIdentifier currentVersionStatus, int version, String adapterType, String versionIDKey);

	
	/**
     * 
     * @param session 
     * @param doc
     * @see com.sytavia.blueline.IDocumentServer#getCurrentVersionStatus(java.lang.String)
     */
	public String getNullVersionID(ISession session, IDocument doc);
	
    /**
     * Returns a Vector, which is a synchronized list type. addFolderDefinitionID adds one document
     * ID for the same session.
     */
    public Vector<String> getFolderDefinitionIDs(ISession session);    
    public void addFolderDefinitionID(ISession session, IDocumentID documentID);
    
    /**
     * Logs in against one database ID of the system and returns the resulting session.
     */
    public ISession login(ISystem system, String userID, String password, String databaseId);
    
    /**
     * @deprecated
     */
	@Deprecated
	public IMetaData[] getMetaData(IMetaDataDescriptor descriptor);
    
    /**
     * @deprecated
     */
	@Deprecated
	public IMetaDataDescriptor getMetaDataDescriptorInstance(String name);
    
    /**
     * Get a list of the check out informations for the given documents
     * @deprecated
     * @param session
     * @param documents
     * @return list of checked out documents and their information objects
     */
	@Deprecated
	public HashMap<String, ILockInfo> getCheckOutInformations(ISession session, IDocument[] documents);

    /**
     * Return a list with informationobjects and their check out informations
     * @deprecated
     * @param query
     * @param session
     * @param limit
     */
	@Deprecated
	public HashMap<String, ILockInfo> getCheckedOutDocumentsForQuery(ISession session, IQueryParameter query, int limit);
	
	/**
	 * Get the check out informations from a list of documents
	 * 
	 * @deprecated This method returns only valid results if getCheckedOutDocumentsForQuery has been called before
	 * @param session
	 * @param documents
	 * @return Array of check out informations to the given documents
	 * 
	 * @see #getCheckedOutDocumentsForQuery(ISession, IQueryParameter, int)
	 */
	@Deprecated
	public ILockInfo[] getCheckOutInfos(ISession session, IDocument[] documents);
	
	/**
	 * Return an existing link
	 * @param session the given session
	 * @param sourceID source of the link
	 * @param targetID target of the link
	 * @return an existing link, or null, if there is no link
	 */
	public ILink getLink(ISession session, String sourceID, String targetID);
	
	/**
	 * This method creates a link to connect documents/process instances
	 *
	 * @param session - Session of the current user
	 * @param sourceID - ID of the source document
	 * @param targetID - ID of the target document
	 */
	public ILink createLink(ISession session, String sourceID, String targetID);
	
    /**
     * Return the links that match to the given parameters
     * @param session session of the current user
     * @param _sSourceID ID of the source object (optional)
     * @param _sTargetID ID of the target object (optional)
     * @param _nLimit maximum number of result elements (0 == no limitation)
     * @return array of links, matching to the given parameters
     */
    public ILink[] searchLinks(ISession session, String _sSourceID, String _sTargetID, int _nLimit);
	
    /**
     * Stamp definitions for the session.
     */
    public IStampDefinition[] getStampDefinitions(ISession session);
    
    /**
     * Physically delete the given user from the database, set all relevant infos of the given
     * user to the user with the ID givenInsteadUser
     * @return true, in case of a success
     */
    public boolean deleteUserPhysically(ISession session, IUser deleteUser, IUser setUser, IUser targetUser);
    
	/**
	 * Fetches one document by object ID. version is an int, in the same form as the version
	 * constants at the top of this interface.
	 */
	public IDocument getDocument4ID(ISession session, String objectID, String originCmdObjID, String versionID, int version);
	
	/**
	 * @return the documentHitList with the given id/versionID
	 */
	public IDocumentHitList getDocumentsBySAPDocID(ISession session, IDatabase db,
			String docID, String docVersionID, Date docReceiptDate, boolean addNullVersion);
	
	
	/**
	 * Runs a query with a hit count and a database index.
	 */
	public IDocumentHitList getQueryResults(IQueryParameter queryParam, ISession session, int numberOfObjects, int databaseIndex);
	
    /**
     * Reloads the system list. Takes no session and returns nothing.
     */
    public void refreshSystems();
    
    /**
     * Create a document hit list for the given document array
     *
     * @param session 
     * @param obj the documents
     * @param retrieveContent set to true in order to reload the content data
     * @return the hit list
     */
    public IDocumentHitList createHitList(ISession session, IDocument[] obj, boolean retrieveContent);
    
    /**
     * Create an external link
     *
     * @param session 			session
     * @param targetName 		the name of the target (URL or path)
     * @param targetDirectory 	the parent directory of the target
     * @param type 				use IDG external path type
     * @param docID 			ID of the document to link to (or null)
     * 
     * @return the new link 
     */
    public ILink createExternalLink(ISession session, String targetName,
            INodeGeneric targetDirectory, FMLinkType type, String docID);
    
    /**
     * Returns true if the given service is supported by BPM.
     * 
     * @param serviceName Name of the service that is checked
     * 
     * @return whether the service name is currently supported by BPM
     */
    public boolean isBpmServiceSupported(String serviceName);
    
    /**
     * Returns a document for the given document and session. The argument is not replaced in
     * place.
     */
    public IDocument getModifiedDocument(ISession session, IDocument document);
    
    /**
	 * Returns true if the given user ID belongs to the session throughout
	 * the given application type.
	 * 
	 * @param session - User session
	 * @param userID - User ID (see IUser)
	 * @param applType - Application type
	 * @return true if the session is valid
	 */
	public boolean isUserSessionValid(ISession session, String userID, String applType);
	
	/**
	 * Returns nothing, so the result of the checkout can only be seen on the document or its lock
	 * state afterwards.
	 */
	public void checkoutDocument(ISession session, IDocument doc, String locatorName, Map<String, String> options);
	
	/**
	 * Global scripts have three lookups: all scripts, getGlobalScript by name and
	 * getGlobalScriptByName.
	 */
	public IGlobalScript[] getGlobalScripts(ISession session);
	
	public IGlobalScript getGlobalScript(ISession session, String name);
	
	/**
	 * Reinitialises the global script cache for the session. Call it when cached script data has
	 * to be rebuilt.
	 */
	public void reinitGlobalScriptCache(ISession session);
	
	/**
	 * Counterpart of reinitGlobalScriptCache for classification schemes.
	 */
	public void reinitClassificationSchemeCache(ISession session);
	
	public IGlobalScript getGlobalScriptByName(ISession session, String name);
	
	/**
	 * Return a filter for documents, the return format is defined by the mode parameter
	 *
	 * @param session session
	 * @param properties filter properties (strings)
	 * @param mode return format mode (see the IBS services)
	 * @return the filter (format depends on the mode)
	 */
	public IDocumentFilter getDocumentFilter(ISession session, IProperties properties, int mode);
	
	/**
	 * Retrieve the org element with the given internal ID
	 * @param session session
	 * @param internalID internal ID (PUUID)
	 * @return the org element or null if the org has an invalid state or does not exist
	 */
	public IOrgaElement getOrgaElementByInternalID(ISession session, String internalID);

	/**
	 * Resolve the values given as a descriptor. Please note, that the method does not create a combined descriptor.
	 *
	 * @param session session
	 * @param descriptor the descriptor
	 * @param values descriptor values
	 * @return a descriptor config combined with the values
	 */
	public IValueDescriptor resolveDescriptorValues(ISession session, IDescriptor descriptor, String values[]);

	/**
	 * Run thru the link and resolve all item IDs with the database and store it in the members. Using this method, the
	 * underlying ID lookup code is done once (performance).
	 *
	 * @param session session
	 * @param links the links
	 * @param identifier id identifier
	 * @param retrieveRights return rights mask
	 * @param retrievedScope return scope
	 * @param returnWithContent return with content
	 * @param returnWithDocumentParts return with document parts
	 */
	public void resolveInformationObjects(ISession session, ILink links, VersionIdentifier identifier, int retrievedScope,
										  Boolean retrieveRights, boolean returnWithContent, boolean returnWithDocumentParts);
    
    /**
     * Run thru the array and resolve all item IDs with the database and store it in the members. Using this method, the 
     * underlying ID lookup code is done once (performance).
     * 
     * @param session session
     * @param links array of links
     * @param identifier which version has to be resolved
     * @param retrievedScope which fields has to be resolved
     * @param retrieveRights retrieve the rights?
     * @param returnWithContent retrieve with content data?
     * @param returnWithDocumentParts retrieve document parts
     */
    public void resolveInformationObjects(ISession session, ILink[] links, VersionIdentifier identifier, int retrievedScope,
    						Boolean retrieveRights, boolean returnWithContent, boolean returnWithDocumentParts);

    /**
     * Run thru the array and resolve all item IDs with the database and store it in the members. Using this method, the 
     * underlying ID lookup code is done once (performance).
     * 
     * @param session session
     * @param links array of links
     * @param identifier which version has to be resolved
     * @param retrievedScope which fields has to be resolved
     * @param retrieveRights retrieve the rights?
     * @param returnWithContent retrieve with content data?
     * @param returnWithDocumentParts retrieve document parts
     */
    public void resolveInformationObjects(ISession session, Collection<ILink> links, VersionIdentifier identifier, int retrievedScope,
			Boolean retrieveRights, boolean returnWithContent, boolean returnWithDocumentParts);
    
	/**
	 * startsWith is text while endsWith is a flag. limit caps the number of values returned.
	 */
	public List<String> searchAttributeValues(ISession session, String descriptorID, String startsWith, boolean endsWith, Date dateFrom, Date dateTo, int limit);
	
	/**
	 * Searches values inside a compound entity. The flags control case handling and distinct
	 * results, and limit caps the result size.
	 */
	public List<String> searchAttributeValuesInCompoundEntity(ISession session, String descriptorID, String cedID, String[] values, boolean ignoreCase, Date dateFrom, Date dateTo, boolean isDistinct, int limit, String operation);
	
	/**
	 * Fetches the thumbnails for the provided document ids. Some of the ids
	 * might not return a result if no thumbnails could be found.
	 * 
	 * @param session The session
	 * @param objectIds A collection of document ids
	 * @return The found thumbnails or an empty list
	 */
	public IThumbnailItem[] getThumbnails(ISession session, List<String> objectIds);
	
	/**
	 * Returns the user ID in the given ticket (or null if the ticket is not valid)
	 * @param session
	 * @param ticket
	 * @return the given user ID or null if the ticket is invalid
	 */
	public String validateSessionTicket(ISession session, String ticket);

	/**
	 * Create a new system event (BSCAUSVENT) with the given values. The event name is used 
	 * as the command text.
	 * 
	 * @param session session
	 * @param eventName name of the event, e.g., think of the event type
	 * @param objectId object ID affected by the event
	 * @param objectType type of the affected object, e.g. process instance, outbox item, ...
	 * @param comment additional comment
	 * @param attachment attachment as byte array
	 * @param eventTime time of the event
	 * @param clientID client ID of the user that performed the action
	 * @param userName user name or null?
	 * @param eventTypeID the parameter ID
	 */
	public String createSystemEvent(ISession session, String eventTypeID,
			String eventName, String objectId, String objectType,
			String comment, String clientID, String userName, Date eventTime, byte attachment[]);

	/**
	 * Extract the text from the given data by using a particular indexer method (e.g. OCR).
	 * 
	 * @param session current session
	 * @param indexer indexer data
	 * @param data bytes to analyze
	 * @param params additional parameters, like format etc.
	 * @return a resultset containing the text
	 * @deprecated not used
	 */
	@Deprecated
	public IResultSet analyzeContent(ISession session, String indexer, IDataProvider data, Map<String, Object> params);

	/**
	 * Retrieve a fulltext data provider for the given document and target indexer.
	 * 
	 * @param doc inbound document
	 * @param iLanguage target language
	 * @return data or null
	 * @deprecated not used
	 */
	@Deprecated
	public IFulltextDataProvider createFulltextDataProvider(IDocument doc, String iLanguage);
	
	/**
	 * Send an external user invitation email
	 *
	 * @param session session
	 * @param userID client ID of the user
	 * @param locale language of the email
	 * @param subject email subject
	 * @param body email body
	 * @param from sender's email
	 * @param senderName sender's name
	 * @param placeHolderMap placeholder values
	 */
	public void sendUserInvitation(ISession session,
			String userID, Locale locale, String subject, String body, String from, String senderName, Map<String, String> placeHolderMap);

	/**
	 * Clears the metadata collection under the given ID.
	 */
	public void clearMetaDataCollection(String id);

}
