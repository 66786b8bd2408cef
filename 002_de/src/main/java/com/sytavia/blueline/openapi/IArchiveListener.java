package com.sytavia.blueline.openapi;

import com.sytavia.blueline.BlueLineException;
import com.sytavia.blueline.IDocument;
import com.sytavia.blueline.IDocumentServer;
import com.sytavia.blueline.ISession;

/**
 * Called before a document is archived (may replace the document) and after it.
 */
public interface IArchiveListener {

	public IDocument preAction(IDocumentServer documentServer, ISession session, IDocument document);

	public void postAction(IDocumentServer documentServer, ISession session, IDocument document, BlueLineException exception);
}
