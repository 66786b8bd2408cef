package de.ralvilor.shared.archiv.hitlistinfo;

import de.ralvilor.shared.util.Highlight;
import de.ralvilor.shared.util.XMLParserException;

import java.util.Iterator;
import java.util.Vector;

import org.jdom.Element;

public class Highlights {

	public static final String ELEMENT_NAME = "HIGHLIGHTS";
	public static final String ELEMENT_NAME2 = "LOCATION";
	
	protected Highlight[] highlights;
	
	/**
	 * An unparsed instance returns an empty array rather than null.
	 */
	public Highlights() {
		highlights = new Highlight[0];
	}
	
	/**
	 * Every LOCATION under the first HIGHLIGHTS child becomes a Highlight. A missing HIGHLIGHTS
	 * element throws, while one with no LOCATION children yields an empty array.
	 */
	public Highlights(Element root) throws XMLParserException {
        Vector hl = new Vector();
		Iterator it = root.getChildren(ELEMENT_NAME).iterator();
        if (it.hasNext()) {
            Object o = it.next();
            if (o instanceof Element) {
                Element el = (Element)o;
                Iterator it2 = el.getChildren(ELEMENT_NAME2).iterator();
                while(it2.hasNext()) {
                    Object o2 = it2.next();
                    if (o2 instanceof Element) {
                        Element el2 = (Element)o2;
                        hl.addElement(new Highlight(el2));
                    }
                }
                highlights = new Highlight[hl.size()];
                hl.copyInto(highlights);
            } else {
				   throw new XMLParserException("Wrong XML-File");
			   }
		} else {
               throw new XMLParserException("Wrong XML-File");
          }
	}
	
	/**
	 * Returns the stored array itself, so callers share it.
	 */
	public Highlight[] getHighlights() {
		return(this.highlights);
	}

	/**
	 * <ul>
	 *   <li>Sets the highlight elements to be returned.</li>
	 * </ul>
	 * @param highlights
	 */
	public void setHighlights(Highlight[] highlights) {
		this.highlights = highlights;
	}

}
