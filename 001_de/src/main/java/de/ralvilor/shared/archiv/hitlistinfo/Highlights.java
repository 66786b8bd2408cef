/*
 * Builds Highlight objects from the LOCATION children of the first HIGHLIGHTS child of a given
 * element, keeping document order. The default constructor gives an empty array. The parsing
 * constructor throws XMLParserException when HIGHLIGHTS is missing or a transform fails, and gives
 * an empty array for an empty HIGHLIGHTS.
 */
package de.ralvilor.shared.archiv.hitlistinfo;

import de.ralvilor.shared.util.Highlight;
import de.ralvilor.shared.util.XMLParserException;

import java.util.Iterator;
import java.util.Vector;

import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;

import org.jdom.Element;
import org.jdom.transform.JDOMSource;

public class Highlights {

	public static final String ELEMENT_NAME = "HIGHLIGHTS";
	public static final String ELEMENT_NAME2 = "LOCATION";
	
	/**
	 * Not null after either constructor; setHighlights may replace it with any array, including
	 * null.
	 */
	protected Highlight[] highlights;
	
	public Highlights() {
		highlights = new Highlight[0];
	}
	
	public Highlights(Element root) throws XMLParserException {
        Vector hl = new Vector();
		// Only the first HIGHLIGHTS child is read; later ones are ignored.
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
                        // Highlight reads a DOM element, so the LOCATION element is copied into
                        // a DOM document first.
                        DOMResult dom = new DOMResult();
                        try {
                            // A new identity transformer is made for each LOCATION. The DOMResult
                            // was given no node, so the transform creates a fresh Document, which
                            // the cast below relies on.
                            TransformerFactory.newInstance().newTransformer().transform(new JDOMSource(el2), dom);
                        } catch (TransformerException e) {
                            throw new XMLParserException(e);
                        }
                        // An exception from any single LOCATION aborts the whole list, so nothing
                        // is kept.
                        hl.addElement(new Highlight(((org.w3c.dom.Document)dom.getNode()).getDocumentElement()));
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
	 * Returns the stored array itself, not a copy, so callers share it with this object.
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
