/*
 * Describes one text field of a serial format and parses input against it. applyPattern reads a
 * field spec at a parse position: an optional '<' or '>' forcing lower or upper case, then a
 * '[...]' set of allowed characters, a run of '&' (exact length) or a run of '@' (up to that
 * length). A positive repeat count overrides the run length. parseString then consumes input at a
 * SerParsePosition under the state left in pattern, length, minLength and forceCase, and keeps the
 * taken text in value, which format appends.
 */
package de.ralvilor.bluelineimpl.tools;

import java.text.ParseException;
import java.text.ParsePosition;

public class SerStringFormat extends SerFormat {
	
	private static final long serialVersionUID = -1932145839187674525L;

	public static final int UPPER = 1;
	public static final int LOWER = 2;
	
	/**
	 * Allowed characters from a '[...]' group; null lets any character through the check in
	 * parseString.
	 */
	private String pattern;
	private String value;
	private int  length;

	/**
	 * When above zero, parseString reads exactly this many characters and reports short input
	 * unless the position is marked done.
	 */
	private int  minLength   = 0;
	private int  forceCase   = 0;
	
    

    public SerStringFormat() {
    }

    public SerStringFormat(String p_Str) throws ParseException {
    	applyPattern(p_Str, null, 0);
    }

    public SerStringFormat(String p_Str, ParsePosition p_Pos, int p_Repeat) throws ParseException {
    	applyPattern(p_Str, p_Pos, p_Repeat);
    }

    public void applyPattern(String p_Pattern, ParsePosition p_Pos, int p_Repeat) throws ParseException {

    	if (null == p_Pattern) 
    		return;
    	
    	if (p_Pos == null) 
    		p_Pos = new ParsePosition(0);

    	boolean done = false;
    	int pos = p_Pos.getIndex();
    	
    	// Cleared first so a spec without a group accepts any character.
    	pattern = null;

    	while (! done && pos < p_Pattern.length()) {
    		char c = p_Pattern.charAt(pos);
    		switch (c) {
    		case '<':
    			forceCase = LOWER;
    			break;
    		case '>':
    			forceCase = UPPER;
    			break;
    		case '[':
    			minLength = 0;
    			// length is set before getGroup because an '&' inside the group copies length into
    			// minLength.
    			if (0 < p_Repeat)
    				length = p_Repeat;
    			else 
    				length = 1;
    			pos = getGroup(p_Pattern, pos) - 1;
    			done = true;
    			break;
    		// Example: "&&&" with repeat 0 gives length 3 from getAll, pos ends at 3, and
    		// minLength 3 demands exactly three characters.
    		case '&':
    			if (0 < p_Repeat)
    				length = p_Repeat;
    			else 
    				pos = getAll(p_Pattern, pos) - 1;
    			minLength = length;
    			done = true;
    			break;
    		case '@':
    			minLength = 0;
    			if (0 < p_Repeat)
    				length = p_Repeat;
    			else 
    				pos = getAll(p_Pattern, pos) - 1;
    			done = true;
    			break;
    		default:
    			// Cancels the pos++ below so the character is not consumed; if no character was
    			// consumed at all, the check after the loop throws.
    			pos--;
    			done = true;
    		}
    		pos++;
    	}
    	if (pos == p_Pos.getIndex())
    		throw new ParseException("invalid time format string", pos);
    	p_Pos.setIndex(pos);
    }

	/**
	 * Returns the datatype this field supports.
	 * @see SerFormatField#getType()
	 */
	public int getType() {
		return 3;
	}

	/**
	 * Parses the input string and sets the fieldvalue of this field.
	 *   
	 * @param p_Str 		input string
	 * @param p_Pos      	index of the input string that is processed by this field
	 * @return              Returns the processed part of the input string.
	 * @throws ParseException Will be throws in case of invalid input data.  		
	 */
	public String parseString(String p_Str, SerParsePosition p_Pos) throws ParseException {
		
		int begin = p_Pos.getIndex();
		wildcards = false;
		int i;
		if (begin >= p_Str.length() && p_Pos.isDone()) {
			value = "*";
			return value;
		}

		int end;
		// Example: minLength 0, length 4, begin 2, input length 5 gives end 5, so at most three
		// characters are read.
		if (minLength > 0)
			end = begin + minLength;
		else 
			end = Math.min(p_Str.length(), begin + length);
		
		for (i = begin; i < end && i < p_Str.length(); i++) {
			char c = p_Str.charAt(i);
			
			if (c == '?')
				wildcards = true;
			
			else if (c == '*') {
				wildcards = true;
				p_Pos.setDone(true);
				// On the last field a '*' takes the rest of the allowed span; otherwise only the
				// '*' itself is consumed.
				if (p_Pos.isLast())
					i = Math.min(end, p_Str.length());
				else
					i++;
				break;
			} 
			
			else if (
					(forceCase == UPPER && ! Character.isUpperCase(c)) || 
					(forceCase == LOWER && ! Character.isLowerCase(c)) || 
					(pattern  != null && -1 == pattern.indexOf(c))) 
				throw new ParseException("invalid character '" + p_Str.charAt(i) + "'", i);
		}
		p_Pos.setIndex(i);
		value = p_Str.substring(begin, i); 

		// Example: minLength 3 and input "ab" from 0 stops at i 2, below end 3, so this throws
		// unless a '*' set done.
		if (minLength > 0 && i < end && ! p_Pos.isDone())
			throw new ParseException("input too short: " + value, i);		
		
		return value;
	}
	

	/**
	 * Returns the maximum length supported by this field.
	 * @see SerFormatField#getMaxLength()
	 */
	public int getMaxLength() {
		return length; 
	}

	public StringBuffer format(StringBuffer p_InBuf) {
		
		if (null == p_InBuf)
			return null;
		
		return p_InBuf.append(value);
	}

	/**
	 * Counts the run of identical characters starting at p_Pos, stores the count in length and
	 * returns the index just after the run.
	 */
	private int getAll(String p_Pattern, int p_Pos) {
		int count = 0 ;
		char c = p_Pattern.charAt(p_Pos);
		
		int i = p_Pos;
		while (i < p_Pattern.length() && c == p_Pattern.charAt(i)) {
			i++;
			count++;
		}

		length = count;
		return i;
	}

	/**
	 * Builds the allowed set up to ']' and returns the index after it. Example: "[a..c|x]" yields
	 * "abcx".
	 */
	private int getGroup(String p_Pattern, int p_Pos) throws ParseException {
		
		StringBuffer buf = new StringBuffer();
		
		if (p_Pattern.charAt(p_Pos++) != '[') 
			throw new ParseException("The group does not start with '['", p_Pos);
				
		boolean done = false;
		boolean fixed = false;
		int i = p_Pos;
		while (! done && i < p_Pattern.length()) {
			char c = p_Pattern.charAt(i++);
			switch (c) {
			case '.':
				// A range "a..e" extends from the last buffered character up to the end character,
				// appending b, c, d and e, then skips the second '.' and the end character.
				if (i < p_Pattern.length() && p_Pattern.charAt(i) == '.') {
					char end = p_Pattern.charAt(i+1);
					c = buf.charAt(buf.length() - 1);
					while (c < end) {
						c++;
						buf.append(c);
					}
					i += 2;
					break;
				}
				buf.append(c);
				break;
			case '|':
				break;
			case '^':
				if (i < p_Pattern.length())
					buf.append(p_Pattern.charAt(i++));
				break;
			case '>':
				forceCase = UPPER;
				break;
			case '<':
				forceCase = LOWER;
				break;
			case '&':
				fixed = true;
				break;
			case ']':
				done = true;
				break;
			default:
				buf.append(c);
			}
		}
		// The collected set is converted to the forced case so it agrees with the case test in
		// parseString.
		if (forceCase == UPPER)
			pattern = buf.toString().toUpperCase();
		else if (forceCase == LOWER)
			pattern = buf.toString().toLowerCase();		
		else
			pattern = buf.toString();
		if (fixed)
			minLength = length;
		return i;
	}
}
