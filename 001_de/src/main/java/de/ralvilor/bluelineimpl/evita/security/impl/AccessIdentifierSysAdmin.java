/*
 * A fixed administrator identifier built in code and bound to the system ID given at construction;
 * all other values are constants.
 */
package de.ralvilor.bluelineimpl.evita.security.impl;

import com.sytavia.blueline.security.IAccessIdentifier;

public class AccessIdentifierSysAdmin implements IAccessIdentifier {
    private String systemID;
    
    public AccessIdentifierSysAdmin(String systemID) {
        this.systemID = systemID;
    }
    /*
     * @see com.sytavia.blueline.security.IAccessIdentifier#getID()
     */
    public String getID() {
        // This ID ends in 1, while the Everyone identifier's ID ends in 0.
        return "00000000000000000000000000000001";
    }
    /*
     * @see com.sytavia.blueline.security.IAccessIdentifier#getGUID()
     */
    public String getGUID() {
        return "0000";
    }
    /*
     * @see com.sytavia.blueline.security.IAccessIdentifier#getName()
     */
    public String getName() {
        return "SystemAdministrator";
    }
    /*
     * @see com.sytavia.blueline.security.IAccessIdentifier#getSystemID()
     */
    public String getSystemID() {
        // This returns the value given to the constructor unchanged, so a null passed there comes
        // back as null.
        return systemID;
    }
    /*
     * @see com.sytavia.blueline.security.IAccessIdentifier#getType()
     */
    public String getType() {
        // The constant type "Administrator" is what sets this identifier apart from the "Generic"
        // Everyone identifier.
        return "Administrator";
    }

}
