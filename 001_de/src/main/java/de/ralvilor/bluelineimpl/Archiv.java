package de.ralvilor.bluelineimpl;

import com.sytavia.blueline.BlueLineException;
import com.sytavia.blueline.FormatException;
import com.sytavia.blueline.IDocument;
import com.sytavia.blueline.IDocumentHitList;
import com.sytavia.blueline.IDocumentID;
import com.sytavia.blueline.IDocumentPart;
import com.sytavia.blueline.IHitListInfo;
import com.sytavia.blueline.IQueryParameter;
import com.sytavia.blueline.IServerInfo;
import com.sytavia.blueline.ISession;
import com.sytavia.blueline.IValueDescriptor;
import com.sytavia.blueline.NotImplementedException;
import com.sytavia.blueline.UnknownClassException;
import com.sytavia.blueline.UnsupportedServerOperation;

import de.ralvilor.bluelineimpl.config.BLConfig;
import de.ralvilor.shared.archiv.DocumentDescription;
import de.ralvilor.shared.archiv.DocumentID;
import de.ralvilor.shared.archiv.IServerConnection;
import de.ralvilor.shared.archiv.Query;
import de.ralvilor.shared.archiv.RepresentationDescription;
import de.ralvilor.shared.archiv.RepresentationPart;
import de.ralvilor.shared.archiv.UserDescription;
import de.ralvilor.shared.archiv.VersionDescription;
import de.ralvilor.shared.archiv.exception.ServerException;
import de.ralvilor.shared.properties.ItaProperties;

import java.util.Date;

import org.apache.log4j.Logger;

/**
 * Class used to access a repository of the seratio DMS.
 */
public class Archiv {
	/** Constant name of default ServerName */
	public static final String DEFAULF_SERVERNAME = "seratio";

	/** Constant port number of default ServerPort */
	public static final int DEFAULF_SERVERPORT = 2000;

	/** Attribute holding a reference to the Seratio class */
	private Seratio seratio = null;

	/** Attribute containing the name of the server */
	private String serverName = null;

	/** Attribute containing the port of the server */
	private int serverPort = 0;

	/** Attribute containing the name of the archive database */
	private String sysDBName = null;

	/** Attribute containing the archive config properties */
	private ItaProperties props;

	/** Attribute containing a reference to the ServerConnection instance */
	private IServerConnection connection = null;

	/** Attribute containing an instance to the Logger class */
	protected transient Logger logger = Logger.getLogger("blueline.archiv");

	/** Attribute containing the server key / name for the reopository */
	protected String serverKey;

	/**
	 * Standard Constructor. Creates an instance bound to the repository defined
	 * by the parameters.
	 * 
	 * @param serverName
	 *            The name of the repository server to connect.
	 * @param serverPort
	 *            The port number of the repository to connect.
	 * @param sysDBName
	 *            The DataBase name of the repository to connect.
	 */
	public Archiv(String serverKey, String serverName, int serverPort,
			String sysDBName, IServerConnection serverConnection)
			throws BlueLineException {
		this.serverName = serverName;
		this.serverPort = serverPort;
		this.sysDBName = sysDBName;
		this.serverKey = serverKey;
		this.connection = serverConnection;
		// Runs after all fields are set, so every invalid value is reported in one exception.
		// serverKey and the connection are not checked.
		checkParams();
	}

	/**
	 * Registers a Seratio instance
	 * 
	 * @param sr
	 *            the Seratio instance which is used together with this instance
	 */
	public void setSeratio(Seratio sr) {
		seratio = sr;
	}

	/**
	 * Helper method to check the correctness of the underlying parameters
	 * 
	 * @throws BlueLineException
	 *             Thrown if a parameter is invalid/inconsistent
	 */
	private void checkParams() throws BlueLineException {
		// Collects all problems before throwing. With name and database both null the message is
		// "Parameter not valid:ServerName is null;SystemDataBaseName is null". Port 0 passes; only
		// negative ports fail.
		StringBuffer errStrBuffer = new StringBuffer();
		if (this.serverName == null)
			errStrBuffer.append("ServerName is null");
		if (this.sysDBName == null)
			errStrBuffer.append(";SystemDataBaseName is null");
		if (this.serverPort < 0)
			errStrBuffer.append(";ArchivPort is not valid");
		if (errStrBuffer.length() > 0) {
			throw new BlueLineException("Parameter not valid:"
					+ errStrBuffer.toString());
		}
	}

	/**
	 * String representation is the complete server address. The string has the
	 * form "{SERVER NAME}:{SERVER PORT} ({SYSDBNAME})".
	 * 
	 * @return Standard string presentation for an archive object
	 */
	public String toString() {
		return this.serverName + ":" + this.serverPort + " (" + this.sysDBName
				+ ")";
	}

	// ------------------------------------------------------------------------------
	// ------------------------ official interface ---------------------------
	// ------------------------------------------------------------------------------

	/**
	 * Presents a query on the repository against several storage pools.
	 * 
	 * @param qParam
	 *            The input parameter defining the searchcriteria.
	 * @param isession
	 *            The parameter containing the session information.
	 * @return IDocumentHitList is a list containing all matches. If nothing
	 *         matches the list is empty.
	 * @exception BlueLineException
	 *                Thrown if the query could not be presented.
	 */
	public IDocumentHitList query(IQueryParameter qParam, ISession isession)
			throws BlueLineException {
		// The user is resolved first, so a session that is not a Session fails before the server
		// is contacted, even for a valid query.
		UserDescription userDesc = getUserDescription(isession);
		// Only Query objects can be sent. Any other IQueryParameter ends in UnknownClassException.
		if (qParam instanceof Query) {
			Query query = (Query) qParam;
			DocumentHitList hl = new DocumentHitList(serverKey, this,
					this.connection, seratio, this.connection.doSearch(query,
							userDesc), userDesc);
			// The hit list keeps the query it came from.
			hl.setQuery(query);
			return hl;
		}
		throw new UnknownClassException(qParam);
	}

	/**
	 * Returns a document from a storing pool based on the documents ID.
	 * 
	 * @param id
	 *            The parameter containing the document ID.
	 * @param isession
	 *            The parameter containing the session information.
	 * @param fromRMDB
	 * @return The found document.
	 * @exception BlueLineException
	 *                Thrown if the query could not be presented.
	 */

	public IDocument getDocument4ID(IDocumentID id, ISession isession,
			boolean fromRMDB) throws BlueLineException {
		IDocument[] docs;
		// The session is checked before the id, so a bad session is reported even when the id is
		// also invalid.
		UserDescription userDesc = getUserDescription(isession);
		if (!(id instanceof DocumentID)) {
			throw new UnknownClassException(
					"Unknown Class for IDocumentID:"
							+ (id == null ? "null" : id.getClass().getName()));
		}
		IDocumentHitList hit = new DocumentHitList(serverKey, this,
				this.connection, seratio, this.connection.searchDocID(
						(DocumentID) id, userDesc, fromRMDB), userDesc);
		docs = hit.getDocuments();
		// When this archive's configuration flag is set, a single hit is not returned directly. It
		// is searched again by its own descriptors and date, and the result is matched on primary
		// key. If no key matches, the method returns null.
		if (BLConfig.getArchiv(serverKey).isIta423ORAFix() && docs.length == 1) {
			// Mit den Deskriptoren und dem Datum des gefundenen Dokuments
			// erneut suchen und danach die Dokument IDs per Hand
			// vergleichen, damit wir das gesuchte finden.
			IValueDescriptor[] descList = docs[0].getDescriptorList();
			String orgPKey = ((DocumentID) docs[0].getDocumentID())
					.getPrimaryKey();

			RALVILORClassFactory factory = new RALVILORClassFactory();
			Date documentDate = docs[0].getDocumentID().getDocumentDate();
			// The document date is both the start and the end of the range, and the search covers
			// only the document's own database.
			IQueryParameter qparam = factory
					.getQueryParameterInstance(new String[] { docs[0]
							.getDocumentID().getDatabaseName() }, documentDate,
							documentDate);

			for (int i = 0; i < descList.length; i++) {
				qparam.addValueDescriptor(descList[i]);
			}

			hit = this.query(qparam, isession);
			docs = hit.getDocuments();

			// If several hits share the descriptors, the first one with the original primary key
			// wins.
			for (int i = 0; i < docs.length; i++) {
				IDocument doc = docs[i];

				if (orgPKey.equals(((DocumentID) doc.getDocumentID())
						.getPrimaryKey())) {
					return doc;
				}
			}
			return null;
		} else if (docs.length == 1) {
			return docs[0];
		} else {
			return null;
		}
	}

	/**
	 * Search for all versions of a document in all storing pools. The
	 * references in the found document won't point to real data, so old
	 * versions of a document can be presentet as a hitlist.
	 * 
	 * @param idoc
	 *            The parameter is a reference to any document.
	 * @param isession
	 *            The parameter containing the session information.
	 * @param All
	 *            true - search for all versions of a document
	 * @return IDocumentHitList is a list containing all matches. If nothing
	 *         matches the list is empty.
	 * @exception BlueLineException
	 *                Thrown if the query could not be presented.
	 */
	public IDocumentHitList searchAllVersions(IDocument idoc,
			ISession isession, boolean All) throws BlueLineException {
		UserDescription userDesc = getUserDescription(isession);
		// The version search starts from system pool 2 of the description, which must be a
		// VersionDescription. The document's removed flag is passed on.
		if (idoc instanceof Document) {
			Document doc = (Document) idoc;
			return new DocumentHitList(serverKey, this, this.connection,
					seratio, this.connection.searchAllVersions((DocumentID) doc
							.getDocumentID(), (VersionDescription) doc
							.getDocumentDescription().getSystemPool(2), userDesc,
							All, idoc.isRemoved()), userDesc);
		}
		throw new UnknownClassException(idoc);
	}

	/**
	 * Search for all versions of a document in all storing pools. The
	 * references in the found document won't point to real data, so old
	 * versions of a document can be presentet as a hitlist.
	 * 
	 * @param docid
	 *            The parameter is a reference to any document.
	 * @param isession
	 *            The parameter containing the session information.
	 * @param all
	 *            true - search for all versions of a document
	 * @return IDocumentHitList is a list containing all matches. If nothing
	 *         matches the list is empty.
	 * @exception BlueLineException
	 *                Thrown if the query could not be presented.
	 */
	public IDocumentHitList searchAllVersions(IDocumentID docid,
			ISession isession, boolean all, boolean fromRMDB,
			Date searchRangeBegin, Date searchRangeEnd)
			throws BlueLineException {
		IDocumentHitList htl;
		UserDescription userDesc = getUserDescription(isession);
		VersionDescription vd = new VersionDescription();
		// docid must be a DocumentID, or the cast throws ClassCastException. The template starts
		// at version 0, with the first and previous dates both set to the range start. The range
		// end goes to the server separately.
		vd.setVersionPKey(((DocumentID) docid).getPrimaryKey());
		vd.setFirstDocDate(searchRangeBegin);
		vd.setPrevDocDate(searchRangeBegin);
		vd.setVersionNumber(0);

		htl = new DocumentHitList(serverKey, this, this.connection, seratio,
				this.connection.searchAllVersions((DocumentID) docid, vd,
						userDesc, all, fromRMDB, searchRangeEnd), userDesc);

		return htl;
	}

	/**
	 * Updates the description part of a document. It's possible to change
	 * values of information fields and/or the description of underlying parts.
	 * The document stays in the same storing pool.
	 * 
	 * @param idoc
	 *            The parameter containing the new document information.
	 * @param isession
	 *            The parameter containing the session information.
	 * @exception BlueLineException
	 *                Thrown if the query could not be presented or the document
	 *                could not be found in a storing pool.
	 */
	public void updateDocumentKeys(IDocument idoc, ISession isession)
			throws BlueLineException {
		UserDescription user;
		DocumentDescription docDesc;

		if (idoc instanceof Document) {
			docDesc = ((Document) idoc).getDocumentDescription();
			// Checked before the user is resolved and before anything is sent, so an invalid
			// index-only document changes nothing on the server.
			checkIndexOnlySetting(idoc);
			user = getUserDescription(isession);
			this.connection.setDocumentDescription(docDesc, user);
			return;
		}
		throw new UnknownClassException(idoc);
	}

	/**
	 * Only index-only Document instances are checked. Representation 0 may hold one part whose raw
	 * data is null or empty. Any other part, in representation 0 or later, throws. For example,
	 * one empty part in representation 0 passes and two parts fail.
	 */
	private void checkIndexOnlySetting(IDocument idoc) throws BlueLineException {
		if (idoc.isIndexOnly() && idoc instanceof Document) {
			int repCnt = idoc.getRepresentationCount();
			for (int i = 0; i < repCnt; i++) {
				if (i > 0) {
					// The loop throws on its first pass, so any part count above zero here is
					// rejected.
					for (int j = 0; j < idoc.getPartDocumentCount(i); j++) {
						throw new BlueLineException(
								"IndexOnly document must not contain any part documents");
					}
				} else {
					if (idoc.getPartDocumentCount(i) > 0) {
						IDocumentPart dp = idoc.getPartDocument(i, 0);
						byte[] bytes = dp.getRawData();
						if (bytes != null && bytes.length > 0) {
							throw new BlueLineException(
									"IndexOnly document must not contain any part documents");
						}
					}
					// In representation 0 a second part is always rejected, whatever its content.
					for (int j = 1; j < idoc.getPartDocumentCount(i); j++) {
						throw new BlueLineException(
								"IndexOnly document must not contain any part documents");
					}
				}
			}
		}
	}

	/**
	 * Adds a new document with representations & corresponding part documents
	 * to the repository. The new document will be added to the default storing
	 * pool.
	 * 
	 * @param idoc
	 *            The parameter containing the document.
	 * @param isession
	 *            The parameter containing the session information.
	 * @exception BlueLineException
	 *                Thrown if the document could not be filed.
	 */

	public void archiveDocument(IDocument idoc, ISession isession)
			throws BlueLineException {
		UserDescription user;
		DocumentDescription docDesc;
		RepresentationDescription repDesc;

		// Document and session types are both checked before anything is changed or sent.
		if (!(idoc instanceof Document)) {
			throw new UnknownClassException(idoc);
		}
		if (!(isession instanceof Session)) {
			throw new UnknownClassException(isession);
		}

		if (idoc.isIndexOnly()) {
			checkIndexOnlySetting(idoc);
			Document doc = (Document) idoc;
			// The document is bound to this archive's serverKey before filing.
			doc.setServerKey(this.serverKey);
			user = ((Session) isession).getUserDescription();
			docDesc = doc.getDocumentDescription();
			// Index-only documents are filed as description only, with no representation, no part
			// and the last flag true.
			this.connection.archivRepresentationPart(docDesc, null, null, user,
					true);
		} else {
			Document doc = (Document) idoc;
			doc.setServerKey(this.serverKey);
			user = ((Session) isession).getUserDescription();
			docDesc = doc.getDocumentDescription();
			int repCnt = doc.getRepresentationCount();
			// -1 means no representation of that kind has been seen yet.
			int lastEmptyRep = -1;
			int lastNonEmptyRep = -1;
			for (int i = 0; i < repCnt; i++) {
				Representation rep = (Representation) doc.getRepresentation(i);
				int partCnt = rep.getPartDocumentCount();
				if (partCnt > 0) {
					lastNonEmptyRep = i;
				} else {
					lastEmptyRep = i;
				}
			}
			// Empty representations are allowed only after the last non-empty one. Part counts
			// [2,0] pass and [0,2] fail here. [0,0] and no representations at all fail below.
			if ((lastEmptyRep > -1) && (lastNonEmptyRep > lastEmptyRep)) {
				throw new BlueLineException(
						"Filing of document with empty representations not allowed.");
			}
			if (lastNonEmptyRep == -1) {
				throw new BlueLineException(
						"Filing of document with empty representations not allowed.");
			}
			// All representations are validated before this loop, so a rejected document sends no
			// part.
			for (int i = 0; i < repCnt; i++) {
				Representation rep = (Representation) doc.getRepresentation(i);
				repDesc = rep.getRepresentationDescription();
				int partCnt = rep.getPartDocumentCount();
				for (int j = 0; j < partCnt; j++) {
					IDocumentPart xd;
					xd = rep.getPartDocument(j, false);
					RepresentationPart docPart = (RepresentationPart) xd;
					// Null parts are skipped and are not marked archived.
					if (docPart != null) {
						// Only parts whose data is not up to date are sent. The last argument is
						// true only for the first part (j == 0).
						if (!docPart.isPartUp2Date()) {
							this.connection.archivRepresentationPart(docDesc,
									repDesc, docPart, user, j == 0);
						}
						// Overlays are sent separately from the part data and carry the part
						// index.
						if (!docPart.isAnnoUp2Date()) {
							connection.updateOverlays(docDesc, repDesc,
									docPart, user, j);
						}
						// The part is marked archived and tied to the connection even when nothing
						// had to be sent.
						rep.setPartDocumentArchived(j);
						rep.setConnectionReference(connection);
					}
				}
			}
		}
	}

	/**
	 * Updates the data part of a document. It's impossible to change the
	 * description part of a document. The document must be in the storing pool
	 * different from the default one.
	 * 
	 * @param docDesc
	 *            The parameter containing the id of the document.
	 * @param rawData
	 *            The parameter containing the new raw data.
	 * @param isession
	 *            The parameter containing the session information.
	 * @exception BlueLineException
	 *                Always thrown, the method is not implemented.
	 */
	public void updateDocument(IDocumentID docDesc, byte[] rawData,
			ISession isession) throws BlueLineException {
		throw new NotImplementedException(
				"Method updateDocument is not implemented yet");
	}

	/**
	 * Returns a corresponding UserDescription for a specific session
	 * 
	 * @param isession
	 *            Object representing the session
	 * @throws BlueLineException
	 *             Thrown if the session is not a Session instance
	 * @return UserDescription
	 */

	protected UserDescription getUserDescription(ISession isession)
			throws BlueLineException {
		UserDescription userDesc = null;
		// Any ISession that is not a Session is rejected with UnknownClassException.
		if (isession instanceof Session) {
			Session session = (Session) isession;
			userDesc = session.getUserDescription();
		} else {
			throw new UnknownClassException(isession);
		}

		return userDesc;
	}

	/**
	 * Returns version information about the repository.
	 * 
	 * @return IServerInfo contains the needed version information about the
	 *         repository.
	 * @exception BlueLineException
	 *                Thrown if the version info could not be provided.
	 */
	public IServerInfo getServerInfo() throws BlueLineException {

		return this.connection.getServerInfo();
	}

	/**
	 * Returns version information about the repository.
	 * 
	 * @return IServerInfo contains the needed version information about the
	 *         repository.
	 * @exception BlueLineException
	 *                Thrown if the version info could not be provided.
	 */
	public IServerInfo getServerInfo(int action) throws BlueLineException {

		return this.connection.getServerInfo(action);
	}

	/**
	 * Creates a server login session.
	 * 
	 * this method provides the bridge between application access and server
	 * logins.
	 * 
	 * @param session
	 *            Object containing the session information including the
	 *            ServerDescription
	 * @param password
	 *            Password for the server.
	 * @throws UnsupportedServerOperation
	 *             Thrown if the server login is not supported.
	 */
	public void serverLogin(Session session, String password)
			throws UnsupportedServerOperation {
		connection.serverLogin(session, password);
	}

	/**
	 * Terminates an already started access session on a server.
	 * 
	 * @param session
	 *            Parameter containing all the login information for the server.
	 * @throws UnsupportedServerOperation
	 *             Thrown if the server logout is not supported.
	 */
	public void serverLogout(Session session)
			throws UnsupportedServerOperation {
		connection.serverLogout(session);
	}

	public IHitListInfo getHitListInfo(IQueryParameter qp, IDocument doc,
			ISession sess) throws ServerException {
		// There are no type checks: qp must be a Query, the document id a DocumentID and sess a
		// Session, or a ClassCastException follows. The removed flag comes from the document.
		return connection.getHitListInfo((Query) qp, (DocumentID) doc
				.getDocumentID(), ((Session) sess).getUserDescription(), doc
				.isRemoved());
	}

	public IHitListInfo getHitListInfo(IQueryParameter qp, IDocumentID docID,
			ISession sess) throws ServerException {
		// Without a document, the removed flag is always false.
		return connection.getHitListInfo((Query) qp, (DocumentID) docID,
				((Session) sess).getUserDescription(), false);
	}

	public String getServerName() {
		return this.serverName;
	}

	public int getServerPort() {
		return this.serverPort;
	}

	protected RepresentationPart getRepresentationPart(DocumentID docID,
			UserDescription user, int page, RepresentationDescription repDesc,
			boolean fromRMDB) throws ServerException, FormatException {
		return connection.getRepresentationPart(docID, user, page, repDesc,
				fromRMDB);
	}

	protected String getCharSet() {
		return connection.getDescriptorValueTransformator().getCharSet();
	}

}
