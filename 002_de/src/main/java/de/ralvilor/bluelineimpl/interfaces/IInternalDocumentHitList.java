package de.ralvilor.bluelineimpl.interfaces;

import com.sytavia.blueline.IDocument;
import com.sytavia.blueline.IDocumentHitList;
import com.sytavia.blueline.IInformationObject;

import java.util.Map;

/**
 * Internal hit list that exposes its backing maps.
 */
public interface IInternalDocumentHitList extends IDocumentHitList {
	/**
	 * Documents keyed by String. The keys come from the implementation.
	 */
	public Map<String, IDocument> getDocumentMap();
	
	/**
	 * @param document the document
	 * @return arrays containing the highlight information if given
	 */
	public String[] getHighlightInformation(IDocument document);
	
	/**
	 * @param document the information object
	 * @return arrays containing the highlight information if given
	 */
	public String[] getHighlightInformation2(IInformationObject document);
	
	/**
	 * Check this before relying on fulltext scores in the hit list.
	 */
	public boolean isFulltextScoreAvailable();

	
	/**
	 * The same kind of map as getDocumentMap, but keyed to information objects.
	 */
	public Map<String, IInformationObject> getInformationObjectMap();
}
