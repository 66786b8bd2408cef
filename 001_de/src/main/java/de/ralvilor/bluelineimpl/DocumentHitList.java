/*
 * Wraps a search result as blueline documents. The first constructor builds a Document for each
 * description in an archive HitList; the second takes ready-made documents. Both then derive
 * informationObjects (one per document, same order) and documentObjects (only types 0 and 4), and
 * setDocuments rebuilds both arrays. getHitListInfo needs a query set through setQuery and the
 * archive connection.
 */
package de.ralvilor.bluelineimpl;

import com.sytavia.blueline.BlueLineException;
import com.sytavia.blueline.IDocument;
import com.sytavia.blueline.IDocumentHitList;
import com.sytavia.blueline.IDocumentID;
import com.sytavia.blueline.IDocumentServer;
import com.sytavia.blueline.IHitListInfo;
import com.sytavia.blueline.IInformationObject;
import com.sytavia.blueline.ISession;

import de.ralvilor.shared.archiv.DocumentDescription;
import de.ralvilor.shared.archiv.DocumentID;
import de.ralvilor.shared.archiv.HitList;
import de.ralvilor.shared.archiv.IServerConnection;
import de.ralvilor.shared.archiv.Query;
import de.ralvilor.shared.archiv.UserDescription;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * @see com.sytavia.blueline.IDocumentHitList
 * @see de.ralvilor.shared.archiv.HitList
 *
 */
public class DocumentHitList implements IDocumentHitList {
	
    private Seratio seratio;
    private IServerConnection archiv;
    private UserDescription user;
    
    /**
     * Taken from the hit list's own count, not from the number of documents built, so it can
     * differ from docs.length.
     */
    private int totalHitCount;
    /**
     * informationObjects stays index-aligned with docs, which exchangeDocumentsByFolders relies
     * on; documentObjects is a filtered copy and is not aligned.
     */
    private IDocument[] docs, documentObjects;
    private IInformationObject[] informationObjects;
    
	protected transient Logger logger = Logger.getLogger("blueline.archiv");

	protected String serverKey;
	protected Query query;
	
	public DocumentHitList(String serverKey, Archiv archive, IServerConnection archiv, Seratio seratio, HitList hitList, UserDescription user) throws BlueLineException {
		this.seratio = seratio;
		this.archiv = archiv;
		this.user = user;
		this.totalHitCount = hitList.getCountHits();
		this.serverKey = serverKey;
		
		Iterator iter = hitList.getDocumentDescriptions();
		Vector docVector = new Vector();
		while (iter.hasNext()) {
			// Each document gets the same seratio, connection, user, server key and archive info,
			// in the iterator's order.
			Document doc = new Document((DocumentDescription)iter.next(), seratio, archiv, user);
			doc.setServerKey(serverKey);
			doc.setServerInfo(archive);
			docVector.addElement(doc);
	    }
	    this.docs = new IDocument[docVector.size()];
	    docVector.copyInto(this.docs);

	   	// query is still null here, so getHitListInfo returns null until setQuery is called.
	   	createInformationObjectsFromDocs();
	}
	
	/**
	 * This path sets no connection, user or server key, and the hit count is the array length.
	 */
	public DocumentHitList(IDocument[] docs) {
		this.docs = docs;
		createInformationObjectsFromDocs();
		query = null;
		this.totalHitCount = docs.length;
	}
	
	/**
	 * Rebuilds both derived arrays from docs; a null docs makes both of them null rather than
	 * empty.
	 */
	private void createInformationObjectsFromDocs() {
		if(docs != null) {
			 Vector docObjects = new Vector();
			 InformationObject [] infoObjects = new InformationObject[docs.length];
			 for (int i = 0; i < docs.length; i++) {
				 infoObjects[i] = new InformationObject(docs[i]);
				 // type 0: document, type 4: external document
				 if ((infoObjects[i].getType() == 0) || (infoObjects[i].getType() == 4)) {
				 	// Keeps only types 0 and 4, in their original relative order.
				 	docObjects.addElement(docs[i]);
				 }
			 }
			 this.informationObjects = infoObjects;
			 this.documentObjects = new IDocument[docObjects.size()];
			 docObjects.copyInto(this.documentObjects);
		} else {
		 	this.informationObjects = null;
		 	this.documentObjects = null;
		}
	}
	
	public void setQuery(Query query) {
	    this.query = query;
	}

	/**
	 * @see com.sytavia.blueline.IDocumentHitList#getDocuments()
	 */
	public IDocument[] getDocuments() {
		return docs;
	}

	/**
	 * @see com.sytavia.blueline.IDocumentHitList#getInformationObjects()
	 */
	public IInformationObject[] getInformationObjects() {
		return informationObjects;
	}

	/**
	 * @see com.sytavia.blueline.IDocumentHitList#setDocuments(IDocument[])
	 */
	public void setDocuments(IDocument[] docs) {
	    // The count moves by the change in array length: a total of 50 with 10 documents replaced
	    // by 8 gives 48. If docs was null before, the count is left unchanged.
	    if (this.docs != null) {
	        int diff = docs.length - this.docs.length;
	        totalHitCount += diff;
	    }
		this.docs = docs;
		createInformationObjectsFromDocs();
	}

	/**
	 * @see com.sytavia.blueline.IDocumentHitList#getTotalHitCount()
	 */
	public long getTotalHitCount() {
		return totalHitCount;
	}

	/**
	 * @see com.sytavia.blueline.IDocumentHitList#getScore(IDocument)
	 */
	public int getScore(IDocument doc) {
	    // Only a DocumentID carries a score; any other ID type gives -1.
	    IDocumentID id = doc.getDocumentID();
	    if (id instanceof DocumentID)
            return ((DocumentID)id).getScore();

	    return -1;
	}

	/**
	 * @see com.sytavia.blueline.IDocumentHitList#getHitListInfo(IDocument)
	 */
	public IHitListInfo getHitListInfo(IDocument doc) throws BlueLineException {
	    // A positive score can only come from the DocumentID branch of getScore, so the cast below
	    // holds. Without a positive score or a query, this returns null and makes no server call.
	    if ((getScore(doc) > 0) && (query != null))
    	    return archiv.getHitListInfo(query, (DocumentID)doc.getDocumentID(), user, doc.isRemoved());

    	return null;
	}
	
	/**
	 * Return only Documents and External Documents
	 */ 
	public IDocument[] getDocumentObjects() {
		return documentObjects;
	}
	
	/**
	 * Replaces all Documents from appropriate folder-type with the Implementation of the blueline-object "Folder".
	 */
	protected void exchangeDocumentsByFolders(IDocumentServer documentServer, ISession session) {
		// Check if there is folder (type 2) in the hit list and change it to folder
		for (int i = 0; i < this.informationObjects.length; i++) {
			// Type 2 entries are replaced at the same index in docs by a Folder wrapper unless the
			// server's folderManagerIdentified flag is set; the cast requires a DocumentServer.
			// informationObjects and documentObjects are not rebuilt.
			if (this.informationObjects[i].getType() == 2 && !((DocumentServer)documentServer).folderManagerIdentified) {
				try {
					docs[i] = new Folder(documentServer, docs[i], session);
				}
				catch (BlueLineException e) {
					// The failure is logged, and that entry keeps its original document.
					logger.error("Error creating folder", e);
				}
			}
		} 
	}
	
    /**
     * Returns a new empty list on every call.
     */
    public List getCharacterizingWords() throws BlueLineException {
        return new ArrayList();
    }
}
