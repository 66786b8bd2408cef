package de.ralvilor.bluelineimpl;

import com.sytavia.blueline.AuthenticationException;
import com.sytavia.blueline.BlueLineException;
import com.sytavia.blueline.FormatException;
import com.sytavia.blueline.IDescriptor;
import com.sytavia.blueline.IDocument;
import com.sytavia.blueline.IDocumentFilter;
import com.sytavia.blueline.IDocumentHitList;
import com.sytavia.blueline.IDocumentImportFilter;
import com.sytavia.blueline.IDocumentPart;
import com.sytavia.blueline.ISerClassFactory;
import com.sytavia.blueline.ISession;
import com.sytavia.blueline.IUser;
import com.sytavia.blueline.UnknownClassException;
import com.sytavia.blueline.openapi.IArchiveListener;
import com.sytavia.blueline.openapi.IKeyChangeListener;
import de.ralvilor.bluelineimpl.config.BLConfig;
import de.ralvilor.bluelineimpl.evita.security.impl.EvitaSecurityManager;
import de.ralvilor.bluelineimpl.interfaces.IInternalDocumentServer;
import de.ralvilor.shared.archiv.ArchivDescriptor;
import de.ralvilor.shared.archiv.DocumentID;
import de.ralvilor.shared.archiv.OtherSystemDescriptions;
import de.ralvilor.shared.archiv.RepresentationDescription;
import de.ralvilor.shared.archiv.UserDescription;
import de.ralvilor.shared.archiv.exception.ServerException;
import de.ralvilor.shared.archiv.filter.AsciiExportFilter;
import de.ralvilor.shared.archiv.filter.AsciiImportFilter;
import de.ralvilor.shared.archiv.filter.EmptyImportFilter;
import de.ralvilor.shared.archiv.filter.FileExportFilter;
import de.ralvilor.shared.archiv.filter.FileImportFilter;
import de.ralvilor.shared.archiv.filter.MTiff2STiff;
import de.ralvilor.shared.archiv.filter.PDFClient;
import de.ralvilor.shared.archiv.filter.PDFDocument;
import de.ralvilor.shared.archiv.filter.PDFDocumentExportFilter;
import de.ralvilor.shared.archiv.filter.TiffDocument;
import de.ralvilor.shared.archiv.filter.TiffImportFilter;
import de.ralvilor.shared.archiv.xfilter.export.ExportFilter;
import de.ralvilor.shared.archiv.xfilter.export.devices.PDFDevice;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * Server-side entry point for document searches, archiving, key updates, password queries and
 * filter creation. Every public operation taking a session rejects an invalid one before doing
 * anything else.
 */
public class DocumentServer implements IInternalDocumentServer {
    private Archiv archiv = null;

    private Seratio seratio = null;

    private transient Logger logger = Logger.getLogger("blueline");

    protected String serverKey;

    private ISerClassFactory blFactory = RALVILORClassFactory.getInstance();

	/**
	 * Method tracing is logged only when this flag is set and the logger's debug level is enabled.
	 */
	private boolean debugMethods = false;



	/**
	 * A null doc returns null, but only after the session check, so session must never be null.
	 * Folders are rejected here, while searchLatestVersion returns them unchanged.
	 */
	public IDocumentHitList searchAllVersions(IDocument doc, ISession session) throws BlueLineException {
		if ( debugMethods && logger.isDebugEnabled() ) logger.debug("... execute searchAllVersions(IDocument, ISession)");
		if (!session.isValid()) {
			throw new AuthenticationException("Session is not valid");
		}


		if (doc == null)
			return null;

		if (doc instanceof Folder)
			throw new BlueLineException("Operation not allowed for folders.");

		((EvitaSecurityManager)getSecurityManager()).checkQuery(session, doc.getDocumentID());

		IDocumentHitList documentHitList = archiv.searchAllVersions(doc, session, true);

		// Every hit is cast to Document and bound to the caller's session, so hits of any other
		// type fail here.
		if ( documentHitList.getDocuments() != null ) {
			IDocument docs[] = documentHitList.getDocuments();

			for (int i = 0; i < docs.length; i++) {
				((Document) docs[i]).setSession((Session)session);
			}
		}

		return documentHitList;
	}
	
	
	
	
	
	public IDocumentHitList searchAllVersions(ISession session, String docid, java.util.Date searchRangeBegin, java.util.Date searchRangeEnd,
			int state) throws BlueLineException {
		
		if ( debugMethods && logger.isDebugEnabled() ) logger.debug("... execute searchAllVersions(IDocument, ISession)");
		
		if (!session.isValid()) {
			throw new AuthenticationException("Session is not valid");
		}

		de.ralvilor.shared.archiv.DocumentID docID = new DocumentID(docid);
		
		((EvitaSecurityManager)getSecurityManager()).checkQuery(session, docID);

		// Only state 2 sets this flag; every other value clears it.
		IDocumentHitList documentHitList = archiv.searchAllVersions(docID, session, true, (state==2), searchRangeBegin, searchRangeEnd);
		
		IDocument docs[] = documentHitList.getDocuments();

		if ( docs != null ) {
			for (int i = 0; i < docs.length; i++) {
				((Document) docs[i]).setSession((Session)session);
			}
		}

		return documentHitList;
	}
	
	
	
	
	
	public IDocument searchLatestVersion(IDocument doc, ISession session)
			throws BlueLineException {
		if ( debugMethods && logger.isDebugEnabled() ) logger.debug("... execute searchLatestVersion(IDocument, ISession)");
		if (!session.isValid()) {
			throw new AuthenticationException("Session is not valid");
		}

		// The folder test comes before the null test, so a Folder is returned as is, without any
		// security check or search.
		if (doc instanceof Folder)
			return doc;

		if (doc == null)
			return null;

		((EvitaSecurityManager)getSecurityManager()).checkQuery(session, doc.getDocumentID());

		IDocumentHitList documentHitList = archiv.searchAllVersions(doc, session, false);
		IDocument docs[] = documentHitList.getDocuments();
		IDocument latest = null;
		if ( docs != null ) {
			int lastVersion = -1;
			int tmp = -1;
			for (int i = 0; i < docs.length; i++) {
				if (docs[i] instanceof Document)
					tmp = ((Document) docs[i]).getVersionNumber();
				else if (docs[i] instanceof Folder)
					tmp = ((Folder) docs[i]).getCurrentVersion()
							.getVersionNumber();
				// With >= a later entry of equal version wins over an earlier one. Starting at -1
				// means the first entry with a version of 0 or more is always taken.
				if (tmp >= lastVersion) {
					lastVersion = tmp;
					latest = docs[i];
				}
			}	
		}
		

		if (latest != null)
			((Document) latest).setSession((Session)session);

		return latest;
	}
	
	
	
	
	/**
	 * This works like the document-based overload, but narrows the search by date range and state.
	 */
	public IDocument searchLatestVersion(ISession session, String docid, java.util.Date searchRangeBegin, java.util.Date searchRangeEnd, 
			int state) throws BlueLineException {
		
		if ( debugMethods && logger.isDebugEnabled() ) logger.debug("... execute searchLatestVersion(IDocument, ISession)");
		
		if (!session.isValid()) {
			throw new AuthenticationException("Session is not valid");
		}

		de.ralvilor.shared.archiv.DocumentID docID = new DocumentID(docid);
		
		((EvitaSecurityManager)getSecurityManager()).checkQuery(session, docID);

		IDocumentHitList documentHitList = archiv.searchAllVersions(docID, session, false, (state==2), searchRangeBegin, searchRangeEnd);

		IDocument docs[] = documentHitList.getDocuments();
		IDocument latest = null;
		if ( docs != null ) {
			int lastVersion = -1;
			int tmp = -1;
			for (int i = 0; i < docs.length; i++) {
				if (docs[i] instanceof Document)
					tmp = ((Document) docs[i]).getVersionNumber();
				else if (docs[i] instanceof Folder)
					tmp = ((Folder) docs[i]).getCurrentVersion()
							.getVersionNumber();
				if (tmp >= lastVersion) {
					lastVersion = tmp;
					latest = docs[i];
				}
			}	
		}
		

		if (latest != null)
			((Document) latest).setSession((Session)session);

		return latest;
	}
	
	
	
	
	
	public void updateDocumentKeys(IDocument doc, ISession session)
			throws BlueLineException 
	{
		if ( debugMethods && logger.isDebugEnabled() ) logger.debug("... execute updateDocumentKeys(IDocument, ISession)");

		if (!session.isValid()) {
			throw new AuthenticationException("Session is not valid");
		}

		if (doc instanceof Folder)
			throw new BlueLineException(
					"updateDocumentKeys not allowed for folders.");

		// From here on doc must be a Document; any other IDocument implementation fails on this
		// cast.
		Document document = (Document)doc;
		if ( (document.isFolder() || document.isFolderDefinition()) && !document.isAllowFolderHandling() ) {
			throw new BlueLineException("updateDocumentKeys not allowed for folders.");
		}
		
		if (document.isRemoved()) {
			throw new BlueLineException("updateDocumentKeys not allowed for documents from retention database.");
		}
		
		((EvitaSecurityManager)getSecurityManager()).checkUpdateDocumentKeys(session, doc);
		
		((Document) doc).getWatchDog().checkModifyDescriptors(null);
		
		// Listeners run in array order. Each preAction receives the document returned by the
		// previous one, so the archive stores the last listener's result.
		IKeyChangeListener kcListener[] = BLConfig.getOpenApi(serverKey).getKeyChangeListener();

		if ( kcListener != null ) {
			for (int i = 0; i < kcListener.length; i++) {
				IKeyChangeListener iKeyChangeListener = kcListener[i];
				doc = iKeyChangeListener.preAction(this,session,doc);
			}
		}

		try {
			archiv.updateDocumentKeys(doc, session);
		} catch (Exception e) {
			if ( kcListener != null ) {
				for (int i = 0; i < kcListener.length; i++) {
					IKeyChangeListener iKeyChangeListener = kcListener[i];
					iKeyChangeListener.postAction(this,session,doc,e);
				}
			}
			if ( e instanceof BlueLineException) {
				throw (BlueLineException)e;
			}
			throw new BlueLineException(e);
		}		
		
		// On success postAction gets a null exception.
		if ( kcListener != null ) {
			for (int i = 0; i < kcListener.length; i++) {
				IKeyChangeListener iKeyChangeListener = kcListener[i];
				iKeyChangeListener.postAction(this,session,doc,null);
			}
		}		
	}
	
	/**
	 * Writes one value under descrName. If the pool already returns a descriptor for it, that
	 * descriptor's values are replaced, so repeated calls never add duplicates.
	 */
	private void addUserDescriptor(IDocument doc, String descrName, String value) throws BlueLineException {
		if ( debugMethods && logger.isDebugEnabled() ) logger.debug(
			"... execute addUserDescriptor(IDocument, " + descrName + ", " + value + ")");
			
		if (doc instanceof Folder)
			throw new BlueLineException(
					"Operation not allowed for folders.");
					
		// system pool 6 holds the other system descriptors
		OtherSystemDescriptions otherPool = ((OtherSystemDescriptions)((Document)doc).getDocumentDescription().getSystemPool(6));
		String values[] = { value };
		ArchivDescriptor desc = new ArchivDescriptor(descrName, values);
		ArchivDescriptor oldDesc = otherPool.getDescriptor(desc);
		
		if ( oldDesc == null )
			otherPool.addDescriptor(desc);
		else 
			oldDesc.setValues(desc);
	}

	/**
	 * Each session id is written only when present and non-empty. The unit and role ids are also
	 * skipped when they equal "ZZZZ".
	 */
	private void setCreatorDescriptors(IDocument doc, ISession session) throws BlueLineException {
		if ( debugMethods && logger.isDebugEnabled() ) logger.debug("... execute setCreatorDescriptors(IDocument, ISession)");
		if ( session.getSystem() != null && session.getSystem().getId() != null &&
			 session.getSystem().getId().length() > 0 ) {
			 	addUserDescriptor(doc, "D0168", session.getSystem().getId());
		}

        if ( session.getUnit() != null && session.getUnit().getId() != null &&
			 session.getUnit().getId().length() > 0 && !session.getUnit().getId().equals("ZZZZ") ) {
			 	addUserDescriptor(doc, "D0169", session.getUnit().getId());
		}

		if ( session.getCurrentRole() != null && session.getCurrentRole().getId() != null &&
			 session.getCurrentRole().getId().length() > 0 && !session.getCurrentRole().getId().equals("ZZZZ")) {
			 	addUserDescriptor(doc, "D0170", session.getCurrentRole().getId());
		}

		if ( session.getUser() != null && session.getUser().getId() != null &&
			 session.getUser().getId().length() > 0 ) {
			 	addUserDescriptor(doc, "D0171", session.getUser().getId());
		}

	}

	/**
	 * The release status defaults to 0, which is the only value accepted.
	 */
	public void archiveDocument(IDocument doc, ISession session,
			boolean setCreatorDescriptors) throws BlueLineException {
		archiveDocument(doc, session, setCreatorDescriptors, 0);

	}

	public void archiveDocument(IDocument doc, ISession session,
			boolean setCreatorDescriptors, int releaseStatus)
			throws BlueLineException {
		if ( debugMethods && logger.isDebugEnabled() ) logger.debug("... execute archiveDocument(IDocument, ISession" + setCreatorDescriptors + ")");
		if (!session.isValid()) {
			throw new AuthenticationException("Session is not valid");
		}
		// Any nonzero release status is rejected.
		if (releaseStatus != 0) {
			throw new BlueLineException("Release status " + releaseStatus
					+ " is invalid.");
		}

		if (doc instanceof Folder)
			throw new BlueLineException("archiveDocument not allowed for folders.");

		((EvitaSecurityManager)getSecurityManager()).checkUpdateDocumentContent(session, doc);
		
		Document document = (Document)doc;
		if ( (document.isFolder() || document.isFolderDefinition()) && !document.isAllowFolderHandling() ) {
			throw new BlueLineException("archiveDocument not allowed for folders.");
		}

		if (document.isRemoved()) {
			throw new BlueLineException("archiveDocument not allowed for documents from retention database.");
		}
		
		// Creator descriptors are written before the listeners run, so preAction already sees
		// them.
		if ( setCreatorDescriptors ) setCreatorDescriptors(doc, session);
		
		// These rules apply only when the document has a previous retention base date. The
		// comparison uses the strict before(), so a date equal to the previous base date passes.
		if (document.isVerifyRetentionBaseDate()) {
			Date previousDate = document.getPreviousRetentionBaseDate();
			if (previousDate != null) {
				Date baseDate = document.getRetentionBaseDate();
				if (baseDate == null) {
					throw new BlueLineException("A retention base date must be defined for the new version.");
				}
				if (baseDate.before(previousDate)) {
					throw new BlueLineException("The base date for the new version must not be before the base date of the old version.");
				}
				if (document.getDocumentID().getDocumentDate().before(previousDate)) {
					throw new BlueLineException("The document date of the new version must not be before the base date of the old version.");
				}
			}
		}
		

		// Listener order and document replacement work as in updateDocumentKeys.
		IArchiveListener listener[] = BLConfig.getOpenApi(serverKey).getArchiveListener();

		if ( listener != null ) {
			for (int i = 0; i < listener.length; i++) {
				IArchiveListener alistener = listener[i];
				doc = alistener.preAction(this,session,doc);
			}
		}

		// The document is marked as no longer new, and gets its server info, only after a
		// successful archive.
		try {
			archiv.archiveDocument(doc, session);
			((Document)doc).setDocumentIsNew(false);
			((Document)doc).setServerInfo(archiv);

		} catch ( BlueLineException e ) {
			if ( listener != null ) {
				for (int i = 0; i < listener.length; i++) {
					IArchiveListener alistener = listener[i];
					alistener.postAction(this,session,doc,e);
				}
			}
			throw e;
		}		


		if ( listener != null ) {
			for (int i = 0; i < listener.length; i++) {
				IArchiveListener alistener = listener[i];
				alistener.postAction(this,session,doc,null);
			}
		}
		
	}

	/**
	 * This overload always writes creator descriptors.
	 */
	public void archiveDocument(IDocument doc, ISession session)
			throws BlueLineException {
		if ( debugMethods && logger.isDebugEnabled() ) logger.debug("... execute archiveDocument(IDocument, ISession)");
		archiveDocument(doc, session, true);
	}

	/**
	 * Unlike archiveDocument, this runs no archive listeners, release-status check or
	 * retention-date checks, and sets no server info. It still stores through
	 * archiv.archiveDocument.
	 */
	public void updateDocument(IDocument doc, ISession session,
			boolean setCreatorDescriptors) throws BlueLineException {
		if ( debugMethods && logger.isDebugEnabled() ) logger.debug("... execute updateDocument(IDocument, ISession" + setCreatorDescriptors + ")");
		if (!session.isValid()) {
			throw new AuthenticationException("Session is not valid");
		}

		if (doc instanceof Folder)
			throw new BlueLineException("updateDocument not allowed for folders.");

		Document document = (Document)doc;
		if ( (document.isFolder() || document.isFolderDefinition()) && !document.isAllowFolderHandling() ) {
			throw new BlueLineException("updateDocument not allowed for folders.");
		}
		
		if (document.isRemoved()) {
			throw new BlueLineException("updateDocument not allowed for documents from retention database.");
		}
		
		((EvitaSecurityManager)getSecurityManager()).checkUpdateDocumentContent(session, doc);
		if ( setCreatorDescriptors ) setCreatorDescriptors(doc, session);
		
		archiv.archiveDocument(doc, session);
		((Document)doc).setDocumentIsNew(false);
	}

	/**
	 * This overload never writes creator descriptors.
	 */
	public void updateDocument(IDocument doc, ISession session)
			throws BlueLineException {
		if ( debugMethods && logger.isDebugEnabled() ) logger.debug("... execute updateDocument(IDocument, ISession)");
		updateDocument(doc, session, false);
		
	}

	/**
	 * There is no session or security check here. The caller identifies itself only through user.
	 */
	public IDocumentPart getDocumentPart(
			DocumentID docID,
			UserDescription user, int partNo,
			RepresentationDescription repDesc)
			throws ServerException,
			FormatException {
		if ( debugMethods && logger.isDebugEnabled() ) logger.debug("... execute getDocumentPart(...)");
		return archiv.getRepresentationPart(docID, user, partNo, repDesc, false);
	}

	public boolean isPasswordExpired(IUser user) throws BlueLineException {
		if ( debugMethods && logger.isDebugEnabled() ) logger.debug("... execute isPasswordExpired(...)");
		// Both user implementations take the default password info of the user's own system. Any
		// other type, and a null user, ends in UnknownClassException.
		if ( user instanceof User ) {
			return ((User)user).isPasswordExpired(seratio.getDefaultPasswordInfo(((User)user).getSystemID()));
		} else if ( user instanceof de.ralvilor.bluelineimpl.evita.orga.impl.User ) {
			de.ralvilor.bluelineimpl.evita.orga.impl.User usr = (de.ralvilor.bluelineimpl.evita.orga.impl.User)user;
			return ((de.ralvilor.bluelineimpl.evita.orga.impl.User)user).isPasswordExpired(seratio.getDefaultPasswordInfo(usr.getSystemID()));
		} else throw new com.sytavia.blueline.UnknownClassException(user);
	}

	public boolean canChangePassword(IUser user) throws BlueLineException {
		if ( debugMethods && logger.isDebugEnabled() ) logger.debug("... execute canChangePassword(...)");
		if ( user instanceof User ) {
			return ((User)user).canChangePassword();
		} else if ( user instanceof de.ralvilor.bluelineimpl.evita.orga.impl.User ) {
			return ((de.ralvilor.bluelineimpl.evita.orga.impl.User)user).canChangePassword();
		} else throw new com.sytavia.blueline.UnknownClassException(user);
	}

	public boolean isPasswordEmpty(IUser user) throws BlueLineException {
		if ( debugMethods && logger.isDebugEnabled() ) logger.debug("... execute isPasswordEmpty(...)");
		if ( user instanceof User ) {
			return ((User)user).isPasswordEmpty();
		} else if ( user instanceof de.ralvilor.bluelineimpl.evita.orga.impl.User ) {
			return ((de.ralvilor.bluelineimpl.evita.orga.impl.User)user).isPasswordEmpty();
		} else throw new com.sytavia.blueline.UnknownClassException(user);
	}

	/**
	 * Export filter numbers: 0 PDF, 1 TIFF, 2 file, 3 ASCII. Any other type returns null rather
	 * than throwing.
	 */
	public IDocumentFilter getDocumentFilter(int type) {
		if ( debugMethods && logger.isDebugEnabled() ) logger.debug("... execute getDocumentFilter(" + type + ")");
		switch (type) {

			// PDF-EXPORT

			case 0: {

				// For PDF the order of precedence is PDF host, then XFilter, then the new PDF
				// export flag, then PDFDocument. Every branch returns, so case 0 never falls
				// through into case 1.
				if (BLConfig.getFilter(serverKey).getExportFilter().getPdfFilter().usePDFHost()) {
					if ( debugMethods && logger.isDebugEnabled() ) logger.debug("... create PDFClient-Filter");
					return new PDFClient(
							BLConfig.getFilter(serverKey).getExportFilter().getPdfFilter().getPdfHostName(),
							BLConfig.getFilter(serverKey).getExportFilter().getPdfFilter().getPdfHostPort(),
							BLConfig.getGlobal(serverKey).getTmpDir());
				} else {
					
					if (BLConfig.getFilter(serverKey).getExportFilter().isUseXFilter() ) {
						if ( debugMethods && logger.isDebugEnabled() ) logger.debug("... create PDFExport-Filter");
						ExportFilter eFilter = new ExportFilter(serverKey, new PDFDevice(serverKey, blFactory));
						return eFilter;
					}
					
					if (BLConfig.getFilter(serverKey).getExportFilter().getPdfFilter().isNewPdfExportFilter()) {
						if ( debugMethods && logger.isDebugEnabled() ) logger.debug("... create PDFDocumentExport-Filter");
						return new PDFDocumentExportFilter(serverKey);
					} else {
						if ( debugMethods && logger.isDebugEnabled() ) logger.debug("... create PDFDocument-Filter");
						return new PDFDocument(serverKey, getCharSet());
					}
				}
			}
			case 1: {
				if ( debugMethods && logger.isDebugEnabled() ) logger.debug("... create TIFF-Filter");
				return new TiffDocument(serverKey);
			}

			case 2: {
				if ( debugMethods && logger.isDebugEnabled() ) logger.debug("... create FILE-Filter");
				return new FileExportFilter();
			}

			case 3: {
				if ( debugMethods && logger.isDebugEnabled() ) logger.debug("... create ASCII-Filter");
				return new AsciiExportFilter();
			}
			default: {
				return null;
			}
		}
	}

	/**
	 * Import numbering differs from export: 0 TIFF, 1 ASCII, 2 file, 3 empty, 4 MTiff2STiff.
	 * Unknown types return null. Each filter gets the shared class factory.
	 */
	public IDocumentImportFilter getDocumentImportFilter(int type)
			throws BlueLineException {
		if ( debugMethods && logger.isDebugEnabled() ) logger.debug("... execute getDocumentImportFilter(" + type+")");
		switch (type) {
			case 0: {
				if ( debugMethods && logger.isDebugEnabled() ) logger.debug("... create TIFF-Import-Filter");
				return new TiffImportFilter(blFactory);
			}
			case 1: {
				if ( debugMethods && logger.isDebugEnabled() ) logger.debug("... create ASCII-Import-Filter");
				return new AsciiImportFilter(blFactory);
			}
			case 2: {
				if ( debugMethods && logger.isDebugEnabled() ) logger.debug("... create FILE-Import-Filter");
				return new FileImportFilter(blFactory);
			}
			case 3: {
				if ( debugMethods && logger.isDebugEnabled() ) logger.debug("... create EMPTY-Import-Filter");
				return new EmptyImportFilter(blFactory);
			}
			case 4: {
				if ( debugMethods && logger.isDebugEnabled() ) logger.debug("... create MTIFF_2_STIFF-Import-Filter");
				return new MTiff2STiff(blFactory);
			}
			default: {
				return null;
			}
		}
	}

	/**
	 * The session is not used, and the result is the same as the one-argument overload.
	 */
	public IDocumentImportFilter getDocumentImportFilter(int type,
			ISession session) throws BlueLineException {
		if ( debugMethods && logger.isDebugEnabled() ) logger.debug("... execute getDocumentImportFilter(" + type + ", session)");
		return getDocumentImportFilter(type);
	}

	public IDescriptor[] getDescriptorByName(String name)
			throws BlueLineException {
		if ( debugMethods && logger.isDebugEnabled() ) logger.debug("... execute getDescriptorByName(" + name + ")");
		// Delegates with a null second argument.
		return getDescriptorByName(name, null);
	}
}
