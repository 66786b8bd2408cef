package de.ralvilor.bluelineimpl.tools;

import java.text.ParseException;

public class SerVarIntField extends SerIntField {
	
	private static final long serialVersionUID = -1103420448179224545L;

	int  maxLength;
    private String delimiters;
	
	
	/**
	 * Constructs a new number field with the maximum length and length for fixed field definition.
	 * @param p_Type       Field type
	 * @param p_Length     Length of the field. 
	 * @param p_MaxLength  Maximum length of the field
	 * @param p_Delimiters Characters that end the field.
	 */
	public SerVarIntField(int p_Type, int p_Length, int p_MaxLength, String p_Delimiters) {
		super(p_Type, p_Length);
		maxLength = p_MaxLength;
		delimiters = p_Delimiters;
	}

	public boolean isFixed() {
		return false;
	}

	public int getMaxLength() {
		return maxLength;
	}

	
	/**
	 * Reads up to the next delimiter or the input end; the maximum length is not applied here.
	 */
	public void parse(String p_Value, SerParsePosition p_Pos) throws ParseException {
		int begin = p_Pos.getIndex();
		wildcards = false;
		
		int i;
		for (i=begin; i < p_Value.length(); i++) {
			char c = p_Value.charAt(i);
			
			if (-1 != delimiters.indexOf(c))
				break;
			
			if (c == '?')
				wildcards = true;
			
			else if (c == '*') {
				wildcards = true;
				p_Pos.setDone(true);
				// A '*' on the last field consumes the rest of the input.
				if (p_Pos.isLast())
					i = p_Value.length();
				else
					i++;
				break;
			} 
		}
		p_Pos.setIndex(i);
		text = p_Value.substring(begin, i);
		
		if (wildcards) 
			return;
		
		try {
			
			value = Long.parseLong(text);
			
		} catch (NumberFormatException e) {
			// Text that is not a number is tolerated only once the position is done, and then
			// becomes the wildcard "*".
			if (! p_Pos.isDone())
				throw new ParseException("not a integer value: " + text, i);
			text = "*";
			wildcards = true;
		}
	}
	
	
	public StringBuffer format(StringBuffer p_InBuf) {
		
		if (null == p_InBuf)
			return null;
		
		if (wildcards)
			return p_InBuf.append(text);
		// Padded with zeros to at least the field length, e.g. 7 with length 2 gives "07".
		return p_InBuf.append(SerStringFormatter.padLeft(value, length));
	}

}
