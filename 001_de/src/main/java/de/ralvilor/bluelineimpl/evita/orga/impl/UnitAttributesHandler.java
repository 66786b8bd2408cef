package de.ralvilor.bluelineimpl.evita.orga.impl;

import java.util.Iterator;
import java.util.Vector;

/**
 * Stores all attribute of a unit in one String variable
 * 
 * String Format:
 * 
 * either "" or "DELETED:"
 * 
 * follow by
 * 
 * listOfAttributes: name:value, separated by ","
 * 
 * so
 * 
 * "MB:MBVALUE,AB:ABVALUE" // means 2 Attributes, MB and AB
 * 
 * "DELETED:MB:MBVALUE,AB:ABVALUE" // same as above but entity is deleted
 *
 */
public class UnitAttributesHandler {
	
	/**
	 * All attributes including their values.
	 * In the String-Rep as name-value pairs seperated by commas
	 */
	private Vector attributes = new Vector();
	
	/**
	 * Whether the entry is valid or not
	 */
	private boolean isValid = true;
		
    public UnitAttributesHandler() {
		
	}
	
	public UnitAttributesHandler(String string) {
		if (string == null)
			return;
		
		String attrs;
		if (string.startsWith("DELETED:")) {
			isValid = false;
			attrs = string.substring("DELETED:".length());
		}
		else {
		    attrs = string;
		}
		
		String[] values = attrs.split(",");
		for (int i = 0; i < values.length; i++) {
			attributes.add(values[i].trim());
		}
	}

	/**
	 * @return Returns the isValid.
	 */
	public boolean isValid() {
		return isValid;
	}

	/**
	 * @param isValid The isValid to set.
	 */
	public void setValid(boolean isValid) {
		this.isValid = isValid;
	}
	
	/**
	 * Gets the name-value pairs separated by commas including the deleted flag  
	 */
	public String getAttributesString() {
		StringBuffer sb = new StringBuffer(); 
		boolean ommitComma = true;
		
		if (!isValid) {
			sb.append("DELETED:");
		} 

		for (Iterator it = attributes.iterator(); it.hasNext();) {
			if (ommitComma) { 
				sb.append((String)it.next());
			    ommitComma = false;
			} else {
				sb.append(("," + (String)it.next()));
			}
		}

		return sb.toString();
	    
	}
		
}
