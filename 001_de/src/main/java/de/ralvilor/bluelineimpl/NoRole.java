package de.ralvilor.bluelineimpl;

import com.sytavia.blueline.IRole;
import com.sytavia.blueline.ISystem;
import com.sytavia.blueline.IUnit;
import com.sytavia.blueline.security.IAccessIdentifier;
import com.sytavia.blueline.security.IAccessIdentifierSource;

/**
 * Placeholder role with a fixed name and id. It belongs to a NoUnit of the same system and takes
 * over that unit's access parents.
 */
public class NoRole implements IRole
    {
    // the name of the dummy-role
    public static final String  NO_ROLE_NAME = "NoRole";
	
    // internal stuff
    private ISystem system;
    private IUnit noUnit;

    // methods
    public NoRole( ISystem system )
        {
        this.system = system;
        // Built once per role. NoUnit reads system.getId(), so a null system throws
        // NullPointerException here.
        this.noUnit = new NoUnit( system );
        }

    public String getName()
        {
        return NO_ROLE_NAME;
        }

    public String getId()
        {
        // Same fixed id as NoUnit; getGUID returns it as well.
        return "ZZZZ";
        }

    public ISystem getSystem()
        {
        return system;
        }

    public IUnit getUnit()
        {
        return noUnit;
        }

    public IAccessIdentifier getAccessIdentifier()
        {
        // we never build hierarchies
        return( null );
        }

    /**
     * Delegated to the unit, so the result is a new array holding only the everyone group.
     */
    public IAccessIdentifierSource[] getAccessIdentifierParents()
        {
        // the parents are those of the dummy unit
        IAccessIdentifierSource[] identifier = noUnit.getAccessIdentifierParents();
		return( identifier );
        }
		
	
	/**
	 * Get the id of the system this role belongs to
	 * @return	String	id of the system
	 */
	public String getSystemID()
		{ return( system.getId() ); }


	/**
	 * Get GUID of this object
	 * @return	String	representing GUID of this object
	 */
	public String getGUID()
		{ return( this.getId() ); }


	/**
	 * Get type of object
	 * @return	String	always "Role"
	 */
	public String getType()
		{ return( "Role" ); }
		
		
	/**
	 * Get description of object
	 * @return	String	always null
	 */
	public String getDescription()
		{ return( null ); }
    }

// end of file
