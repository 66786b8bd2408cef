package de.ralvilor.bluelineimpl.interfaces;

import com.sytavia.blueline.BlueLineException;
import com.sytavia.blueline.IAdditionalItems;
import com.sytavia.blueline.IDocument;
import com.sytavia.blueline.ISessionAware;

/**
 * Marks internal document logic
 *
 */
public interface IInternalDocument extends IDocument, ISessionAware {
	/**
	 * Marks the document as external. Can fail with BlueLineException.
	 */
	public void markAsExternal() throws BlueLineException;
	
	/**
	 * Additional items are looked up by name.
	 */
	public IAdditionalItems getAdditionalItems(String name) throws BlueLineException;

	/**
	 * Reports unsaved local changes.
	 */
	public boolean isDirty();
	
	/**
	 * After the next save, copy class rights from the document class and save
	 * 
	 * @throws BlueLineException if the rights cannot be set
	 */
	public void copyRightsFromClass() throws BlueLineException;

	/**
	 * Refresh the document data from the server.
	 * 
	 * @param alsoRefreshContentItems refresh currently loaded content objects (renditions)
	 * @param alsoRefreshRights refresh the rights
	 * @throws BlueLineException if the refresh operation fails
	 */
	public void refresh(boolean alsoRefreshContentItems, boolean alsoRefreshRights) throws BlueLineException;
}
