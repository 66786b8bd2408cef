package de.ralvilor.bluelineimpl.tools;

import java.text.ParseException;

/**
 *  Date format definitions.
 */
public class SerDateFormatDefinitions
{
	public final static String DELIMITERS = "^!/(){}~-_.:,;";
	
	public final static int UNKNOWN = -1;
	
	public final static int DELIMITER = 1;

	public final static int DAY_OF_MONTH = 2;
	
	public final static int ZDAY_OF_MONTH = 3;
	
	public final static int DAY_OF_WEEK = 4;
	
	public final static int WEEK_OF_YEAR = 5;
	
	public final static int ZWEEK_OF_YEAR = 6;
	
	public final static int MONTH = 7;
	
	public final static int ZMONTH = 8;
	
	public final static int QUARTER = 9;
	
	public final static int DAY_OF_YEAR = 10;
	
	public final static int ZDAY_OF_YEAR = 11;
	
	public final static int YEAR = 12;
	
	public final static int FULLYEAR = 13;

    /**
	 * Creates the field for the given pattern token.
	 *
	 * @param p_Pattern  the pattern token
	 * @return           the field, or null if the token is unknown
	 */
    public static SerFormatField getInstance( String p_Pattern )
            throws ParseException {
        int type = parse( p_Pattern );
        // Unknown tokens give null, which ends pattern parsing in SerDateFormat.applyPattern.
        if ( UNKNOWN == type ) {
            return null;
        } else if ( DELIMITER == type ) {
            return new SerDelimiterField( p_Pattern, type );
        } else if ( isFixed( type ) ) {
            return new SerFixIntField( type, getLength( type ) );
        }
        // Remaining types get a variable field with minimum length, maximum length and the
        // delimiter set; e.g. "d" gives 1 and 2.
        return new SerVarIntField( type, getLength( type ), getMaxLength( type ), DELIMITERS );
    }

    /**
	 * Maps a pattern token to its field type.
	 */
    public static int parse( String p_Str ) throws ParseException {
        // Exact, case-sensitive matches; "ddd" or "D" give UNKNOWN.
        if ( p_Str.equals( "d" ) ) {
            return DAY_OF_MONTH;
        } else if ( p_Str.equals( "dd" ) ) {
            return ZDAY_OF_MONTH;
        } else if ( p_Str.equals( "w" ) ) {
            return DAY_OF_WEEK;
        } else if ( p_Str.equals( "ww" ) ) {
            return WEEK_OF_YEAR;
        } else if ( p_Str.equals( "www" ) ) {
            return ZWEEK_OF_YEAR;
        } else if ( p_Str.equals( "m" ) ) {
            return MONTH;
        } else if ( p_Str.equals( "mm" ) ) {
            return ZMONTH;
        } else if ( p_Str.equals( "q" ) ) {
            return QUARTER;
        } else if ( p_Str.equals( "y" ) ) {
            // "y" and "yyy" are day of year, while "yy" and "yyyy" are year.
            return DAY_OF_YEAR;
        } else if ( p_Str.equals( "yyy" ) ) {
            return ZDAY_OF_YEAR;
        } else if ( p_Str.equals( "yy" ) ) {
            return YEAR;
        } else if ( p_Str.equals( "yyyy" ) ) {
            return FULLYEAR;
        } else if ( DELIMITERS.indexOf( p_Str ) != -1 ) {
            return DELIMITER;
        }
        return UNKNOWN;
    }

    /**
	 * Gets the length attribute of the SerDateFormatDefinitions class
	 *
	 * @param p_Field  the field type
	 * @return         The length value
	 */
    public static int getLength( int p_Field ) {
        switch ( p_Field ) {
            // default shares the 0 result with DELIMITER and UNKNOWN; Java allows default in any
            // position.
            default:
            case DELIMITER:
            case UNKNOWN:
                return 0;
            case DAY_OF_MONTH:
            case DAY_OF_WEEK:
            case WEEK_OF_YEAR:
            case DAY_OF_YEAR:
            case MONTH:
            case QUARTER:
                return 1;
            case ZDAY_OF_MONTH:
            case ZWEEK_OF_YEAR:
            case ZMONTH:
            case YEAR:
                return 2;
            case ZDAY_OF_YEAR:
                return 3;
            case FULLYEAR:
                return 4;
        }
    }

    /**
	 * Gets the maxLength attribute of the SerDateFormatDefinitions class
	 *
	 * @param p_Field  the field type
	 * @return         The maxLength value
	 */
    public static int getMaxLength( int p_Field ) {
        switch ( p_Field ) {
            default:
                // Only DAY_OF_MONTH, WEEK_OF_YEAR, MONTH and DAY_OF_YEAR can exceed their minimum length.
                return getLength( p_Field );
            case DAY_OF_MONTH:
            case WEEK_OF_YEAR:
            case MONTH:
                return 2;
            case DAY_OF_YEAR:
                return 3;
        }
    }

    /**
	 * Determine if this is a fixed length field
	 *
	 * @param p_Field  the field type
	 * @return         true if the field has a fixed length
	 */
    public static boolean isFixed( int p_Field ) {
        switch ( p_Field ) {
            case ZDAY_OF_MONTH:
            // DAY_OF_WEEK and QUARTER are one digit, so they are fixed despite having no
            // zero-padded form.
            case DAY_OF_WEEK:
            case ZWEEK_OF_YEAR:
            case ZMONTH:
            case QUARTER:
            case ZDAY_OF_YEAR:
            case YEAR:
            case FULLYEAR:
                return true;
            default:
                break;
        }
        return false;
    }
}
