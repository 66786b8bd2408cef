package de.ralvilor.bluelineimpl.tools;

import java.text.ParseException;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 *  The class provides method to format the system time and time strings.
 *  @see SerStringFormatter
 */
public class SerTimeFormat extends SerFormat {
	
	private static final long serialVersionUID = 580980676650950787L;
		
	/**
	 * Fields in pattern order, delimiters included; parsing and formatting walk them in this
	 * order.
	 */
	private ArrayList<SerFormatField> 	fields    = null;
	/**
	 * Transient, so after deserialization get and getDate return -1 or null until verify or
	 * setDate runs again.
	 */
	private transient SerTimeFormatHelper timeFormatHelper = null;
	
	
	public SerTimeFormat() {
	}
	
	public SerTimeFormat(String p_Str) throws ParseException {
		applyPattern(p_Str, null);
	}

	public SerTimeFormat(String p_Str, ParsePosition p_Pos) throws ParseException {
		applyPattern(p_Str, p_Pos);
	}

	/**
	 * The method initializes the format with a pattern and parses
	 * the pattern to create all the necessarily format fields to interpret the rules.
	 * @param p_Pattern     Pattern string.
	 * @param p_Position    Parse position.
	 * @throws ParseException Will be thrown if the pattern can't be parsed.
	 */
	public void applyPattern(String p_Pattern, ParsePosition p_Position) throws ParseException {
		
		if (null == p_Pattern) 
			return;
		
		ParsePosition p_Pos;
		if (p_Position == null) 
			p_Pos = new ParsePosition(0);
		else
			p_Pos = p_Position;

		int pos = p_Pos.getIndex();

        // The list is replaced before tokenizing, so a call that throws leaves it empty.
        fields = new ArrayList<>();
        SerPatternTokenizer tok = new SerPatternTokenizer(p_Pattern.substring(pos), SerTimeFormatDefinitions.DELIMITERS, true);
		
		while (tok.hasMoreTokens()) {
			
			String pattern = tok.nextToken();
			SerFormatField field = SerTimeFormatDefinitions.getInstance(pattern);
			// Parsing stops at the first token that is no time field. pos then points at it, so
			// the caller can continue from there.
			if (null == field) 
				break;
			fields.add(field);
			pos += pattern.length();
		}
		
		// Not a single token was recognized.
		if (pos == p_Pos.getIndex())
			throw new ParseException("invalid time format string", pos);
		p_Pos.setIndex(pos);
		
	}

	/**
	 * Returns the datatype this field supports.
	 * @see SerFormatField#getType()
	 */
	public int getType() {
		return 5;
	}

	/**
	 * Parses the input string and sets the fieldvalue of this field.
	 *   
	 * @param p_Str 		input string
	 * @param p_Pos      	index of the input string that is processed by this field
	 * @return              Returns the formatted value.
	 * @throws ParseException Will be throws in case of invalid input data.  		
	 */
	public String parseString(String p_Str, SerParsePosition p_Pos) throws ParseException {

    	// Fields parse in turn from the shared position, each starting where the previous one
    	// stopped.
    	for (int i=0; i < fields.size(); i++) 
    		fields.get(i).parse(p_Str, p_Pos);

    	if (! verify()) {

    		// adjust the fields
	    	for (int i=0; i < fields.size(); i++) {
	    		SerFormatField field = fields.get(i);
	    		// Value fields get the normalized values before the exception, so toString then
	    		// shows the corrected time. The cast assumes every non-delimiter field is a
	    		// SerIntField.
	    		if (! field.isDelimiter())
	    			((SerIntField)field).setValue(timeFormatHelper.get(field.getType()));
	    	}
	    	
	    	throw new ParseException("inconsistent input", p_Pos.getIndex());
    	}
    			
    	return toString(); 
	}

	
	/**
	 * Returns the maximum length supported by this field.
	 * @see SerFormatField#getMaxLength()
	 */
	public int getMaxLength() {
		int length = 0;
		for (int i=0; i < fields.size(); i++)
			length += fields.get(i).getMaxLength();
		return length;
	}

	public StringBuffer format(StringBuffer p_InBuf) {
		
		if (null == p_InBuf)
			return null;
		
		for (int i = 0; i < fields.size(); i++) 
    		fields.get(i).format(p_InBuf);
		return p_InBuf;
	}
	
	
	/**
	 * Formats the value according the defined rules.
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		
		return format(new StringBuffer()).toString();
	}
	
	
	/**
	 * Rebuilds the helper from the parsed fields on every call. If any field holds wildcards, text
	 * collects only those fields and the time is not checked; otherwise text is cleared and the
	 * helper decides.
	 */
	public boolean verify() {
		
		wildcards = false;
		StringBuffer sb = new StringBuffer();
		timeFormatHelper  = new SerTimeFormatHelper();		
    	
    	for (int i=0; i < fields.size(); i++) {
    		SerFormatField field = fields.get(i);
    		if (! field.isDelimiter()) {
    			if (field.hasWildcards()) {
    				wildcards = true;
    				field.format(sb);
    			} else 
    				timeFormatHelper.setField(field);
    		}
    	}
    	
    	if (wildcards) {
    		text = sb.toString();
    		return true;
    	} 
    		
    	text = null;
		return timeFormatHelper.verify();
	}


	
/**
 * Internal class for computing and support times. 
*/
	class SerTimeFormatHelper {
		
		/**
		 * -1 marks an hour that no field has set.
		 */
		private int hour = -1;
		private int minutes    = 0;
		private int seconds    = 0;
		private int secondsOfDay    = 0;
		
		
		/**
		 * Takes over the value of a parsed field.
		 * @param p_Field Field with an integer value.
		 */
		void setField(SerFormatField p_Field)  {
			switch (p_Field.getType()) {
			case SerTimeFormatDefinitions.HOUR:
			case SerTimeFormatDefinitions.ZHOUR:
				hour = (int)((SerIntField)p_Field).getIntValue();
				break;
			case SerTimeFormatDefinitions.MINUTES:
			case SerTimeFormatDefinitions.ZMINUTES:
				minutes = (int)((SerIntField)p_Field).getIntValue();
				break;
			case SerTimeFormatDefinitions.SECONDS:
			case SerTimeFormatDefinitions.ZSECONDS:
				seconds = (int)((SerIntField)p_Field).getIntValue();
				break;
			case SerTimeFormatDefinitions.SECONDS_OF_DAY:
			case SerTimeFormatDefinitions.ZSECONDS_OF_DAY:
				secondsOfDay = (int)((SerIntField)p_Field).getIntValue();
				break;
			}
		}
		
		
		/**
		 * Checks the settings and normalizes them.
		 * @return false if a value had to be corrected.
		 */
		boolean verify() {
			
			boolean valid = true;
			// A nonzero seconds-of-day value takes precedence over separate fields and always
			// counts as valid, e.g. 3725 gives 1, 2 and 5. A value of 0 falls through to the
			// separate fields.
			if (0 != secondsOfDay) {
				hour    = secondsOfDay / 3600;
				minutes = secondsOfDay / 60 -  hour * 60;
				seconds = secondsOfDay -  hour * 3600 - minutes * 60;
				
			} else {
				// set runs before && so every part is normalized even after an earlier one failed,
				// e.g. minutes 75 become 15 and the result is false.
				valid = set(SerTimeFormatDefinitions.HOUR,    hour    % 24) && valid;
				valid = set(SerTimeFormatDefinitions.MINUTES, minutes % 60) && valid;
				valid = set(SerTimeFormatDefinitions.SECONDS, seconds % 60) && valid;
				// Derived after normalizing, e.g. 1:02:05 gives 3725.
				secondsOfDay = Math.max(hour, 0) * 3600 + minutes * 60 + seconds; 
			}
			return valid;
		}
		
		/**
		 * 
		 * @param p_Type Field type.
		 * @return Returns the value of the field type or 0 for an unknown type.
		 */
		int get(int p_Type) {
			switch (p_Type) {
			case SerTimeFormatDefinitions.HOUR:
			case SerTimeFormatDefinitions.ZHOUR:
				return hour;
			case SerTimeFormatDefinitions.MINUTES:
			case SerTimeFormatDefinitions.ZMINUTES:
				return minutes;
			case SerTimeFormatDefinitions.SECONDS:
			case SerTimeFormatDefinitions.ZSECONDS:
				return seconds;
			case SerTimeFormatDefinitions.SECONDS_OF_DAY:
			case SerTimeFormatDefinitions.ZSECONDS_OF_DAY:
				return secondsOfDay;
			}
			return 0;
		}
		
		/**
		 * Converts the internal data to a <code>Date</code> object.
		 * @see java.util.Date
		 * @return Date object of the settings.
		 * @throws IllegalArgumentException will be thrown in case of inconsistent data.
		 */
		Date getDate() throws IllegalArgumentException {
			
			if (! verify()) 
				throw new IllegalArgumentException("inconsistent time settings");
				
			// Keeps today's date and the current milliseconds; only hour, minute and second are
			// set.
			Calendar cal = Calendar.getInstance();
	        cal.set(Calendar.HOUR_OF_DAY, Math.max(hour, 0));
	        cal.set(Calendar.MINUTE, minutes);
	        cal.set(Calendar.SECOND, seconds);
			return cal.getTime();
		}
		
		/**
		 * Initializes internal data from a <code>Date</code> object.
		 * @see java.util.Date
		 * @param p_Date Date to take the time from.
		 */
		void setDate(Date p_Date) {
			Calendar cal = Calendar.getInstance();
			cal.setTime(p_Date);
			hour    = cal.get(Calendar.HOUR_OF_DAY);
			minutes = cal.get(Calendar.MINUTE);
			seconds = cal.get(Calendar.SECOND);
			secondsOfDay = hour * 3600 + minutes * 60 + seconds;
		}
		
		private boolean set(int p_Field, int p_Value) {
			
			switch (p_Field) {
			case SerTimeFormatDefinitions.HOUR:
			case SerTimeFormatDefinitions.ZHOUR:
				if (hour != p_Value) {
					hour = p_Value;
					return false;
				}
				break;
			case SerTimeFormatDefinitions.MINUTES:
			case SerTimeFormatDefinitions.ZMINUTES:
				if (minutes != p_Value) {
					minutes = p_Value;
					return false;
				}
				break;
			case SerTimeFormatDefinitions.SECONDS:
			case SerTimeFormatDefinitions.ZSECONDS:
				if (seconds != p_Value) {
					seconds = p_Value;
					return false;
				}
				break;
			case SerTimeFormatDefinitions.SECONDS_OF_DAY:
			case SerTimeFormatDefinitions.ZSECONDS_OF_DAY:
				if (secondsOfDay != p_Value) {
					secondsOfDay = p_Value;
					return false;
				}
				break;
			}
			
			return true;
		}
		
	}

	
	/**
	 * Converts the internal data to a <code>Date</code> object.
	 * 
	 * @throws IllegalArgumentException will be thrown in case of inconsistent data.
	 * @return Internal date as a Date object.
	 * @see java.util.Date
 	 */
	public Date getDate() {
		
		// Without a helper or with wildcard input there is no concrete time.
		if (null == timeFormatHelper || wildcards)
			return null;
		return timeFormatHelper.getDate();
	}
	

	public int get(int p_Type) {
		
		if (null == timeFormatHelper || wildcards)
			return -1;
		return timeFormatHelper.get(p_Type);
	}
	
	
	public void setDate(Date p_Date) {
		
		if (null == timeFormatHelper) 
			timeFormatHelper = new SerTimeFormatHelper();
		
		timeFormatHelper.setDate(p_Date);
		// Pushes the new time into every value field so format reflects it.
		for (int i = 0; i < fields.size(); i++) {
			SerFormatField field = fields.get(i);
			if (! field.isDelimiter())
				((SerIntField)field).setValue(timeFormatHelper.get(field.getType()));
		}
		
	}
	
}
