package de.ralvilor.bluelineimpl;

import com.sytavia.blueline.IFormatString;

import java.io.Serializable;

/**
* An implementation of the interface IFormatString
*/
public class FormatString implements IFormatString, Serializable
    {
    /**
     * Holds the constructor argument unchanged. It may be null, and then both getters return null.
     */
    private String formString = null;

    /**
        Constructor
    */
    public FormatString( String str )
        {
        formString = str;
        }


    /**
        Get the format string
        @return format string
    */
    public String getFormatString()
        {
        return( formString );
        }


    /**
     * Same as getFormatString.
     * @return Format string
     */
    public String getFormat()
        {
        return( getFormatString() );
        }
    }

// end of file
