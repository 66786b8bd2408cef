/*
 * Collects Hotspot objects from the LOCATION children of the first HOTSPOTS child of a given
 * element, in document order. The default constructor yields an empty array. The parsing
 * constructor throws XMLParserException when there is no HOTSPOTS child, while an empty HOTSPOTS
 * gives an empty array.
 */
package de.ralvilor.shared.archiv.hitlistinfo;

import de.ralvilor.shared.util.XMLParserException;

import java.util.Iterator;
import java.util.Vector;

import org.jdom.Element;

public class Hotspots {

	public static final String ELEMENT_NAME = "HOTSPOTS";
	public static final String ELEMENT_NAME2 = "LOCATION";
	
	/**
	 * Public and returned by getHotspots without copying, so callers share it and can change it.
	 */
	public Hotspot[] hotspots;

	public Hotspots() {
		hotspots = new Hotspot[0];
	}
	
	public Hotspots(Element root) throws XMLParserException {
        Vector hss = new Vector();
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
                        // An attribute error in any single LOCATION aborts the whole list.
                        hss.addElement(new Hotspot(el2));
                    }
                }
                hotspots = new Hotspot[hss.size()];
                hss.copyInto(hotspots);
            } else {
				   throw new XMLParserException("Wrong XML-File");
			   }
		} else {
               throw new XMLParserException("Wrong XML-File");
          }
	}
	
	public Hotspot[] getHotspots() {
		return(this.hotspots);
	}

	public void setHotspots(Hotspot[] hotspots) {
		this.hotspots = hotspots;
	}

}
