package com.sytavia.blueline.openapi;

import com.sytavia.blueline.IDocumentHitList;
import com.sytavia.blueline.IDocumentServer;
import com.sytavia.blueline.IQueryParameter;
import com.sytavia.blueline.ISession;

/**
 * Executes a query in place of the archive.
 */
public interface IQueryActionListener {

	public IDocumentHitList doQuery(IDocumentServer documentServer, ISession session, IQueryParameter queryParameter);
}
