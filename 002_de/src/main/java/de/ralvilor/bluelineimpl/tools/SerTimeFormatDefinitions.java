/*
 * Maps time pattern tokens to format fields. h, n, s and c give hour, minutes, seconds and seconds
 * of day with variable width; the doubled letters give fixed-width, zero-padded forms; delimiter
 * characters give delimiter fields. SerTimeFormat calls getInstance for each token and stops at
 * the first null.
 */
package de.ralvilor.bluelineimpl.tools;

import java.text.ParseException;

public class SerTimeFormatDefinitions {

	public static final String DELIMITERS = "^!/(){}~-_.:,;";

	public static final int UNKNOWN      = -1;
	public static final int DELIMITER    = 1;
	public static final int HOUR         = 2;
	public static final int ZHOUR        = 3;
	public static final int MINUTES      = 4;
	public static final int ZMINUTES     = 5;
	public static final int SECONDS      = 6;
	public static final int ZSECONDS     = 7;
	public static final int SECONDS_OF_DAY   = 8;
	public static final int ZSECONDS_OF_DAY  = 9;
	
	/**
	 * Method creates a new format field according the pattern specification.
	 * If the pattern is a delimiter then a delimiter field is returned. 
	 * If the input can't be interpreted null value is returned.
	 * 
	 * @param p_Pattern Pattern string to interpret.
	 * @return New field.
	 */
	public static SerFormatField getInstance(String p_Pattern) throws ParseException {
		
		// parse returns -1 for any token it does not recognize.
		int type = parse(p_Pattern);		
		if (-1 == type) 
			return null;
		
		if (DELIMITER == type)
			return new SerDelimiterField(p_Pattern, type);
		
		// Example: "hh" maps to ZHOUR, which is fixed with length 2; "h" becomes a SerVarIntField
		// of length 1 and maximum 2 that ends at any delimiter.
		if (isFixed(type)) 
			return new SerFixIntField(type, getLength(type));
		
		return new SerVarIntField(type, getLength(type), getMaxLength(type), DELIMITERS);
	}
	
	public static int parse(String p_Str) throws ParseException {
		
		if (p_Str.equals("h"))
			return HOUR;
		if (p_Str.equals("hh"))
			return ZHOUR;
		if (p_Str.equals("n"))
			return MINUTES;
		if (p_Str.equals("nn"))
			return ZMINUTES;
		if (p_Str.equals("s"))
			return SECONDS;
		if (p_Str.equals("ss"))
			return ZSECONDS;
		if (p_Str.equals("c"))
			return SECONDS_OF_DAY;
		if (p_Str.equals("cc"))
			return ZSECONDS_OF_DAY;
		
		// This is a substring test, so a token such as ":" or ".:" that occurs inside DELIMITERS
		// counts as a delimiter.
		if (DELIMITERS.indexOf(p_Str) != -1) 
			return DELIMITER;
				
		return -1;
	}

	public static int getLength(int p_Field) {
		
		switch (p_Field) {
		case HOUR:
			return 1;
		case ZHOUR:
			return 2;
		case MINUTES:
			return 1;
		case ZMINUTES:
			return 2;
		case SECONDS:
			return 1;
		case ZSECONDS:
			return 2;
		case SECONDS_OF_DAY:
			return 1;
		case ZSECONDS_OF_DAY:
			return 5;
		}
		// Non-time types, such as DELIMITER, get length 0.
		return 0;
	}

	public static int getMaxLength(int p_Field) {
		
		switch (p_Field) {
		case HOUR:
		case MINUTES:
		case SECONDS:
			return 2;
		case SECONDS_OF_DAY:
			return 5;
		}
		// Fixed types fall back to their fixed length here, so ZSECONDS_OF_DAY has maximum 5.
		return getLength(p_Field);
	}

	public static boolean isFixed(int p_Field) {

		switch (p_Field) {
		case ZHOUR:
		case ZMINUTES:
		case ZSECONDS:
		case ZSECONDS_OF_DAY:
			return true;
		}
		return false;
	}
}
