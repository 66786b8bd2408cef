package de.ralvilor.bluelineimpl.tools;

import java.text.ParseException;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 *  This class represents the date format object which is parsed from an external format
 *  specification. The following table holds supported external definitions in
 *  relation to their internal counterparts.
 *
 *  <pre>
 *      <tt>EXTERNAL</tt>   <tt>INTERNAL</tt>          <tt>COMMENT</tt>
 *
 *      d               DAY OF MONTH (length 1 - 2)   days 1 - 31
 *      dd              DAY OF MONTH (fixed length 2) days 01 - 31
 *      w               DAY OF WEEK  (fixed length 1) sun=1, mon=2, ..., sat=7
 *      ww              WEEK OF YEAR (length 1 - 2)   week 1 - 53
 *      www             WEEK OF YEAR (fixed length 2) week 01 - 53
 *      q               QUARTER      (fixed length 1) quarter 1 - 4
 *      m               MONTH        (variable length) january=1, february=2, ...
 *      mm              MONTH        (fixed length 2) january=01, february=02, ..., december=12
 *      y               DAY OF YEAR  (length 1 - 3)   1 - 366
 *      yy              YEAR         (fixed length 2) two digit year (guessed)
 *      yyy             DAY OF YEAR  (fixed length 3) 001 - 366
 *      yyyy            YEAR         (fixed length 4) four digit year
 *  </pre>
 */
public class SerDateFormat extends SerFormat
{
	private static final long serialVersionUID = 2311955489668807885L;

    /**
     * Transient and created lazily, so it is rebuilt after deserialization; verify always replaces
     * it.
     */
    private transient SerDateFormatHelper dateFormatHelper = null;

    /**
     * Stays null until a non-null pattern is applied; every formatting and parsing method needs it
     * set.
     */
    private ArrayList<SerFormatField> fields = null;

    public SerDateFormat() {
        super();
    }

    /**
     *  Creates a new SerDateFormat object.
     *
     *@param  p_Pattern         the date format string
     *@exception  ParseException    if an error occurs
     */
    public SerDateFormat( String p_Pattern )
        throws ParseException {
        super();
        applyPattern( p_Pattern, null );
    }

    /**
     *  Creates a new SerDateFormat object.
     *
     *@param  p_Pattern         the date format string
     *@param  p_Pos             the position in the pattern to start at
     *@exception  ParseException    if an error occurs
     */
    public SerDateFormat( String p_Pattern, ParsePosition p_Pos )
        throws ParseException {
        super();
        applyPattern( p_Pattern, p_Pos );
    }

    /**
     *  Apply the desired date format string pattern.
     *
     *@param  p_Pattern         the pattern to apply
     *@param  paramPos  the position in the pattern to start at, or null for the start
     *@exception  ParseException    if no date field could be read
     */
    public void applyPattern( String p_Pattern,
    		ParsePosition paramPos)
        throws ParseException {
        // A null pattern changes neither the fields nor the position.
        if ( null == p_Pattern ) {
            return;
        }

        ParsePosition p_Pos;
        if (paramPos == null)
        {
            p_Pos = new ParsePosition(0);
        }
        else
        {
            p_Pos = paramPos;
        }

        // initialize position index
        int pos = p_Pos.getIndex();
        // The old fields are dropped first, so after a ParseException the list is empty.
        fields = new ArrayList<SerFormatField>();
        SerPatternTokenizer tok = new SerPatternTokenizer(
                p_Pattern.substring( pos ),
                SerDateFormatDefinitions.DELIMITERS,
                true );

        while ( tok.hasMoreTokens() ) {
            String pattern = tok.nextToken();
            SerFormatField field = SerDateFormatDefinitions.getInstance( pattern );
            if ( null == field ) {
            	// unknown token: the date pattern ends here
                break;
            } else {
                fields.add( field );
                // Each accepted token moves the index by its length; accepted tokens "dd", ".",
                // "mm" from index 0 end at 5.
                pos += pattern.length();
            }
        }
        // Nothing accepted: the index is left unchanged and the pattern rejected.
        if ( pos == p_Pos.getIndex() ) {
            throw new ParseException( "invalid date format string", pos );
        }
        p_Pos.setIndex( pos );
    }

    /**
     *  Get the type id of printable object.
     *
     *@return the type id of a date
     */
    public int getType() {
        return 4;
    }

    /**
     *  Appends all fields to the given buffer.
     *
     *@param  p_InBuf           the buffer to append to
     *@return    the given buffer, or null if it is null
     */
    public StringBuffer format( StringBuffer p_InBuf ) {
        if ( null == p_InBuf ) {
            return null;
        }
        for ( int i = 0; i < fields.size(); i++ ) {
            fields.get( i ).format( p_InBuf );
        }
        return p_InBuf;
    }

    /**
     *  Gets the maxLength attribute of the SerDateFormat object
     *
     *@return    The maxLength value
     */
    public int getMaxLength() {
        int length = 0;
        for ( int i = 0; i < fields.size(); i++ ) {
            // Sum over all fields, delimiters included.
            length += fields.get( i ).getMaxLength();
        }
        return length;
    }

    /**
     *  Format the given buffer specifying a certain date.
     *
     *@param  p_Date            the date
     *@param  p_InBuf           the buffer to append to
     *@return    the given buffer, or null if it is null
     */
    public StringBuffer format( Date p_Date, StringBuffer p_InBuf ) {
        if ( null == dateFormatHelper ) {
            dateFormatHelper = new SerDateFormatHelper();
        }
        setDate( p_Date );
        return format( p_InBuf );
    }

    /**
     *  Formats the real object into an appropriate string representation.
     *
     *@return    the date string for display
     */
    public String toString() {
        return format( new StringBuffer() ).toString();
    }

    /**
     *  Parses the string after position.
     *
     *@param  p_Str             the string to parse
     *@param  p_Pos             the current position in the string
     *@return    the formatted parsed date
     *@exception  ParseException    if the input is inconsistent
     */
    public String parseString( String p_Str, SerParsePosition p_Pos )
        throws ParseException {
        parseDate( p_Str, p_Pos );
        return toString();
    }

    public Date parseDate( String p_Str, SerParsePosition p_Pos )
            throws ParseException {
        // Fields parse in pattern order, each advancing p_Pos past its part.
        for ( int i = 0; i < fields.size(); i++ ) {
            fields.get( i ).parse( p_Str, p_Pos );
        }
        if(! verify() ) {
            // On failure each non-delimiter field is overwritten with the calendar-normalized
            // value, so the fields no longer show the raw input; this relies on those fields being
            // SerIntField instances.
            for ( int i = 0; i < fields.size(); i++ ) {
                SerFormatField field = fields.get( i );
                if ( ! field.isDelimiter() ) {
                    ( (SerIntField)field ).setValue( dateFormatHelper.get( field.getType() ) );
                }
            }
            throw new ParseException( "inconsistent input", p_Pos.getIndex() );
        }
        // Returns null when any field held wildcards.
        return getDate();
    }

    /**
     *  Gets the date that is represented by all parsed parts.
     *
     *@return    The date value
     */
    public Date getDate() {
        // The wildcards flag reflects the last verify call.
        if ( null != dateFormatHelper && ! wildcards ) {
            return dateFormatHelper.getDate();
        }
        return null;
    }

    /**
     *  Sets the date whose values apply to all date parts.
     *
     *@param  p_Date  The new date value
     */
    public void setDate( Date p_Date ) {
        // The helper is created lazily; each field then takes the matching part of p_Date.
        if ( null == dateFormatHelper ) {
            dateFormatHelper = new SerDateFormatHelper();
        }
        dateFormatHelper.setDate( p_Date );
        for ( int i = 0; i < fields.size(); i++ ) {
            SerFormatField field = fields.get( i );
            if ( ! field.isDelimiter() ) {
                ( (SerIntField)field ).setValue( dateFormatHelper.get( field.getType() ) );
            }
        }
    }

    /**
     *  Verifies all date fields.
     *
     *@return    true if date fields contain a consistent data
     */
    public boolean verify() {
        // Each call starts with a fresh helper, discarding any date set before.
        wildcards = false;
        StringBuffer sb = new StringBuffer();
        dateFormatHelper = new SerDateFormatHelper();
        for ( int i = 0; i < fields.size(); i++ ) {
            SerFormatField field = fields.get( i );
            if ( ! field.isDelimiter() ) {
                // One wildcard field makes the whole result valid; only wildcard fields are
                // written into text, without delimiters.
                if ( field.hasWildcards() ) {
                    wildcards = true;
                    field.format( sb );
                } else {
                    dateFormatHelper.setField( field );
                }
            }
        }
        if ( wildcards ) {
            text = sb.toString();
            return true;
        } else {
            text = null;
            // No wildcards: text is cleared and the parts are checked against the calendar.
            return dateFormatHelper.verify();
        }
    }


    /**
     *  Holds the date parts and checks them against a calendar.
     */
    class SerDateFormatHelper {
    	
        /**
         * Zero marks an unset part; year uses -1 instead.
         */
        private int month = 0;
        private int dayOfWeek = 0;
        private int dayOfMonth = 0;
        private int dayOfYear = 0;
        private int week = 0;
        private int quarter = 0;
        private int year = -1;
        private Calendar calendar;

        SerDateFormatHelper() {
            super();
            calendar = Calendar.getInstance();
            // Sunday as first day changes WEEK_OF_YEAR counting; DAY_OF_WEEK numbers Sunday as 1
            // in any case.
            calendar.setFirstDayOfWeek( Calendar.SUNDAY );
        }

        /**
         *  Clears all date values.
         */
        void clear() {
            dayOfMonth = 0;
            dayOfWeek = 0;
            dayOfYear = 0;
            month = 0;
            quarter = 0;
            week = 0;
            year = -1;
        }

        /**
         *  Sets a date value.
         *
         *@param  p_Field  the field holding the value
         */
        void setField( SerFormatField p_Field ) {
            switch ( p_Field.getType() ) {
                case SerDateFormatDefinitions.DAY_OF_MONTH:
                case SerDateFormatDefinitions.ZDAY_OF_MONTH:
                    dayOfMonth = (int)( (SerIntField)p_Field ).getIntValue();
                    break;
                case SerDateFormatDefinitions.DAY_OF_WEEK:
                    dayOfWeek = (int)( (SerIntField)p_Field ).getIntValue();
                    break;
                case SerDateFormatDefinitions.WEEK_OF_YEAR:
                case SerDateFormatDefinitions.ZWEEK_OF_YEAR:
                    week = (int)( (SerIntField)p_Field ).getIntValue();
                    break;
                case SerDateFormatDefinitions.MONTH:
                case SerDateFormatDefinitions.ZMONTH:
                    month = (int)( (SerIntField)p_Field ).getIntValue();
                    break;
                case SerDateFormatDefinitions.QUARTER:
                    quarter = (int)( (SerIntField)p_Field ).getIntValue();
                    break;
                case SerDateFormatDefinitions.DAY_OF_YEAR:
                case SerDateFormatDefinitions.ZDAY_OF_YEAR:
                    dayOfYear = (int)( (SerIntField)p_Field ).getIntValue();
                    break;
                case SerDateFormatDefinitions.YEAR:
                    try {
                        // The two-digit value is padded to two characters before guessing the
                        // century; on any error year keeps its previous value, -1 in a fresh
                        // helper.
                        year = SerDateUtil.guessYear(
                                SerStringFormatter.padLeft( p_Field.getValue(), 2 ) );
                    } catch (Exception e) {
                        //ignore
                    }
                break;
                case SerDateFormatDefinitions.FULLYEAR:
                    year = (int)( (SerIntField)p_Field ).getIntValue();
                    break;
                default:
            }
        }

        /**
         *  Verifies date values as far as they are set.
         *
         *@return    true if all set attributes are valid
         */
        boolean verify() {
            // Starts from Date(0) in the default time zone, moved to the first of its month; other
            // parts not set keep that instant's values, including its time of day.
            calendar.setTime( new Date( 0 ) );
            calendar.set( Calendar.DAY_OF_MONTH, 1 );
            boolean valid = true;
            if ( -1 != year ) {
                // set comes first in each conjunction, so later parts are still applied after an
                // earlier failure.
                valid = set( Calendar.YEAR, year ) && valid;
            }
            // Only one branch applies: month wins over week, week over day of year, day of year
            // over quarter.
            if( 0 != month ) {
                valid = set( Calendar.MONTH, month - 1 ) && valid;
                // A missing day defaults to 1; this default stays in the helper for later calls.
                if ( 0 == dayOfMonth ) {
                    dayOfMonth = 1;
                }
                valid = set( Calendar.DAY_OF_MONTH, dayOfMonth ) && valid;
            } else if ( 0 != week ) {
                valid = set( Calendar.WEEK_OF_YEAR, week ) && valid;
                if ( 0 == dayOfWeek ) {
                    // A missing day of week defaults to 1, Sunday.
                    dayOfWeek = 1;
                }
                valid = set( Calendar.DAY_OF_WEEK, dayOfWeek ) && valid;
            } else if ( 0 != dayOfYear ) {
                    valid = set( Calendar.DAY_OF_YEAR, dayOfYear ) && valid;
            } else if ( 0 != quarter ) {
                dayOfMonth = 1;
                // first month of the quarter
                month = ( quarter - 1 ) * 3 + 1;
                // E.g. quarter 3 gives month 7 and Calendar.MONTH 6; month and day stay set, so a
                // later verify takes the month branch.
                valid = set( Calendar.MONTH, month - 1 ) && valid;
                valid = set( Calendar.DAY_OF_MONTH, dayOfMonth ) && valid;
            }
            if ( ! valid ) {
                // Failed checks reload every part from the calendar's rolled-over state.
                reset();
            }
            return valid;
        }

        /**
         *  Calculates the date that represents all set values.
         *
         *@return                           the date
         *@exception  IllegalArgumentException  if the values are inconsistent
         */
        Date getDate() throws IllegalArgumentException {
            // Runs verify again, so the calendar reflects the current parts.
            if ( verify() ) {
                return calendar.getTime();
            } else {
                throw new IllegalArgumentException( "inconsistent input" );
            }
        }

        /**
         *  Gets the given date value or -1 for an unknown type.
         *
         *@param  p_Type   the date type
         *@return    int the date value
         */
        int get( int p_Type ) {
            switch ( p_Type ) {
                case SerDateFormatDefinitions.DAY_OF_MONTH:
                case SerDateFormatDefinitions.ZDAY_OF_MONTH:
                    return dayOfMonth;
                case SerDateFormatDefinitions.DAY_OF_WEEK:
                    return dayOfWeek;
                case SerDateFormatDefinitions.WEEK_OF_YEAR:
                case SerDateFormatDefinitions.ZWEEK_OF_YEAR:
                    return week;
                case SerDateFormatDefinitions.MONTH:
                case SerDateFormatDefinitions.ZMONTH:
                    return month;
                case SerDateFormatDefinitions.QUARTER:
                    return quarter;
                case SerDateFormatDefinitions.DAY_OF_YEAR:
                case SerDateFormatDefinitions.ZDAY_OF_YEAR:
                    return dayOfYear;
                case SerDateFormatDefinitions.YEAR:
                    // Two-digit view, e.g. 2024 gives 24; an unset year gives -1.
                    return year % 100;
                case SerDateFormatDefinitions.FULLYEAR:
                    return year;
                default:
            }
            return -1;
        }

        /**
         *  Sets the given date values.
         *
         *@param  p_Date  the given date
         */
        void setDate( Date p_Date ) {
            calendar.setTime( p_Date );
            // All parts, quarter included, are then derived from the given date.
            reset();
        }

        /**
         *  Takes all date values from the calendar.
         */
        void reset() {
            dayOfMonth = calendar.get( Calendar.DATE );
            dayOfWeek = calendar.get( Calendar.DAY_OF_WEEK );
            dayOfYear = calendar.get( Calendar.DAY_OF_YEAR );
            month = calendar.get( Calendar.MONTH ) + 1;
            // MONTH is zero-based, e.g. 7 (August) gives quarter 3.
            quarter = calendar.get( Calendar.MONTH ) / 3 + 1;
            week = calendar.get( Calendar.WEEK_OF_YEAR );
            year = calendar.get( Calendar.YEAR );
        }
        
        private boolean set( int p_Field, int p_Value ) {
        	// The calendar rolls over out-of-range values, so a read-back mismatch marks them
        	// invalid: month 13 sets MONTH 12, which reads back as 0.
        	calendar.set( p_Field, p_Value );
            return calendar.get( p_Field ) == p_Value;
        }
    }
}
