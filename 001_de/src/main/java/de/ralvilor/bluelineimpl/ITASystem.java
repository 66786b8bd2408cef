/*
 * Adapts a DBITASystem to the ISystem interface by handing name and id through to the wrapped
 * object; that id is also the security object id under the fixed class name "Systems".
 */
package de.ralvilor.bluelineimpl;

import com.sytavia.blueline.ISystem;

import de.ralvilor.shared.seratio.elements.DBITASystem;

public class ITASystem implements ISystem
    {
    // wrapped system
    private DBITASystem system = null;
    
    // methods
    public ITASystem( DBITASystem system )
        {
        // No null check is made, so with a null system every getter except
        // getSecurityObjectClassName throws NullPointerException.
        this.system = system;
        }
        
    public String getName()
        { return( system.getSystemName() ); }
        
    public String getId()
        { return( system.getSystemID() ); }
        
    public String toString()
        { return( getName() ); }
    
    public String getSecurityObjectClassName()
        { return( "Systems" ); }
        
    public String getSecurityObjectID()
        { return( getId() ); }
    }
