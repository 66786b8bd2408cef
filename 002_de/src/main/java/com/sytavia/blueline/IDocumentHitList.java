/*
 * Query result: the returned documents and the total hit count as a long.
 */
package com.sytavia.blueline;

public interface IDocumentHitList {

	public IDocument[] getDocuments();

	public long getTotalHitCount();
}
