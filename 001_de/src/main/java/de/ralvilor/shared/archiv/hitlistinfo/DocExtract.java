/*
 * Reads a text extract from the first DOCEXTRACT child of a given element, or takes a ready
 * message as it is. The element's text is used unless it holds CDATA sections, in which case the
 * text of the last one wins. Then &quot;, &gt; and &lt; are turned back into characters, so "a
 * &lt;b&gt;" becomes "a <b>". Without a DOCEXTRACT child an XMLParserException is thrown.
 */
package de.ralvilor.shared.archiv.hitlistinfo;

import de.ralvilor.shared.util.XMLParserException;

import java.util.Iterator;
import java.util.List;

import org.jdom.CDATA;
import org.jdom.Element;

public class DocExtract {

	public final static String ELEMENT_NAME = "DOCEXTRACT";
	
	protected String extract;
	
	public DocExtract(String message) {
		extract = message;
	}
	
	public DocExtract(Element root) throws XMLParserException {
		Iterator it = root.getChildren(ELEMENT_NAME).iterator();
		if (it.hasNext()) {
			Object o = it.next();
			if (o instanceof Element) {
				Element el = (Element)o;
				extract = el.getText();
				List list = el.getContent();
				Iterator listit = list.iterator();
				while (listit.hasNext()) {
					o = listit.next();
					if (o instanceof CDATA) {
						CDATA cdata = (CDATA)o;
						extract = cdata.getText();
					}
				}
				extract = extract.replaceAll("&quot;","\"");
				extract = extract.replaceAll("&gt;",">");
				extract = extract.replaceAll("&lt;","<");
			} else {
				throw new XMLParserException("Wrong XML-File");
			}
		} else {
			throw new XMLParserException("No text extract available.");
		}
	}

	/**
	 * <ul>
	 *   <li>Returns the text extract for the found document.</li>
	 * </ul>
	 * 
	 * @return text extract
	 */
	public String getExtract() {
		return(this.extract);
	}

}
