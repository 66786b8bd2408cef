package com.sytavia.blueline.openapi;

import com.sytavia.blueline.AuthenticationException;
import com.sytavia.blueline.IDocumentServer;
import com.sytavia.blueline.ISession;
import com.sytavia.blueline.ISystem;

/**
 * Called before a login and after a login or session creation.
 */
public interface ILoginListener {

	public void preAction(IDocumentServer documentServer, ISystem system, String loginName);

	public void postAction(IDocumentServer documentServer, String loginName, ISession session, AuthenticationException exception);
}
