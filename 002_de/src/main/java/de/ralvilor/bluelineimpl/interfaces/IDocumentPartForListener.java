/*
 * Extends the scripting-enhanced document part so that listener code can reach the document server
 * and the session.
 */
package de.ralvilor.bluelineimpl.interfaces;

import com.sytavia.blueline.IDocumentPartScriptingEnhancement;
import com.sytavia.blueline.IDocumentServer;
import com.sytavia.blueline.ISession;

public interface IDocumentPartForListener extends IDocumentPartScriptingEnhancement {

    public IDocumentServer getDocumentServer();
    
	public ISession getSession();
	
}
