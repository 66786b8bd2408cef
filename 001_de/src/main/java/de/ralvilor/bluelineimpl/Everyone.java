/*
 * Access-identifier source that stands for everyone in one system. The constructor wraps the
 * system ID in a single AccessIdentifierEveryone, and both getters read from that object.
 */
package de.ralvilor.bluelineimpl;

import com.sytavia.blueline.security.IAccessIdentifier;
import com.sytavia.blueline.security.IAccessIdentifierSource;

import de.ralvilor.bluelineimpl.evita.security.impl.AccessIdentifierEveryone;

/**
 * This class represents everyone.
 *
 * @see de.ralvilor.bluelineimpl.evita.security.impl.AccessIdentifierEveryone
 */
public class Everyone implements IAccessIdentifierSource {

	private IAccessIdentifier aiEveryone;
	
	/**
	 * Constructor.
	 *
	 * @param systemID id of the system 
	 */
	public Everyone(String systemID) {
	    // Created once, so every call to getAccessIdentifier returns the same instance.
	    this.aiEveryone = new AccessIdentifierEveryone(systemID);
	}

    /**
     * @see com.sytavia.blueline.security.IAccessIdentifierSource#getAccessIdentifier()
     */
    public IAccessIdentifier getAccessIdentifier() {
        return this.aiEveryone;
    }
    
	/**
	 * @see com.sytavia.blueline.security.IAccessIdentifierSource#getSystemID()
	 */
    public String getSystemID() {
        return this.aiEveryone.getSystemID();
    }
    
	/**
	 * @see com.sytavia.blueline.security.IAccessIdentifierSource#getAccessIdentifierParents()
	 */
    public IAccessIdentifierSource[] getAccessIdentifierParents() {
        // Returns null rather than an empty array, so code walking up the parents must check for
        // null.
        return null;
    }

}
