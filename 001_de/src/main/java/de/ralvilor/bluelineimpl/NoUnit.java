package de.ralvilor.bluelineimpl;

import com.sytavia.blueline.ISystem;
import com.sytavia.blueline.IUnit;
import com.sytavia.blueline.security.IAccessIdentifier;
import com.sytavia.blueline.security.IAccessIdentifierSource;

import java.util.Vector;

/**
 * Placeholder unit at the top of the hierarchy: no parent, no access identifier, and only the
 * everyone group as access parent.
 */
public class NoUnit implements IUnit
    {
    // the name of the dummy-unit
    public static final String NO_UNIT_NAME = "NoUnit";

    // internal stuff
    private ISystem system;
    private IAccessIdentifierSource everyone;

    // methods
    public NoUnit( ISystem system )
        {
        this.system = system;
        // One Everyone instance per unit, built from the system id; a null system throws
        // NullPointerException here.
        this.everyone = new Everyone( system.getId() );
        }

    public String getName()
        {
        return NO_UNIT_NAME;
        }

    public String getId()
        {
        return "ZZZZ";
        }

    public ISystem getSystem()
        {
        return system;
        }

    public IUnit getParent()
        {
        // unit has no parent
        return null;
        }

    public IAccessIdentifier getAccessIdentifier()
        {
        // we never build hierarchies
        return null;
        }

    /**
     * Builds a new one-element array on every call, so callers may change it without affecting
     * this unit or later results.
     */
    public IAccessIdentifierSource[] getAccessIdentifierParents()
        {
        // we never build hierarchies - only the everyone group is returned
        Vector v = new Vector();
        v.addElement( everyone );
       
        // conversion
        IAccessIdentifierSource identifier[] = new IAccessIdentifierSource[ v.size() ];
        v.copyInto( identifier );
        return identifier;
        }


    /**
     * Get the id of the system this unit belongs to
     * @return    String    id of the system
     */
    public String getSystemID()
        { return( system.getId() ); }


    /**
     * Get GUID of this object
     * @return    String    representing GUID of this object
     */
    public String getGUID()
        { return( this.getId() ); }


    /**
     * Get type of object
     * @return    String    always "Unit"
     */
    public String getType()
        { return( "Unit" ); }


    /**
     * Get description of object
     * @return    String    always null
     */
    public String getDescription()
        { return( null ); }
    }

// end of file
