package de.ralvilor.bluelineimpl;
import com.sytavia.blueline.BlueLineException;
import com.sytavia.blueline.IDatabase;
import com.sytavia.blueline.IDocument;
import com.sytavia.blueline.IDocumentHitList;
import com.sytavia.blueline.IDocumentID;
import com.sytavia.blueline.IInformationObject;
import com.sytavia.blueline.IQueryParameter;
import com.sytavia.blueline.IRole;
import com.sytavia.blueline.ISession;
import com.sytavia.blueline.ISystem;
import com.sytavia.blueline.IUnit;
import com.sytavia.blueline.IUser;
import com.sytavia.blueline.MetaDataException;
import com.sytavia.blueline.lock.ILockInfo;
import com.sytavia.blueline.metaDataComponents.IAggregationSummary;
import com.sytavia.blueline.metaDataComponents.IResultDlg;
import com.sytavia.blueline.metaDataComponents.IStringMatrix;
import com.sytavia.blueline.metaDataComponents.IWFResultDlg;
import com.sytavia.intuitivMetaData.interfaces.IIntuitivMetaData;
import de.ralvilor.bluelineimpl.evita.security.impl.EvitaSecurityManager;
import de.ralvilor.bluelineimpl.interfaces.IInternalDocumentServer;
import de.ralvilor.shared.archiv.HitList;
import de.ralvalix.ita.ServerLocation;
import de.ralvalix.ita.order.CacheHandling;
import de.ralvalix.ita.order.DocIDList;
import de.ralvalix.ita.order.Lock;
import de.ralvalix.ita.order.LockedDocuments;
import de.ralvalix.ita.util.FolderHandling;
import de.ralvalix.ita.util.ProtocolStringEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;

public class DocumentServer implements IInternalDocumentServer
{
  private Archiv             archiv          = null;
  private Seratio            seratio         = null;
  private ServerConnection   serverConnection = null;
  private transient Logger   logger          = Logger.getLogger("blueline");
  private IIntuitivMetaData  intuMetaData;
  protected String           serverKey; 
  private String             creationDate;
  private boolean          closed          = false;
  private boolean            debugMethods    = false;

  public void checkoutDocument(ISession session, IDocument doc, String clientInfo) throws BlueLineException {
    
    if(debugMethods)       
      if(logger.isDebugEnabled()) logger.debug("... execute checkoutDocument(ISession, IDocument, String)");
    
    if (!(doc instanceof Document)) throw new BlueLineException("Document must be a blueline document!");
    if (doc instanceof Folder) throw new BlueLineException("Operation not allowed for folders.");
    Document ddoc = (Document)doc;
    ddoc.getWatchDog().checkCreateDocumentVersion(); 
    // Cached check-out info is dropped before the archive check. It is dropped even when the
    // method then fails because the document is not archived.
    ddoc.forgetCheckOutInfo();
    if (!ddoc.isArchived()) throw new BlueLineException("Could not check out document. Document is not archived.");

    // The lock is taken on the document's null version when one exists, so the version key and id
    // below come from that version, not from the passed one.
    IDocument checkinDoc = getDocumentNullVersion(doc, session);
    if (checkinDoc == null) checkinDoc = doc;
      
    String vpk = checkinDoc.getVersionKey();
    Lock lock = new Lock();
    ServerLocation loc = createServerLocation();
    String[] id = ProtocolStringEncoder.decode(checkinDoc.getDocumentID().getID());
    // A document id that cannot be decoded fails here, before any lock request is sent.
    if (id == null) throw new BlueLineException("Document has invalid document id: " + checkinDoc.getDocumentID());
    
    lock.lockDocument(loc, ((Session)session).getClientID(), vpk, 
    		               id[0], 
    		               session.getSystem().getId(), session.getUser().getId(), session.getCurrentRole().getId(), 
    		               session.getUnit().getId(), clientInfo, checkinDoc.getDocumentID().getDocumentDate(), checkinDoc.getDocumentID().getID(), 
    		               getCharSet());
  }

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
        // A database the security manager rejects is skipped silently instead of failing the whole
        // query.
        try {
          ((EvitaSecurityManager)getSecurityManager()).checkCheckOutQuery(session, db);
          dbs.addElement(databaseNames[i]);
        }
        catch (BlueLineException e) {
        }
      }
    }

    // If every database was rejected, an empty list is returned without contacting the server.
    if ((dbs != null) && (dbs.size() == 0)) return new ArrayList();
        
    ServerLocation loc = createServerLocation();
    LockedDocuments ld = new LockedDocuments();
    List l = ld.getLockedDocuments(loc, session.getSystem().getId(), user != null ? user.getId() : null, null, ((Session)session).getClientID(), getCharSet(),
    		                                  dbs != null ? (String[])dbs.toArray(new String[dbs.size()]) : null);
    return l;
  }

  public java.util.List getCheckedOutDocuments(ISession session, boolean onlyOwnDocuments, String[] databaseNames) throws BlueLineException {

    if(debugMethods)
      if(logger.isDebugEnabled()) logger.debug("... execute getCheckedOutDocuments(ISession, boolean, String[])");
    
    // A null or empty name array means all databases of the session's system.
    if ((databaseNames == null) || (databaseNames.length == 0)) databaseNames = seratio.getDatabaseNames(session.getSystem());
    // Aufgrund der Tabellenrechte muss hier ueberprueft werden, ob die uebergebenen Datenbanknamen Sinn machen
    // (Tabellenrechte!)
    for(int i = 0; i < databaseNames.length; i++)
    {
    	// Unlike the user-based overload, any database that fails the security check makes the
    	// whole call throw.
    	IDatabase db = seratio.getDatabaseByName(session.getSystem(), databaseNames[i]);
    	((EvitaSecurityManager)getSecurityManager()).checkCheckOutQuery(session, db);
    }
    ServerLocation loc = createServerLocation();
    LockedDocuments ld = new LockedDocuments();
    // With onlyOwnDocuments false, no user id is passed.
    List l = ld.getLockedDocuments(loc, session.getSystem().getId(), onlyOwnDocuments ? session.getUser().getId() : null, null, ((Session)session).getClientID(), getCharSet(),
    		databaseNames);
    return l;
  }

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
      // Entries with the same version key overwrite each other, and the last one wins.
      map.put(versionKey, lock);
    }
    return map;
  }

  public ILockInfo getDocumentCheckOutInfo(ISession session, IDocument document) throws BlueLineException {

    if(debugMethods)       
      if(logger.isDebugEnabled()) logger.debug("... execute getDocumentCheckOutInfo(ISession, IDocument");
    
    ServerLocation loc = createServerLocation();
    LockedDocuments ld = new LockedDocuments();
    // Only the first lock entry is used. Null is returned when the server reports none or returns
    // no list.
    List l = ld.getLockedDocuments(loc, session.getSystem().getId(), null, document, ((Session)session).getClientID(), getCharSet(), null);
    if (l != null) {
      if (l.size() > 0) {
        return (ILockInfo)l.get(0);
      }
    }
    return null;
  }

  public HashMap getCheckOutInformations(ISession session, IDocument[] documents) throws BlueLineException {

    if(debugMethods)
      if(logger.isDebugEnabled()) logger.debug("... execute getCheckOutInformations(ISession, IDocument[]");

    ServerLocation loc = createServerLocation();
    LockedDocuments ld = new LockedDocuments();
    HashMap result = new HashMap();
    
    // Grenze fuer 'gemeinsame' Abfrage
    int maxids = 20;
    
    // Batches of maxids documents per lock query. For 45 documents this makes three calls with 20,
    // 20 and 5 documents. All calls fill the same result map, keyed by version key.
    if ((documents != null) && (documents.length > maxids)) {
      
      Vector v = new Vector();
      for (int i = 0; i < documents.length; i++) {
        v.addElement(documents[i]);
        // Flushes when a batch is full or at the last element, so a partial final batch is still
        // queried.
        if (i % maxids == maxids - 1 || i == documents.length - 1) {
          IDocument docs[] = new IDocument[v.size()];
          v.copyInto(docs);
          ld.getLockedDocuments(loc, session.getSystem().getId(), docs, ((Session)session).getClientID(), getCharSet(), result);
          v = new Vector();
        }
      }
    }
    else {
      // Twenty or fewer documents, or a null array, go to the server in a single call.
      ld.getLockedDocuments(loc, session.getSystem().getId(), documents, ((Session)session).getClientID(), getCharSet(), result);
    }

    //Setzen der CheckOutInformationen an den Dokumenten
    if (documents != null) {
      // Every Document gets its check-out info set, including null when it has no lock entry. This
      // replaces any previously cached info.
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

  public ILockInfo[] getCheckOutInfos(ISession session, IDocument[] documents) throws BlueLineException {

    if(debugMethods)
      if(logger.isDebugEnabled()) logger.debug("... execute getCheckOutInfos(ISession, IDocument[]");

    HashMap l = getCheckOutInformations(session, documents);
    // The result array is aligned by index with the input. Null input entries and unlocked
    // documents stay null.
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

    return serverConnection.isAlive();
  }

  public IUser getUser(ISession session, String userID) {
    
    if(debugMethods)
      if(logger.isDebugEnabled()) logger.debug("... execute getUser("+session+", "+userID+")");
    
    IUser rc = null;
    // Any failure during lookup, such as an unknown id, yields null instead of an exception.
    // getRole and getUnit follow the same rule.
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

  public String getTablesAsHtml(ISession session) {

    if(debugMethods)
      if(logger.isDebugEnabled()) logger.debug("... execute getTablesAsHtml(ISession)");
    
    // An empty string is returned, rather than an exception, when the session is invalid, the role
    // is not the internal Role type, or neither the user attribute "MT" nor the role position
    // equals "A".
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


  public Vector getFolderDefinitionIDs(ISession session) throws BlueLineException {

    if(debugMethods)
      if(logger.isDebugEnabled()) logger.debug("... execute getFolderDefinitionIDs(ISession)");
    
    return seratio.getFolderDefinitionIDs(session);
  }
   
  public void addFolderDefinitionID(ISession session, IDocumentID id) throws BlueLineException {

    if(debugMethods)
      if(logger.isDebugEnabled()) logger.debug("... execute addFolderDefinitionID(ISession, IDocumentID)");

    // Only the string form of the document id is stored. The string overload below does the same
    // with the id as given.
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

  public boolean isUpToDate(boolean extendedCheck) {
    
    if(debugMethods)
      if(logger.isDebugEnabled()) logger.debug("... execute isUpToDate()");
    
    boolean isCurrent = false;
    // Only the creation date is compared, so extendedCheck has no effect on the result.
    isCurrent = seratio.isUpToDate(creationDate);
    return isCurrent;
  }

  public boolean isUpToDate() {
    return isUpToDate(false);
  }

  public IInformationObject getInformationObjectByID(String id, ISession session) throws BlueLineException {
    
    if(debugMethods)
      if(logger.isDebugEnabled()) logger.debug("... execute getInformationObjectByID(id, ISession)");
    
    // Null is returned when no document exists for the id. Otherwise the document is wrapped in a
    // new information object.
    IDocument doc = getDocument4ID(id, session);
    if (doc != null) {
      return new InformationObject(doc);
    }
    return null;
  }

  /**
   * A finalized instance that was never closed is closed here. Any Throwable from close is
   * swallowed so finalization cannot fail.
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
   * A fresh location is built per request from the archive host and port plus the Seratio host and
   * port. Later changes to either server show up in the next call.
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
  
  public IDocumentHitList getDocumentsByIds(java.util.List list, ISession session) throws BlueLineException {
    
    if(debugMethods)
      if(logger.isDebugEnabled()) logger.debug("... execute getDocumentsByIds(List, ISession)");

    ServerLocation loc = createServerLocation();
    DocIDList ld = new DocIDList();
    IDocument[] docs;
    
    // An empty or null id list returns an empty hit list without any server request.
    if(list == null || list.size() == 0)
    {
    	docs = new IDocument[0];
    	DocumentHitList htl = new DocumentHitList(docs);
    	htl.exchangeDocumentsByFolders(this, session);
    	return htl;    	
    }
    
    try{
	    // The bulk id-list query is tried first. If it throws a BlueLineException, each id is
	    // fetched on its own below.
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
    		// List elements must be Strings here. Ids that resolve to no document are left out, so
    		// the result may be shorter than the input.
    		IDocument doc = getDocument4ID((String) it.next(), session);
    		if(doc != null)
    		{
    			// Folders and plain documents are both added unchanged.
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
    // Either path returns a hit list built only from the resolved document array.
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

    // Only priorities 0 to 3 are accepted. Anything else is rejected before any server location is
    // built.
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

}
