package com.sytavia.blueline.openapi;

import com.sytavia.blueline.IDocument;
import com.sytavia.blueline.IDocumentServer;
import com.sytavia.blueline.ISession;

/**
 * Called before the keys of a document are updated (may replace the document) and after it.
 */
public interface IKeyChangeListener {

	public IDocument preAction(IDocumentServer documentServer, ISession session, IDocument document);

	public void postAction(IDocumentServer documentServer, ISession session, IDocument document, Exception exception);
}
