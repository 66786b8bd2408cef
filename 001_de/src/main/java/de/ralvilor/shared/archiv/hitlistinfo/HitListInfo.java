package de.ralvilor.shared.archiv.hitlistinfo;

import com.sytavia.blueline.BlueLineException;
import com.sytavia.blueline.IHighlight;
import com.sytavia.blueline.IHitListInfo;
import com.sytavia.blueline.IHotSpot;
import com.sytavia.blueline.ISerClassFactory;

import de.ralvilor.bluelineimpl.interfaces.IDescriptorValueTransformator;
import de.ralvilor.shared.archiv.RepresentationPart;
import de.ralvilor.shared.util.XMLParserException;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Iterator;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * Hit list entry built from the XML of one representation part.
 */
public class HitListInfo implements IHitListInfo {

	protected byte[] raw;
	protected Ident ident = new Ident();
	protected Highlights highlights = new Highlights();
	protected Hotspots hotspots = new Hotspots();
	protected DocExtract docExtract;
	protected transient Logger logger = Logger.getLogger("blueline.hitlistinfo");
	
	/**
	 * The root must be named XML in any case, otherwise XMLParserException. Only the first DOC
	 * child is read, and inside it IDENT, HIGHLIGHTS, HOTSPOTS and DOCEXTRACT are all required.
	 */
	public HitListInfo(BufferedInputStream in,
			IDescriptorValueTransformator transformator,
			ISerClassFactory factory) throws BlueLineException {
		RepresentationPart part = new RepresentationPart(in, transformator);
		// raw keeps the unparsed bytes; getRaw returns this same array.
		raw = part.getRawData();
		SAXBuilder builder = new SAXBuilder();
		// do not resolve external entities of the received XML
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		try {
			Document doc = builder.build(new ByteArrayInputStream(raw));
			Element root = doc.getRootElement();
			if (root.getName().equalsIgnoreCase("XML")) {
				Iterator it = root.getChildren("DOC").iterator();
				if (it.hasNext()) {
					Object o = it.next();
					if (o instanceof Element) {
						Element el = (Element)o;
						ident = new Ident(el);
						highlights = new Highlights(el);
						hotspots = new Hotspots(el);
						docExtract = new DocExtract(el);
					} else {
						docExtract = new DocExtract("HitListInfo contains no data.");
						logger.warn("Wrong HitlistInfo-XML (XML is empty).");
					}
				} else {
					// Without a DOC child no exception is thrown; ident, highlights and hotspots
					// keep their empty defaults and the extract holds this text.
					docExtract = new DocExtract("HitListInfo contains no data.");
					logger.warn("Wrong HitlistInfo-XML (XML is empty).");
				}
			} else {
				throw new XMLParserException("Wrong XML-File");
			}
		} catch (JDOMException e) {
			logger.error("Exception occured", e);
			throw new XMLParserException(e.getMessage());
		} catch (IOException e) {
			logger.error("Exception occured", e);
			throw new XMLParserException(e.getMessage());
		}
	}

	/**
	 * 
	 * <ul>
	 * <li>Returns the number of the representation of the found document.</li>
	 * </ul>
	 * @return representation number
	 */
	public int getRepresentationNumber() {
		return(ident.getRepNr());
	}

	/**
	 * 
	 * <ul>
	 * <li>Returns the number of the part of the found document.</li>
	 * </ul>
	 * @return part number
	 */
	public int getPartNumber() {
		return(ident.getPartNr());
	}

	/**
	 * 
	 * <ul>
	 * <li>Returns the primary key of the found document.</li>
	 * </ul>
	 * @return primary key
	 */
	public String getPrimaryKey() {
		return(ident.getPrimaryKey());
	}

	/**
	 * 
	 * <ul>
	 * <li>Returns the highlight elements and the location of the words in the representation.</li>
	 * </ul>
	 * @return highlights
	 */
	public IHighlight[] getHighlights() {
		// The cast through Object compiles for any array; it succeeds at runtime only if Highlight
		// implements IHighlight.
		return((IHighlight[])(Object)highlights.getHighlights());
	}

	/**
	 * 
	 * <ul>
	 * <li>Returns the hotspot elements and the location of the words in the representation.</li>
	 * </ul>
	 * @return hotspots
	 */
	public IHotSpot[] getHotSpots() {
		return(hotspots.getHotspots());
	}

	/**
	 * 
	 * <ul>
	 * <li>Returns the text extract for the found document.</li>
	 * </ul>
	 * @return text extract
	 */
	public String getExtract() {
		return(docExtract.getExtract());
	}

	public byte[] getRaw() {
		return(raw);
	}
	
}
