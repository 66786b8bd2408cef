package de.ralvilor.bluelineimpl.tools;

/**
 *  The class provides method to convert or initialize strings
 *  like formatting number string with zeros or white blanks.
 *  @see SerTimeFormat
 */
public class SerStringFormatter {

	/**
	 * Instance methods change this buffer in place. When built from a StringBuffer, it is the
	 * caller's own buffer.
	 */
	private StringBuffer sb = null;
	
	public SerStringFormatter(String p_Value) 
	{
		sb = new StringBuffer(p_Value);
	}
	
	public SerStringFormatter(StringBuffer p_Value) 
	{
		sb = p_Value;
	}



	/**
	 * Pads a string on the left side with a character e.g. the number "1" is converted
	 * to "0001" in case of with a length of 4 and with a zero.  
	 * @param p_Length  Length of the result string.
	 * @param p_PadWith Character to use for padding.
	 * @return New String.
	 */
	public String padLeft(int p_Length, char p_PadWith) {
		
		// Inserts p_Length minus the current length characters. Longer values are left as they are
		// and never cut.
		for(int i=sb.length(); i < p_Length; i++)
			sb.insert(0, p_PadWith);
		return sb.toString();
	}

	/**
	 * Pads a string on the left side with blanks e.g. the string "1" to "   1" in case 
	 * of with a length of 4.
	 * @param p_Length Length of the result string.
	 * @return New string.
	 */
	public String padLeft(int p_Length) {
		return padLeft(p_Length, ' ');
	}
	
	/**
	 * Pads a string on the left side with a character e.g. the number "1" is converted
	 * to "0001" in case of with a length of 4 and with a zero.  
	 * @param p_Value	String to convert.
	 * @param p_Length  Length of the result string.
	 * @param p_PadWith Character to use for padding.
	 * @return New String.
	 */
	public static String padLeft(String p_Value, int p_Length, char p_PadWith) {
		SerStringFormatter sf = new SerStringFormatter(p_Value);
		return sf.padLeft(p_Length, p_PadWith);
	}
	
	/**
	 * Pads a string on the left with blanks e.g. "1" to "   1" in case of with a length of 4.
	 * @param p_Value	String to convert.
	 * @param p_Length  Length of the result string.
	 * @return New string
	 */
	public static String padLeft(String p_Value, int p_Length) {
		return padLeft(p_Value, p_Length, ' ');
	}

	/**
	 * Pads a number on the left side with zeros e.g. "1" to "0001"  in case of with a length of 4.
	 * @param p_Value	Number to convert.
	 * @param p_Length  Length of the result string. 
	 * @return New string.
	 */
	public static String padLeft(int p_Value, int p_Length) {
		// Zeros go in front of any sign, e.g. -5 with length 4 gives "00-5".
		return padLeft(Integer.toString(p_Value), p_Length, '0');
	}

	/**
	 * Pads a number on the left side with zeros e.g. "1" to "0001"  in case of with a length of 4.
	 * @param p_Value	Number to convert.
	 * @param p_Length Length of the result string.
	 * @return New string.
	 */
	public static String padLeft(long p_Value, int p_Length) {
		return padLeft(Long.toString(p_Value), p_Length, '0');
	}
	
	
	/**
	 * Pads the instance string on the right side with a character e.g. the string "a" is converted
	 * to "a...." in case of with a length of 5 and with dots.  
	 * @param p_Length  Length of the result string.
	 * @param p_PadWith Character to use for padding.
	 * @return The string.
	 */
	public String padRight(int p_Length, char p_PadWith) {
		for(int i=sb.length(); i < p_Length; i++)
			sb.append(p_PadWith);
		return sb.toString();
	}
	
	/**
	 * Pads the instance string on the right side with blanks e.g. the string "a" is converted
	 * to "a    " in case of with a length of 5.  
	 * @param p_Length  Length of the result string.
	 * @return The string.
	 */
	public String padRight(int p_Length) {
		return padRight(p_Length, ' ');
	}

	
	
	/**
	 * Static form of padRight; works on a new buffer holding p_Value.
	 */
	public static String padRight(String p_Value, int p_Length, char p_PadWith) {
		SerStringFormatter sf = new SerStringFormatter(p_Value);
		return sf.padRight(p_Length, p_PadWith);
	}
	
	/**
	 * Pads a string on the right side with blanks e.g. "1" to "1   " in case of with a length of 4.
	 * @param p_Value	String to convert.
	 * @param p_Length  Length of the result string.
	 * @return New string.
	 */
	public static String padRight(String p_Value, int p_Length) {
		return padRight(p_Value, p_Length, ' ');
	}

	/**
	 * Pads both sides of a string evenly with the character e.g. "1" to "  1  " in case of with a length of 5
	 * and a blank as character.
	 * @param p_Value	String to convert.
	 * @param p_Length  Length of the result string.
	 * @param p_PadWith Character to use for padding.
	 * @return New string.
	 */	
	public static String pad(String p_Value, int p_Length, char p_PadWith) {
 		
 		// Both sides get the same count, so the result has length p_Value.length() + 2 * padDots.
 		// With an odd difference it is one short, e.g. "1" with length 4 gives " 1 ". A value
 		// longer than p_Length is returned unchanged.
 		int padDots = (p_Length - p_Value.length()) / 2;
		return padRight( padLeft(p_Value, padDots + p_Value.length(), p_PadWith) , padDots * 2 + p_Value.length(), p_PadWith);
	}


	/**
	 * Pads both sides of a string evenly with blanks e.g. "1" to "  1  " in case of with a length of 5.
	 * @param p_Value	String to convert.
	 * @param p_Length  Length of the result string.
	 * @return New string.
	 */	
	public static String pad(String p_Value, int p_Length) {
 		return pad(p_Value, p_Length, ' ');
	}

	/**
	 * Builds a new string of the same length and leaves the buffer unchanged, e.g. "a b:c=d" gives
	 * "a_b_c_d".
	 */
	public String toPropertyKey() {
		StringBuffer nsb = new StringBuffer(sb.length());
		for (int i=0; i < sb.length(); i++) {
			char c = sb.charAt(i);
			// separators and whitespace are replaced by underscores
			switch (c) {
			case ',':
			case ';':
			case ':':
			case '=':
			case ' ':
			case '\t':
			case '\r': 
			case '\n': 
				nsb.append('_');
				break;
			default:
				nsb.append(c);
			}
		}
		return nsb.toString();
	}

	public static String toPropertyKey(String p_Value) {
		SerStringFormatter sf = new SerStringFormatter(p_Value);
		return sf.toPropertyKey();
	}
	
}
