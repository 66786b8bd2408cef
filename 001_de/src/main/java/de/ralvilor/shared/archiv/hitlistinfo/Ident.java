/*
 * Reads a representation number, a part number and a primary key from the attributes of the first
 * IDENT child of a given element. A missing IDENT throws XMLParserException. A missing or
 * non-numeric REP_NBR or PART_NBR throws NumberFormatException from Integer.parseInt, while a
 * missing EXT_PRIM only leaves the key null.
 */
package de.ralvilor.shared.archiv.hitlistinfo;

import de.ralvilor.shared.util.XMLParserException;

import java.util.Iterator;

import org.jdom.Element;

public class Ident {

	public final static String ELEMENT_NAME = "IDENT";
	
	public final static String REP_NBR = "REP_NBR";
	public final static String PART_NBR = "PART_NBR";
	public final static String EXT_PRIM = "EXT_PRIM";
	
	private int repNr;
	private int partNr;
	private String primaryKey;

	/**
	 * An empty ident: numbers 0, no primary key.
	 */
	Ident() {
	}

	public Ident(Element root) throws XMLParserException {
		Iterator it = root.getChildren(ELEMENT_NAME).iterator();
		// Only the first IDENT child is read; later ones are ignored.
		if (it.hasNext()) {
			Object o = it.next();
			if (o instanceof Element) {
				Element el = (Element)o;
				this.repNr = Integer.parseInt(el.getAttributeValue(REP_NBR));
				this.partNr = Integer.parseInt(el.getAttributeValue(PART_NBR));
				this.primaryKey = el.getAttributeValue(EXT_PRIM);
			} else {
				throw new XMLParserException("Wrong XML-File");
			}
		} else {
			throw new XMLParserException("Wrong XML-File");
		}
	}

	public int getRepNr() {
		return(this.repNr);
	}

	public int getPartNr() {
		return(this.partNr);
	}

	public String getPrimaryKey() {
		return(this.primaryKey);
	}

}
