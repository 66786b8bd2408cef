/*
 * Turns a 36-character ID that has '9' at index 14 and starts with the given prefix into a
 * four-character external ID; any other ID is returned unchanged.
 */
package de.ralvalix.tools;

import org.apache.commons.logging.Log;

public class MigrationUtils
{
/**
 * Logger for all messages.
 */
private static final Log log = BluelineUtils.getLog(MigrationUtils.class);

	private static String getItaId(String prefix,String id)
	{
		if (id==null) return null;
		
		String itaId = null; 
	    try
	    {
		    if (id.length()==36 && id.charAt(14)=='9' && id.startsWith(prefix))
		    {
		    	String s[] = new String[4];
		    	// Reads the hex pairs at indices 28–29, 30–31, 32–33 and 34–35; for example, pairs
		    	// 41 42 43 44 give ABCD.
		    	for (int i=0; i<4; i++) s[i] = id.substring(2*i+28,2*i+30);
		    	char chars[] = new char[4];
		    	for (int i=0; i<4; i++) chars[i] = (char) Integer.parseInt(s[i],16);
		    	itaId = new String(chars); 
		    }
	    }
	    catch (Exception e)
	    {
	    	// A non-hex pair makes parseInt throw, so the result stays null and getExternalId
	    	// falls back to the input.
	    	log.info ("Invalid attribute id",e);
	    }
	    return itaId;
    }
	
	public static String getExternalId(String prefix,String id)
	{
		String extId = getItaId(prefix,id);
		if (extId!=null) return extId;
		else return id;
	}
	    
}
