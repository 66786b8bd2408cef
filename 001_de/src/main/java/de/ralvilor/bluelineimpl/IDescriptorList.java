package de.ralvilor.bluelineimpl;

import java.util.Hashtable;

/**
* All objects providing access to ralvilor descriptor lists are implementing this interface
*/
public interface IDescriptorList 
    {
    // methods
        
    /**
        Fills the given table with descriptor information.
        Key is the descriptor name, value is the valuedescriptor description
    */
    public Hashtable fillList( Hashtable descList );
    }
// end of file
