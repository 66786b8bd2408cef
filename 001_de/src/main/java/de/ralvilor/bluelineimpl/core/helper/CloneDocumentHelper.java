/*
 * Builds a new version of a document and fills it with the original's descriptors and
 * representations, swapping exactly one part document for a given replacement.
 */
package de.ralvilor.bluelineimpl.core.helper;

import com.sytavia.blueline.IDocument;
import com.sytavia.blueline.IDocumentPart;
import com.sytavia.blueline.IDocumentServer;
import com.sytavia.blueline.IRepresentation;
import com.sytavia.blueline.ISerClassFactory;
import com.sytavia.blueline.ISession;
import com.sytavia.blueline.IValueDescriptor;

public class CloneDocumentHelper {

	/**
	 * Representation and part indexes count from zero. If no pair matches, e.g. index -1, every
	 * part is taken over and nothing is replaced. Other parts are rebuilt from their FDE and raw
	 * data, while the replacement is added as given.
	 */
	public static IDocument cloneDocumentReplace(ISerClassFactory classfactory, IDocumentServer docServer, ISession session, IDocument doc, 
			IDocumentPart replaceDocumentPart, int replaceRepresentationIndex, int replacePartDocumentIndex) throws Exception {
		
		IDocument clonedDoc = docServer.getNewDocumentVersion(doc, session);
		
		//Kopie der Deskriptoren erzeugen:
		IValueDescriptor[] descriptors = doc.getDescriptorList();
        for (int i = 0; i < descriptors.length; i++) {
        	IValueDescriptor newDescriptor = ValueDescriptorHelper.createCopy(classfactory, descriptors[i]);
	        clonedDoc.addDescriptor(newDescriptor);
	    }
        
        //Den "Clone" der Datei erzeugen
        IRepresentation[] reps = doc.getRepresentationList();
        for (int i=0; i< reps.length; i++) {
        	clonedDoc.addRepresentation(reps[i].getType(), reps[i].getDescription());
        	for (int num=0; (num < reps[i].getPartDocumentCount()); num++) {
        		IDocumentPart docPart;
        		if(i == replaceRepresentationIndex && num == replacePartDocumentIndex) {
        			docPart = replaceDocumentPart;
        		}else {
	        		docPart = reps[i].getPartDocument(num);
	        		// Neues Teildokument aus FDE und Rohdaten erzeugen
	        		docPart = classfactory.getDocumentPartInstance(docPart.getFDE(), docPart.getRawData());
        		}
        		// Relies on addRepresentation appending at index i, so that getRepresentation(i)
        		// reaches the representation just added.
        		clonedDoc.getRepresentation(i).addPartDocument(docPart);
	        }
        }
		
		return clonedDoc;
	}

}
