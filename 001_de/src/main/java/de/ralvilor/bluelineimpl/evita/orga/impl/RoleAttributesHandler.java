/*
 * Parses and rebuilds a role's comma-separated attributes string. An optional "DELETED:" prefix
 * marks the role invalid, the tokens M, L and A set the position, and every other trimmed token is
 * kept in order. For example, "DELETED:A,x, y" yields invalid, position "A" and attributes [x, y],
 * which rebuild as "DELETED:A,x,y".
 */
package de.ralvilor.bluelineimpl.evita.orga.impl;

import java.util.Iterator;
import java.util.Vector;

public class RoleAttributesHandler {
	
	private Vector attributes=new Vector();
	private boolean isValid=true;
	private String position="M";
	
	public RoleAttributesHandler() {
		super();
	}

	public RoleAttributesHandler(String string) {
		super();
		if (string==null) return;
		
		String attrs;
		if (string.startsWith("DELETED:")) {
			this.isValid=false;			// evaluate invalidity
			// 8 is the length of "DELETED:".
			attrs=string.substring(8);
		} else {
			attrs=string;
		}
		
		String[] values=attrs.split(",");
		
		for (int i=0;i<values.length;i++) {
			// When several position tokens appear, the last one wins. An empty input splits into
			// one empty token, which is kept as an attribute and rebuilds as "M,".
			if (values[i].trim().equals("M")) {
				this.position="M";
			} else
			if (values[i].trim().equals("L")) {
				this.position="L";
			} else
			if (values[i].trim().equals("A")) {
				this.position="A";
			} else {
				this.attributes.add(values[i].trim());
			}
		}
	}
	
	public boolean isValid() {
		return this.isValid;
	}
	public void setValid(boolean isValid) {
		this.isValid=isValid;
	}

	public String getPosition() {
		return this.position;
	}
	
	public void setPosition(String position) {
		this.position=position;
	}

	
	public String getAttributesString() {
		StringBuffer sb=new StringBuffer();
		// position and validity is added right in the
		// beginning
		if (!this.isValid) {
			// The position always comes first, so a rebuilt string parses back to the same
			// position and validity.
			sb.append("DELETED:" + this.position);
		} else {
			sb.append(this.position);
		} 
		Iterator it=this.attributes.iterator();
		
		while(it.hasNext()) {
			String attr=(String) it.next();
			sb.append("," + attr);
		}
		
		return sb.toString();
	}
	
}
