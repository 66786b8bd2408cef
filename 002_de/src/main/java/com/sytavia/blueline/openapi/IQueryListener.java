package com.sytavia.blueline.openapi;

import com.sytavia.blueline.IDocument;
import com.sytavia.blueline.IDocumentServer;
import com.sytavia.blueline.IQueryParameter;
import com.sytavia.blueline.ISession;

/**
 * Called before a query (may replace the query parameter) and after it (may replace the found documents).
 */
public interface IQueryListener {

	public IQueryParameter preAction(IDocumentServer documentServer, ISession session, IQueryParameter queryParameter);

	public IDocument[] postAction(IDocumentServer documentServer, ISession session, IQueryParameter queryParameter, IDocument[] documents, Exception exception);
}
