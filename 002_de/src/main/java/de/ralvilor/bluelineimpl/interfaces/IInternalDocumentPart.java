/*
 * Extends the listener view of a document part with internal operations: input and new files,
 * dirty and new-part state, position index, temporary ID, data store and storage locators, content
 * links, and read-access audit logging.
 */
package de.ralvilor.bluelineimpl.interfaces;

import com.sytavia.blueline.BlueLineException;
import com.sytavia.blueline.ContentLinkType;
import com.sytavia.blueline.IDataStore;

import java.io.File;
import java.util.Date;

/**
 * Interface that marks logic needed for internal programming.
 *
 */
public interface IInternalDocumentPart extends IDocumentPartForListener {
	
	public File getInputFile();
	
	public String getServerType();
	
	public Date getModificationDate();

	public boolean isDirty();
	
	public String getFilenameFromContentObjectAndFDE() throws BlueLineException;
	
	public void setDataStore(IDataStore tempDataStore, String ownerID) throws BlueLineException;

	public String getTemporaryID();

	/**
	 * setIndex and getIndex form a pair, but only the setter declares BlueLineException.
	 */
	public void setIndex(int i) throws BlueLineException;

	public int getIndex();

	public void setContentLink(ContentLinkType sourceTaskTitle, String id) throws BlueLineException;

	public void addStorageLocator(IDataStore ds, String locator);

	public void logAuditTrailForReadAccess();

	public File getNewFile();

	public boolean isNewDocumentPart();
}
