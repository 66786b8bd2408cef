package com.sytavia.blueline.openapi;

import com.sytavia.blueline.IDocumentServer;

/**
 * Called once the document server is initialised.
 */
public interface IInitListener {

	public void action(IDocumentServer documentServer);
}
