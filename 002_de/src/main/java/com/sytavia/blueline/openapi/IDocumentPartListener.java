package com.sytavia.blueline.openapi;

import com.sytavia.blueline.IDocumentID;
import com.sytavia.blueline.IDocumentPart;

/**
 * Called before a document part is read from the server; a part returned here is used instead.
 */
public interface IDocumentPartListener {

	public IDocumentPart preAction(IDocumentID documentID, int representationNumber, int partNumber);
}
