/*
 * Static helpers for document objects. Two overloads create documents by passing their arguments
 * to the concrete class factory. The predicates sort a document by an integer type code. Except
 * for the Folder instance check, the predicates assume the concrete Document and DocumentID
 * implementations. isContainer reads the code from the document's ID, while the others read it
 * from the document itself.
 */
package de.ralvalix.ita.util;

import com.sytavia.blueline.BlueLineException;
import com.sytavia.blueline.IDocument;
import com.sytavia.blueline.IDocumentID;
import com.sytavia.blueline.ISerClassFactory;
import com.sytavia.blueline.ISession;

import de.ralvilor.bluelineimpl.Document;
import de.ralvilor.bluelineimpl.Folder;
import de.ralvilor.bluelineimpl.RALVILORClassFactory;
import de.ralvilor.shared.archiv.DocumentID;

import java.util.Date;

public class FolderHandling {

  /**
   * Erzeugt ein Dokument des angegebenen Typs für diese Maske.
   * 
   * @param factory Klassenfabrik
   * @param maskName
   * @param documentDate
   * @param maskID
   * @param versionID
   * @param session
   * @param docType Dokumenttyp
   * @return das erzeugte Dokument
   * @throws BlueLineException
   */
  public static IDocument getDocumentInstance(ISerClassFactory factory,String		maskName,
																																							 Date 		documentDate,
																																							 String 	maskID,
																																							 String 	versionID,
																																							 ISession session,
																																							 int				docType) throws BlueLineException {
		// The cast needs the concrete factory, so any other ISerClassFactory implementation raises
		// ClassCastException before a document is created.
		RALVILORClassFactory sfactory = (RALVILORClassFactory)factory;
    return sfactory.getDocumentInstance(maskName, documentDate, maskID, versionID, session, docType);
  }

  public static IDocument getDocumentInstance(ISerClassFactory factory,
															  																IDocumentID 		id,
															  																String 					maskID, 
															  																String 					versionID, 
															  																ISession 				session,
															  																int							docType) throws BlueLineException {
		// This overload takes an existing document ID instead of a mask name and date; it has the
		// same cast requirement as the first overload.
		RALVILORClassFactory sfactory = (RALVILORClassFactory)factory;
    return sfactory.getDocumentInstance(id, maskID, versionID, session,docType);
  }
  
	/**
	 * A Folder instance counts as a folder whatever its stored type; other documents count only
	 * with type code 2.
	 */
	public static boolean isFolder(IDocument doc) {
		if(doc instanceof Folder) return true;
		// A non-Folder object that is not a Document raises ClassCastException here, and the same
		// cast appears in each predicate below.
		return ((Document)doc).getDocumentType()==2;
	}

	public static boolean isFolderDefinition(IDocument doc) { 
		// A Folder instance short-circuits to false, so a Folder carrying code 1 is never reported
		// as a folder definition; the three predicates that follow use the same guard.
		if(doc instanceof Folder) return false;
		return ((Document)doc).getDocumentType()==1;
	}


	public static boolean isDocument(IDocument doc) {
		if(doc instanceof Folder) return false;
		return ((Document)doc).getDocumentType()==0;
	}

	public static boolean isIndexOnly(IDocument doc) {
		if(doc instanceof Folder) return false;
		return ((Document)doc).getDocumentType()==4;
	}
	public static boolean isWebDAVContainer(IDocument doc) {
		if(doc instanceof Folder) return false;
		return ((Document)doc).getDocumentType()==5;
	}
	
	/**
	 * Unlike the other predicates, this one has no Folder check and takes the type from the ID
	 * object, so the ID must be a DocumentID.
	 */
	public static boolean isContainer(IDocument doc) {
		return ((DocumentID)doc.getDocumentID()).getDocumentType()==3;
	}
}
