/*
 * A fixed pseudo-identifier for everyone, built in code rather than read from the identifier
 * table, with constant ID, GUID, name and type values.
 */
package de.ralvilor.bluelineimpl.evita.security.impl;

import com.sytavia.blueline.security.IAccessIdentifier;

public class AccessIdentifierEveryone implements IAccessIdentifier {
    private String systemID;
    
    public AccessIdentifierEveryone(String systemID) {
        this.systemID = systemID;
    }
    /*
     * @see com.sytavia.blueline.security.IAccessIdentifier#getID()
     */
    public String getID() {
        // This ID differs from AccessIdentifierSysAdmin's ID only in its last digit, so the two
        // built-in identifiers are told apart by ID.
        return "00000000000000000000000000000000";
    }
    /*
     * @see com.sytavia.blueline.security.IAccessIdentifier#getGUID()
     */
    public String getGUID() {
        // The GUID is the same as the one in AccessIdentifierSysAdmin, so only the ID and type
        // tell the two apart.
        return "0000";
    }
    /*
     * @see com.sytavia.blueline.security.IAccessIdentifier#getName()
     */
    public String getName() {
        return "Everyone";
    }
    /*
     * @see com.sytavia.blueline.security.IAccessIdentifier#getSystemID()
     */
    public String getSystemID() {
        return null;
    }
    /*
     * @see com.sytavia.blueline.security.IAccessIdentifier#getType()
     */
    public String getType() {
        return "Generic";
    }

}
