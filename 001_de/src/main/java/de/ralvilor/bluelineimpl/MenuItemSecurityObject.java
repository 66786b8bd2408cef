package de.ralvilor.bluelineimpl;

import com.sytavia.blueline.security.ISecurityObject;

/**
 * Security object for a menu item, identified by the guid given to the constructor under the class
 * name "MenuItems". The guid is not checked and may be null.
 */
public class MenuItemSecurityObject implements ISecurityObject
    {
    // guid of security object
    private String guid = null;

        
    /**
     * Constructor
     */
    public MenuItemSecurityObject( String guid )
        { this.guid = guid; }

        
    /**
     * Get name of class that represents the security object.
     * @return a string naming the class
     */
    public String getSecurityObjectClassName()
        { return( "MenuItems" ); }

    
    /**
     * Get unique ID of the security object
     * @return a id unique for objects of the same class
     */
    public String getSecurityObjectID()
        { return( guid ); }
    }

// end of file
