/*
 * Holds one hit location read from attributes of an element: content text, offset, length and
 * relevance. CONTENT is read as it is, so it may be null. OFFSET and LEN go through
 * Integer.parseInt and RELEVANCE through Double.parseDouble, so a missing or non-numeric value
 * throws their runtime NumberFormatException or NullPointerException rather than
 * XMLParserException.
 */
package de.ralvilor.shared.archiv.hitlistinfo;

import com.sytavia.blueline.IHotSpot;

import de.ralvilor.shared.util.XMLParserException;

import org.jdom.Element;

public class Hotspot implements IHotSpot {

	public static final String CONTENT = "CONTENT";
	public static final String OFFSET = "OFFSET";
	public static final String LEN = "LEN";
	public static final String RELEVANCE = "RELEVANCE";
	
	protected String content;
	protected int offset;
	protected int len;
	protected double relevance;
	
	public Hotspot(Element root) throws XMLParserException {
		content = root.getAttributeValue(CONTENT);
		offset = Integer.parseInt(root.getAttributeValue(OFFSET));
		len = Integer.parseInt(root.getAttributeValue(LEN));
		relevance = Double.parseDouble(root.getAttributeValue(RELEVANCE));
	}

	
	/* (non-Javadoc)
	 * @see com.sytavia.blueline.IHotSpot#getContent()
	 */
	public String getContent() {
		return(this.content);
	}
	
	/* (non-Javadoc)
	 * @see com.sytavia.blueline.IHotSpot#getOffset()
	 */
	public int getOffset() {
		return(this.offset);
	}
	
	/* (non-Javadoc)
	 * @see com.sytavia.blueline.IHotSpot#getLen()
	 */
	public int getLen() {
		return(this.len);
	}
	
	/* (non-Javadoc)
	 * @see com.sytavia.blueline.IHotSpot#getRelevance()
	 */
	public double getRelevance() {
		return(this.relevance);
	}


	public void setContent(String content) {
		this.content = content;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public void setLen(int len) {
		this.len = len;
	}

	/**
	 * Takes an int, which is widened to double when stored, so fractional relevance can only come
	 * from parsing.
	 */
	public void setRelevance(int relevance) {
		this.relevance = relevance;
	}

}
