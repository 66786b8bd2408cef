/*
 * Extends folders with access to named additional items and the backing document, replacing that
 * document, and copying rights from the class; every method may throw BlueLineException.
 */
package de.ralvilor.bluelineimpl.interfaces;

import com.sytavia.blueline.BlueLineException;
import com.sytavia.blueline.IAdditionalItems;
import com.sytavia.blueline.IDocument;
import com.sytavia.foldermanager.IFolder;

public interface IInternalFolder extends IFolder {
	public IAdditionalItems getAdditionalItems(String name) throws BlueLineException;

	public IDocument getDocument() throws BlueLineException;

	public void setInternalDocument(IDocument document) throws BlueLineException;

	public void copyRightsFromClass() throws BlueLineException;
}
