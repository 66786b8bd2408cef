package com.sytavia.blueline.openapi;

import com.sytavia.blueline.BlueLineException;
import com.sytavia.blueline.IDocument;
import com.sytavia.blueline.IDocumentID;
import com.sytavia.blueline.IDocumentServer;
import com.sytavia.blueline.ISession;

/**
 * Called before a document is read by its id (may replace the id) and after it (may replace the document).
 */
public interface IDocIDQueryListener {

	public IDocumentID preAction(IDocumentServer documentServer, ISession session, IDocumentID documentID);

	public IDocument postAction(IDocumentServer documentServer, ISession session, IDocument document, IDocumentID documentID, BlueLineException exception);
}
