package de.ralvilor.bluelineimpl;

import com.sytavia.blueline.BlueLineException;
import com.sytavia.blueline.IArrowOverlay;
import com.sytavia.blueline.IAssaQueryValueDescriptor;
import com.sytavia.blueline.IClassicImplDescriptor;
import com.sytavia.blueline.ICommentOverlay;
import com.sytavia.blueline.IDatabase;
import com.sytavia.blueline.IDescriptor;
import com.sytavia.blueline.IDocument;
import com.sytavia.blueline.IDocumentID;
import com.sytavia.blueline.IDocumentPart;
import com.sytavia.blueline.IDocumentServer;
import com.sytavia.blueline.IFDE;
import com.sytavia.blueline.IFreehandOverlay;
import com.sytavia.blueline.IMarkerOverlay;
import com.sytavia.blueline.INoteOverlay;
import com.sytavia.blueline.IOrderByExpression;
import com.sytavia.blueline.IOverlay;
import com.sytavia.blueline.IOverlayLayer;
import com.sytavia.blueline.IProperties;
import com.sytavia.blueline.IQueryExpression;
import com.sytavia.blueline.IQueryParameter;
import com.sytavia.blueline.IQueryResultAggregationConfiguration;
import com.sytavia.blueline.IQueryResultClusterConfiguration;
import com.sytavia.blueline.IQueryValueDescriptor;
import com.sytavia.blueline.ISerClassFactory;
import com.sytavia.blueline.ISession;
import com.sytavia.blueline.IStampOverlay;
import com.sytavia.blueline.IValue;
import com.sytavia.blueline.IValueDescriptor;
import com.sytavia.blueline.IVerityQueryValueDescriptor;
import com.sytavia.blueline.UnknownClassException;
import com.sytavia.blueline.UnknownTypeException;
import com.sytavia.blueline.metaDataComponents.IArchiveDlg;
import com.sytavia.blueline.metaDataComponents.IGlobalScript;
import com.sytavia.blueline.metaDataComponents.IQueryDlg;
import com.sytavia.blueline.signature.ISignature;
import com.sytavia.blueline.signature.ISignatureTools;
import com.sytavia.blueline.signature.ISignerInformation;
import com.sytavia.blueline.signature.exceptions.SignatureException;
import com.sytavia.blueline.watermark.IWatermark;
import com.sytavia.blueline.watermark.IWatermarkContainer;

import de.ralvilor.bluelineimpl.config.BLConfig;
import de.ralvilor.bluelineimpl.core.values.BinaryValue;
import de.ralvilor.bluelineimpl.core.values.BooleanValue;
import de.ralvilor.bluelineimpl.core.values.ByteValue;
import de.ralvilor.bluelineimpl.core.values.CharacterValue;
import de.ralvilor.bluelineimpl.core.values.DateValue;
import de.ralvilor.bluelineimpl.core.values.DoubleValue;
import de.ralvilor.bluelineimpl.core.values.FloatValue;
import de.ralvilor.bluelineimpl.core.values.IntegerValue;
import de.ralvilor.bluelineimpl.core.values.LongValue;
import de.ralvilor.bluelineimpl.core.values.ShortValue;
import de.ralvilor.bluelineimpl.core.values.StringValue;
import de.ralvilor.bluelineimpl.interfaces.IInternalFactory;
import de.ralvilor.bluelineimpl.valueParser.parser;
import de.ralvilor.shared.archiv.ArchivDescriptor;
import de.ralvilor.shared.archiv.ArchivMaskDescription;
import de.ralvilor.shared.archiv.DocumentDescription;
import de.ralvilor.shared.archiv.DocumentID;
import de.ralvilor.shared.archiv.RepresentationDescription;
import de.ralvilor.shared.archiv.RepresentationPart;
import de.ralvilor.shared.archiv.VersionDescription;
import de.ralvilor.shared.archiv.annotation.ArrowOverlay;
import de.ralvilor.shared.archiv.annotation.CommentOverlay;
import de.ralvilor.shared.archiv.annotation.FreehandOverlay;
import de.ralvilor.shared.archiv.annotation.MarkerOverlay;
import de.ralvilor.shared.archiv.annotation.NoteOverlay;
import de.ralvilor.shared.archiv.annotation.OverlayLayer;
import de.ralvilor.shared.archiv.annotation.StampOverlay;
import de.ralvilor.shared.archiv.fde.AsciiFDE;
import de.ralvilor.shared.archiv.fde.EmptyFDE;
import de.ralvilor.shared.archiv.fde.FDE;
import de.ralvilor.shared.archiv.fde.FaksimFDE;
import de.ralvilor.shared.archiv.fde.FileFDE;
import de.ralvilor.shared.archiv.fde.FmtTxtFDE;
import de.ralvilor.shared.archiv.signatures.Signature;
import de.ralvilor.shared.expression.IAttribute;
import de.ralvilor.shared.expression.IExpression;
import de.ralvilor.shared.expression.Operation;
import de.ralvilor.shared.expression.Relation;
import de.ralvilor.shared.expression.StringAttribute;
import de.ralvilor.shared.properties.ItaProperties;
import de.ralvalix.ita.net.ConnectionFactory;
import de.ralvalix.watermark.TextWatermark;
import de.ralvalix.watermark.WatermarkContainer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Factory for creation of Blueline Implementation Classes<BR>
 * But only to create classes for classic implementation.
 */
public class RALVILORClassFactory implements IInternalFactory {
	public static final String IMPLEMENTATION = "BL@HH";
	public static final int MAJOR_VERSION = 5;
	public static final int MINOR_VERSION = 4;
	public static final int FIX_VERSION = 0;
	public static final String PATCH = "";
	/**
	 * The version is built as "<implementation> <major>.<minor>.<fix>" with PATCH appended
	 * directly. The current constants give "BL@HH 5.4.0" followed by PATCH.
	 */
	public static final String VERSION = IMPLEMENTATION + " " + MAJOR_VERSION
			+ "." + MINOR_VERSION + "." + FIX_VERSION + PATCH;

	/**
	 * Descriptor ID that stands for a search over all attributes, mapped to "*" when expressions
	 * are built.
	 */
	public static final String DESCID_GLOBAL_SEARCH = "0000";

	private static Logger log = Logger
			.getLogger("de.ralvilor.bluelineimpl.RALVILORClassFactory");

	/**
	 * Create new descriptor instance from ID
	 * 
	 * @param id Internal stored API id
	 */
	@Override
	public IDescriptor getDescriptorInstance(String id) {
		return new DummyDescriptor(id);
	}

	/**
	 * Create new QueryParameterInstance
	 */
	@Override
	public IQueryParameter getQueryParameterInstance(String[] periNames,
			Date from, Date to) {
		return new QueryParameter(periNames, from, to);
	}

	/**
	 * Create new QueryParameterInstance from IQueryDlg
	 */
	@Override
	public IQueryParameter getQueryParameterInstance(ISession session,
			IQueryDlg queryDlg) throws BlueLineException {
		return getQueryParameterInstance(session, queryDlg, null);
	}

	/**
	 * Create new QueryParameterInstance from IQueryDlg
	 */
	@Override
	public IQueryParameter getQueryParameterInstance(ISession session,
			IQueryDlg queryDlg, IQueryExpression expr)
			throws BlueLineException {
		// The database names keep the order of the dialog's IDs. A single unknown ID fails the
		// whole call, and no partial parameter is returned.
		String[] dataBaseIDs = queryDlg.getDatabaseIDs();
		String[] dataBaseNames = new String[dataBaseIDs.length];
		for (int i = 0; i < dataBaseIDs.length; i++) {
			String dataBaseID = dataBaseIDs[i];
			IDatabase database = session.getDatabase(dataBaseID);
			if (database == null) {
				throw new BlueLineException("Unknown database for ID >"
						+ dataBaseID + "<");
			}
			dataBaseNames[i] = database.getDatabaseName();
		}
		return new QueryParameter(queryDlg, dataBaseNames,
				(IExpression) expr, queryDlg.getQueryFrom(),
				queryDlg.getQueryTo());
	}

	/**
	 * Create new QueryParameterInstance with an expression
	 */
	@Override
	public IQueryParameter getQueryParameterInstance(String[] periNames,
			IQueryExpression expr, Date from, Date to) {
		return new QueryParameter(periNames, (IExpression) expr, from, to);
	}

	/**
	 * Create new ValueDescriptor from IDescriptor
	 * 
	 * @param desc
	 *            Underlying descriptor
	 */
	@Override
	public IValueDescriptor getValueDescriptorInstance(IDescriptor desc)
			throws BlueLineException {
		// The null check must come before isInternal, which would otherwise be called on null.
		if (null == desc)
			throw new BlueLineException("Invalid descriptor passed to factory");
		if (desc.isInternal())
			throw new BlueLineException(
					"Value descriptor can't be created from internal descriptor");

		// Only classic descriptors can back an ArchivDescriptor. Every other IDescriptor is
		// rejected.
		if (desc instanceof IClassicImplDescriptor)
			return new ArchivDescriptor((IClassicImplDescriptor) desc);
		
		throw new UnknownClassException(desc);   
	}

	/**
	 * Create new ValueDescriptor from IDescriptor and already set Values
	 * 
	 * @param desc
	 *            Underlying descriptor
	 * @param val
	 *            Values already set
	 */
	@Override
	public IValueDescriptor getValueDescriptorInstance(IDescriptor desc,
			IValue[] val) throws BlueLineException {
		// The values are applied after the descriptor passes all checks. Errors from setValues
		// reach the caller unchanged.
		IValueDescriptor result = getValueDescriptorInstance(desc);
		result.setValues(val);
		return result;
	}

	/**
	 * Create new ValueDescriptor from IDescriptor and already set Values
	 * 
	 * @param desc
	 *            Underlying descriptor
	 * @param val
	 *            Values already set
	 */
	@Override
	public IValueDescriptor getValueDescriptorInstance(IDescriptor desc,
			String[] val) throws BlueLineException {
		IValueDescriptor result = getValueDescriptorInstance(desc);
		result.setValues(val);
		return result;
	}

	/**
	 * Create new QueryValueDescriptor from IDescriptor
	 * 
	 * @param desc
	 *            Underlying descriptor <BR>
	 *            The returned type may depend on searchable indizes type: fill
	 *            in a suitable search engine (Verity or ASSA)
	 */
	@Override
	public IQueryValueDescriptor getQueryValueDescriptorInstance(IDescriptor desc)
			throws BlueLineException {
		// 1 = ASSA, 2 = VERITY
		int fulltextEngine = BLConfig.getArchiv(null).isUseASSA() ? 1
				: 2;
		return getQueryValueDescriptorInstance(desc, fulltextEngine);
	}

	/**
	 * Create new QueryValueDescriptor for a descriptor
	 * 
	 * @param desc
	 *            Underlying descriptor. The returned type depends on searchable
	 *            indizes type: fill in a suitable search engine (Verity or
	 *            ASSA) NOTE: the specification of the search engine is ignored
	 *            for archive indizes (INDEX type)
	 * 
	 * @param fulltextEngine
	 *            Search engine. This may be either 1 (ASSA) or 2 (VERITY)
	 * @throws BlueLineException
	 */
	@Override
	public IQueryValueDescriptor getQueryValueDescriptorInstance(IDescriptor desc,
			int fulltextEngine) throws BlueLineException {
		// The engine is validated before the descriptor, so an invalid engine is reported even
		// when desc is null.
		if (fulltextEngine != 1
				&& fulltextEngine != 2)
			throw new BlueLineException("Neither ASSA nor VERITY configured as fulltext engine.");

		if (null == desc)
			throw new BlueLineException("Invalid descriptor passed to factory");

		if (desc.isInternal())
			throw new BlueLineException(
					"Query value descriptor can't be created from internal descriptor");

		if (!(desc instanceof IClassicImplDescriptor))
			throw new BlueLineException("IDescriptor passed to factory is not an Blueline class");
		// Only Descriptor instances can become fulltext query descriptors. Any other
		// IClassicImplDescriptor always gets a plain QueryValueDescriptor, whichever engine was
		// requested.
		if (desc instanceof Descriptor) {
			if (((Descriptor) desc).isFulltextReferenz() || ((Descriptor) desc).isFulltext()) {
				// Engine 1 selects ASSA, and 2 (the only other value left after the check above)
				// selects Verity.
				if (fulltextEngine == 1)
					return new AssaQueryValueDescriptor(desc);
				else
					return new VerityQueryValueDescriptor(
							(IClassicImplDescriptor) desc);
			}
		}
		return new QueryValueDescriptor((IClassicImplDescriptor) desc);
	}

	/**
	 * Create new document ID from String
	 * 
	 * @param docID
	 *            String representation of the document ID
	 */
	@Override
	public IDocumentID getDocumentIdInstance(String docID)
			throws BlueLineException {
		return new DocumentID(docID);
	}

	/**
	 * Create new document ID from String array.
	 * 
	 * @param initData
	 *            Init data of the document ID
	 */
	@Override
	public IDocumentID getDocumentIdInstance(String[] initData)
			throws BlueLineException {
		return new DocumentID(initData);
	}

	/**
	 * Create a new DocumentPart instance with the passed in raw data.
	 * 
	 * @param fde
	 *            The FDE which describes the data
	 * @param rawData
	 *            The raw data as byte[]
	 * @return The new DocumentPart.
	 */
	@Override
	public IDocumentPart getDocumentPartInstance(IFDE fde, byte[] rawData)
			throws BlueLineException {
		// Only this implementation's FDE subclasses can describe a RepresentationPart. Any other
		// IFDE is rejected before the data is touched.
		if (!(fde instanceof FDE)) {
			throw new UnknownClassException("Unknown Class:"
					+ fde.getClass().getName());
		}
		
		RepresentationPart repPart = new RepresentationPart((FDE) fde, rawData);
		return repPart;
	}

	/**
	 * Create a new DocumentPart instance with the data from the passed in
	 * input stream.<br>
	 * The input stream is passed to the created object.
	 * 
	 * @param fde
	 *            The FDE which describes the data
	 * @param rawDataIn
	 *            The raw data as an unread input stream
	 * @return The new DocumentPart.
	 */
	@Override
	public IDocumentPart getDocumentPartInstance(IFDE fde, InputStream rawDataIn)
			throws BlueLineException {
		if (!(fde instanceof FDE)) {
			throw new UnknownClassException("Unknown Class:"
					+ fde.getClass().getName());
		}
		// The stream is handed over unread, so reading and closing it becomes the part's concern.
		RepresentationPart repPart = new RepresentationPart((FDE) fde, rawDataIn);
		return repPart;
	}

	/**
	 * Create a new DocumentPart instance with the data from the passed in
	 * file.<br>
	 * The file is passed to the created object.
	 * 
	 * @param fde
	 *            The FDE which describes the data
	 * @param rawFile
	 *            The file which contains the data to handle.
	 * @return The new DocumentPart.
	 */
	@Override
	public IDocumentPart getDocumentPartInstance(IFDE fde, File rawFile)
			throws BlueLineException {
		if (!(fde instanceof FDE)) {
			throw new UnknownClassException("Unknown Class:"
					+ fde.getClass().getName());
		}
		// The file itself is handed over, not its contents.
		RepresentationPart repPart = new RepresentationPart((FDE) fde, rawFile);
		return repPart;
	}

	/**
	 * Create new empty Document from an IArchiveDlg
	 */
	@Override
	public IDocument getDocumentInstance(IArchiveDlg archiveDlg,
			Date documentDate, ISession isession) throws BlueLineException {
		// The session is checked before it is used for the database lookup. A foreign ISession
		// implementation is rejected with UnknownClassException.
		if (!(isession instanceof Session)) {
			throw new UnknownClassException("Unknown Class:"
					+ isession.getClass().getName());
		}
		// Database name and archive class of the dialog
		IDocument document = getDocumentInstance(isession.getDatabase(
				archiveDlg.getDatabaseID()).getDatabaseName(), documentDate,
				archiveDlg.getArchiveClass().getID(), null, isession);
		return document;

	}

	/**
	 * Create new empty Document from an IArchiveDlg
	 */
	@Override
	public IDocument getDocumentInstance(IArchiveDlg archiveDlg,
			ISession isession) throws BlueLineException {
		// The document date defaults to the moment of the call.
		return getDocumentInstance(archiveDlg, new Date(), isession);
	}

	/**
	 * Create new empty Document
	 * 
	 * @param isession
	 *            Parent session
	 */
	@Override
	public IDocument getDocumentInstance(String periName, String archivMaskID,
			String archivMaskVersion, ISession isession)
			throws BlueLineException {
		return getDocumentInstance(periName, new Date(), archivMaskID,
				archivMaskVersion, isession);
	}

	/**
	 * 
	 * 
	 * @see de.ralvilor.bluelineimpl.interfaces.IInternalFactory#getDocumentInstance(com.sytavia.blueline.IDocumentID, java.lang.String,
	 *      java.lang.String, com.sytavia.blueline.ISession, int)
	 */
	@Override
	public IDocument getDocumentInstance(IDocumentID docID,
			String archivMaskID, String archivMaskVersion, ISession isession,
			int type) throws BlueLineException {
		// Both session and ID must be this implementation's own classes. The cast to Session
		// supplies the user description and becomes the document's owner.
		if (!(isession instanceof Session))
			throw new UnknownClassException("Unknown Class:"
					+ isession.getClass().getName());

		if (!(docID instanceof DocumentID))
			throw new UnknownClassException("Unknown Class:"
					+ docID.getClass().getName());

		VersionDescription versDesc = new VersionDescription();
		ArchivMaskDescription maskDesc = null;

		maskDesc = new ArchivMaskDescription(archivMaskID, archivMaskVersion);

		versDesc.init((DocumentID) docID);
		RepresentationDescription repDesc = new RepresentationDescription();
		repDesc.init();

		// Create new document description and document
		DocumentDescription docDesc = new DocumentDescription(
				(DocumentID) docID, ((Session) isession).getUserDescription(),
				versDesc, repDesc, maskDesc);
		// The document type is set on the document's own ID, after construction, so it overrides
		// whatever the description held.
		Document document = new Document(docDesc);
		((DocumentID) document.getDocumentID()).setDocumentType(type);
		document.setSession((Session) isession);
		// The watch-dog check runs only after the session is attached. If it throws, no document
		// is returned and the new-flag is never set.
		document.getWatchDog().checkCreateDocument();
		// The document is flagged as new only after all the steps above have passed.
		document.setDocumentIsNew(true);
		return document;
	}

	/**
	 * 
	 * 
	 * @see de.ralvilor.bluelineimpl.interfaces.IInternalFactory#getDocumentInstance(com.sytavia.blueline.IDocumentID, java.lang.String,
	 *      java.lang.String, com.sytavia.blueline.ISession)
	 */
	@Override
	public IDocument getDocumentInstance(IDocumentID docID,
			String archivMaskID, String archivMaskVersion, ISession isession)
			throws BlueLineException {
		// Type 0 is used when no document type is given.
		return getDocumentInstance(docID, archivMaskID, archivMaskVersion,
				isession, 0);
	}

	public IDocument getDocumentInstance(String periName, Date documentDate,
			String archivMaskID, String archivMaskVersion, ISession isession,
			int type) throws BlueLineException {
		if (!(isession instanceof Session)) {
			throw new UnknownClassException("Unknown Class:"
					+ isession.getClass().getName());
		}
		// A fresh ID is built from the peripheral name and the given date. Unlike the IDocumentID
		// overload, no existing ID is reused.
		DocumentID docID = new DocumentID();
		docID.init(periName);
		docID.setDocumentDate(documentDate);

		VersionDescription versDesc = new VersionDescription();
		ArchivMaskDescription maskDesc = null;

		maskDesc = new ArchivMaskDescription(archivMaskID, archivMaskVersion);

		versDesc.init(docID);
		RepresentationDescription repDesc = new RepresentationDescription();
		repDesc.init();

		// Create new document description and document
		DocumentDescription docDesc = new DocumentDescription(
				docID, ((Session) isession).getUserDescription(),
				versDesc, repDesc, maskDesc);
		Document document = new Document(docDesc);
		((DocumentID) document.getDocumentID()).setDocumentType(type);
		document.setSession((Session) isession);
		document.getWatchDog().checkCreateDocument();
		document.setDocumentIsNew(true);
		return document;
	}

	/**
	 * Create new empty Document
	 * 
	 * @param isession
	 *            Parent session
	 */
	public IDocument getDocumentInstance(String periName, Date documentDate,
			String archivMaskID, String archivMaskVersion, ISession isession)
			throws BlueLineException {

		// Type 0 is used when no document type is given.
		return getDocumentInstance(periName, documentDate, archivMaskID,
				archivMaskVersion, isession,0);
       
	}

	/**
	 * Create new document server, which encapsulates Seratio and Gon archive
	 * server.
	 */
	@Override
	public IDocumentServer getDocumentServerInstance() {
		// A failure here is logged and turned into a null return, so callers must check for null
		// instead of catching an exception.
		try {
			return new DocumentServer();
		} catch (BlueLineException e) {
			log.error("Error getting server seratio", e);
			return null;
		}
	}

	/**
	 * Create new document server configured by the given properties stream.
	 */
	@Override
	public IDocumentServer getDocumentServerInstance(InputStream props)
			throws BlueLineException {
		return new DocumentServer(props);
	}

	/**
	 * Create new document server configured by the given init string.
	 */
	@Override
	public IDocumentServer getDocumentServerInstance(String initString)
			throws BlueLineException {
		return new DocumentServer(initString);
	}

	/**
	 * Create new document server configured by the given properties.
	 */
	@Override
	public IDocumentServer getDocumentServerInstance(ItaProperties props)
			throws BlueLineException {
		return new DocumentServer(props);
	}

	/**
	 * Create new document server, which encapsulates Seratio and Gon archive
	 * 
	 * @param props
	 *            Properties, which allows to configure archive server connection
	 *            <BR>
	 *            <TABLE BORDER>
	 *            <TR>
	 *            <TD>Key</TD>
	 *            <TH>Description</TH>
	 *            </TR>
	 *            <TR>
	 *            <TD>Global&gt;SeratioServerName</TD>
	 *            <TD> Name of Seratio server</TD>
	 *            </TR>
	 *            <TR>
	 *            <TD>Global&gt;SeratioPort</TD>
	 *            <TD>Port number</TD>
	 *            </TR>
	 *            <TR>
	 *            <TD>Global&gt;ArchivServerName</TD>
	 *            <TD>Name of Gon server</TD>
	 *            </TR>
	 *            <TR>
	 *            <TD>Global&gt;ArchivPort</TD>
	 *            <TD>Port number</TD>
	 *            </TR>
	 *            </TABLE>
	 */
	@Override
	public IDocumentServer getDocumentServerInstance(IProperties props)
			throws BlueLineException {
		return new DocumentServer(props);
	}

	/**
	 * Create new document server and register for the archive and Seratio
	 * server whether SSL is used for the connection.
	 */
	@Override
	public IDocumentServer getDocumentServerInstance(IProperties props,
			boolean useSSL) throws BlueLineException {
		String hostName = props.getProperty("Global", "ArchivServerName");
		String portString = props.getProperty("Global", "ArchivPort");
		int port = 0;
		try {
			// A missing port string fails parseInt as well, so both port keys must hold numbers
			// even when the matching host name is blank.
			port = Integer.parseInt(portString);
		} catch (Throwable t) {
			throw new BlueLineException("Port number invalid: " + portString);
		}
		// SSL is registered per host and port, and only for a non-blank host name. The archive
		// server is registered first, then the Seratio server. A bad Seratio port aborts the call
		// after the archive entry has already been registered.
		if (hostName != null && hostName.trim().length() > 0)
			ConnectionFactory.getInstance().setUseSSL(hostName, port, useSSL);

		hostName = props.getProperty("Global", "SeratioServerName");
		portString = props.getProperty("Global", "SeratioPort");
		port = 0;
		try {
			port = Integer.parseInt(portString);
		} catch (Throwable t) {
			throw new BlueLineException("Port number invalid: " + portString);
		}
		if (hostName != null && hostName.trim().length() > 0)
			ConnectionFactory.getInstance().setUseSSL(hostName, port, useSSL);

		// The SSL settings must be registered before the server is built from the same properties.
		return new DocumentServer(props);
	}

	@Override
	public IProperties getPropertiesInstance() {
		return new ItaProperties();
	}

	@Override
	public IProperties getPropertiesInstance(IProperties props) {
		// The argument must be an ItaProperties. Any other IProperties implementation fails the
		// cast.
		return new ItaProperties((ItaProperties) props);
	}

	@Override
	public IProperties getPropertiesInstance(String fileName)
			throws IOException {
		return new ItaProperties(fileName);
	}

	/**
	 * Creates a new MarkerOverlay instance.
	 * 
	 * @return The new MarkerOverlay
	 */
	@Override
	public IMarkerOverlay getMarkerOverlayInstance() {
		// Code 1 must stay mapped to MarkerOverlay in getOverlayInstance, or this cast fails.
		return (IMarkerOverlay) getOverlayInstance(1);
	}

	/**
	 * Creates a new hand written FreeHand Overlay instance.
	 * 
	 * @return A new FreeHand Overlay
	 */
	@Override
	public IFreehandOverlay getFreehandOverlayInstance() {
		// Code 5 must stay mapped to FreehandOverlay in getOverlayInstance, or this cast fails.
		return (FreehandOverlay)getOverlayInstance(5);
	}

	/**
	 * Creates a new NoteOverlay instance.
	 * 
	 * @return The new Note-Overlay
	 */
	@Override
	public INoteOverlay getNoteOverlayInstance() {
		return (NoteOverlay) getOverlayInstance(3);
	}

	/**
	 * Creates a new CommentOverlay instance.
	 * 
	 * @return The new Comment-Overlay
	 */
	@Override
	public ICommentOverlay getCommentOverlayInstance() {
		return (ICommentOverlay) getOverlayInstance(2);
	}

	/**
	 * Creates a new arrow overlay instance.
	 * 
	 * @return The new arrow overlay.
	 */
	@Override
	public IArrowOverlay getArrowOverlayInstance() {
		return (IArrowOverlay) getOverlayInstance(4);
	}

	/**
	 * Creates a new stamp overlay instance.
	 * 
	 * @return The new stamp overlay
	 */
	@Override
	public IStampOverlay getStampOverlayInstance() {
		return (IStampOverlay) getOverlayInstance(6);
	}

	/**
	 * Creates a new IOverlay instance for the given type.
	 * 
	 * @param type
	 *            Type of the new overlay.
	 * @return The new Overlay, or null for an unknown type.
	 */
	@Override
	public IOverlay getOverlayInstance(int type) {
		// The codes are 1 marker, 2 comment, 3 note, 4 arrow, 5 freehand and 6 stamp. The typed
		// getters above rely on these numbers. Any other code returns null instead of throwing.
		switch (type) {
		case 1:
			return new MarkerOverlay();
		case 2:
			return new CommentOverlay();
		case 3:
			return new NoteOverlay();
		case 4:
			return new ArrowOverlay();
		case 5:
			return new FreehandOverlay();
		case 6:
			return new StampOverlay();
		default:
			return null;
		}
	}

	/**
	 * Creates an IFDE instance for the given type.
	 * 
	 * @param type
	 *            Type of the new FDE.
	 * @return The new IFDE.
	 * @throws UnknownTypeException
	 *             Is thrown if the fde type is not known.
	 */
	@Override
	public IFDE getFDEInstance(int type) throws UnknownTypeException {
		// The codes are 1 Faksim, 2 Ascii, 3 File, 5 Empty and 6 FmtTxt. Code 4 and any other
		// value are rejected with UnknownTypeException.
		switch (type) {
		case 5:
			return new EmptyFDE();
		case 2:
			return new AsciiFDE();
		case 1:
			return new FaksimFDE();
		case 6:
			return new FmtTxtFDE();
		case 3:
			return new FileFDE();
		default:
			throw new UnknownTypeException("Unknown FDE-Type: " + type);
		}
	}

	/**
	 * Creates a new overlay layer from the given IOverlay.
	 * 
	 * @param ovl
	 *            Overlay of the layer.
	 * @return The created IOverlayLayer.
	 */
	@Override
	public IOverlayLayer getOverlayLayerInstance(IOverlay ovl) {
		return new OverlayLayer(ovl);
	}

	/**
	 * Creates an expression instance from the values of the given value
	 * descriptor. With generic query enabled, index values get a trailing
	 * wildcard.
	 * 
	 * @param desc
	 *            Value descriptor with its values set.
	 * @return The new expression.
	 */
	@Override
	public IQueryExpression getExpressionInstance(IValueDescriptor desc)
			throws BlueLineException {
		// Handle query value descriptors separately
		if (desc instanceof IQueryValueDescriptor)
			return getExpressionInstance((IQueryValueDescriptor) desc);

		if (BLConfig.getArchiv(null).isGenericQuery()
				&& desc.getDescriptor().isIndex()) {
			String[] values = desc.getStringValues();
			String[] newVal = new String[values.length];
			// An index value gets a trailing "*" unless it is null, empty or already ends with
			// "*". For example "AB12" becomes "AB12*", while "AB*" and "" stay unchanged. Array
			// positions are kept one to one.
			for (int i = 0; i < values.length; i++) {
				if (values[i] != null && values[i].length() != 0
						&& !values[i].endsWith("*"))
					newVal[i] = values[i] + "*";
				else
					newVal[i] = values[i];
			}
			return getExpressionInstance(desc.getDescriptor(), newVal);
		}
		return getExpressionInstance(desc.getDescriptor(), desc.getValues());

	}

	/**
	 * Creates a new value instance for the given type.
	 * 
	 * @param valueType
	 *            Integer specifies the Type of the new value as defined in
	 *            interface IValue
	 * @return The new IValue. Currently the following types are supported:
	 *         <ul>
	 *         <li>TYPE_BOOLEAN</li>
	 *         <li>TYPE_CHAR</li>
	 *         <li>TYPE_BLU_DATE</li>
	 *         <li>TYPE_SQL_DATE</li>
	 *         <li>TYPE_FLOAT</li>
	 *         <li>TYPE_BINARY</li>
	 *         <li>TYPE_BYTE</li>
	 *         <li>TYPE_SHORT</li>
	 *         <li>TYPE_DOUBLE</li>
	 *         <li>TYPE_LONG</li>
	 *         <li>TYPE_INTEGER</li>
	 *         <li>TYPE_STRING</li>
	 *         <li>TYPE_SQL_TIME</li>
	 *         </ul>
	 * @throws UnknownTypeException
	 *             Is thrown if the type of the value is unknown.
	 */
	@Override
	public IValue getValueInstance(int valueType) throws UnknownTypeException {
		GregorianCalendar calendar;
		Date sysdate;

		// Codes 1 to 13 map to the value classes below. Codes 6 and 7 are filled from the current
		// clock, while 8 is a DateValue left at its default.
		switch (valueType) {
		case 1:
			return new ShortValue();
		case 2:
			return new IntegerValue();
		case 3:
			return new LongValue();
		case 4:
			return new FloatValue();
		case 5:
			return new DoubleValue();
		case 6:
			// current date without time
			calendar = new GregorianCalendar();
			sysdate = new Date();
			calendar.setTime(sysdate);
			// Type 6 keeps today's date and sets hour, minute, second and millisecond to zero.
			calendar.set(GregorianCalendar.HOUR_OF_DAY, 0);
			calendar.set(GregorianCalendar.MINUTE, 0);
			calendar.set(GregorianCalendar.SECOND, 0);
			calendar.set(GregorianCalendar.MILLISECOND, 0);
			return new DateValue(calendar.getTime());
		case 7:
			// current time without date
			calendar = new GregorianCalendar();
			sysdate = new Date();
			calendar.setTime(sysdate);
			calendar.set(GregorianCalendar.YEAR, 0);
			calendar.set(GregorianCalendar.MONTH, 0);
			calendar.set(GregorianCalendar.DATE, 0);
			return new DateValue(calendar.getTime());
		case 8:
			return new DateValue();
		case 9:
			return new CharacterValue();
		case 10:
			return new StringValue();
		case 11:
			return new BooleanValue();
		case 12:
			return new ByteValue();
		case 13:
			return new BinaryValue();
		default:
			throw new UnknownTypeException(
					"Error creating IValue - unkown type: " + valueType);
		}
	}

	/**
	 * Creates an expression instance with all values set in the IValue
	 * parameter, using their string representations.
	 * 
	 * @param desc
	 *            Descriptor to search for
	 * @param values
	 *            Values to search for.
	 * @return The new expression.
	 */
	@Override
	public IQueryExpression getExpressionInstance(IDescriptor desc, IValue[] values)
			throws BlueLineException {
		String[] val = new String[values.length];
		for (int i = 0; i < values.length; i++)
			val[i] = values[i].getStringRepresentation();
		return getExpressionInstance(desc, val);
	}

	/**
	 * Construct an expression instance from an ASSA query value descriptor that
	 * already contains a valid expression associated with this descriptor.
	 * 
	 * @param assaQVD
	 *            The ASSA query value descriptor from which the query
	 *            expression will be retrieved.
	 * @return the query expression associated to the passed in query value
	 *         descriptor.
	 * @throws BlueLineException
	 */
	@Override
	public IQueryExpression getExpressionInstance(IAssaQueryValueDescriptor assaQVD)
			throws BlueLineException {
		// The ASSA descriptor already holds its expression, so no operator or engine applies here.
		return assaQVD.getExpression();
	}

	/**
	 * Creates an expression instance from the given query value descriptor
	 * combining several values with OR or AND.
	 * 
	 * @param desc
	 *            Descriptor with values already set.
	 * @param op
	 *            Either OPERATOR_AND or OPERATOR_OR. All values in the given
	 *            WHERE string are combined using this operator
	 * @return The new expression.
	 * @throws BlueLineException
	 */
	@Override
	public IQueryExpression getExpressionInstance(IQueryValueDescriptor desc,
			int op) throws BlueLineException {
		// 1 = ASSA, 2 = VERITY
		int fulltextEngine = BLConfig.getArchiv(null).isUseASSA() ? 1
				: 2;
		return getExpressionInstance(desc, op, fulltextEngine);

	}

	/**
	 * Creates an expression instance from the given query value descriptor
	 * combining several values with OR or AND.
	 * 
	 * @param desc
	 *            Descriptor with values already set.
	 * @param op
	 *            Either OPERATOR_AND or OPERATOR_OR. All values in the given
	 *            WHERE string are combined using this operator
	 * @param fulltextEngine
	 *            Search engine. This may be either 1 (ASSA) or 2 (VERITY)
	 * @return The new expression.
	 * @throws BlueLineException
	 */
	@Override
	public IQueryExpression getExpressionInstance(IQueryValueDescriptor desc,
			int op, int fulltextEngine) throws BlueLineException {
		
		if (fulltextEngine != 1
				&& fulltextEngine != 2)
			throw new BlueLineException("Neither ASSA nor VERITY configured as fulltext engine.");

		// Only AND (0) and OR (1) are accepted here. NOT (2) is only available through the
		// single-expression overload.
		if (op != 1
				&& op != 0)
			throw new BlueLineException("operator invalid");

		IAttribute attr;
		// The global-search ID "0000" matches any attribute through "*". Every other ID is
		// prefixed, so ID "1234" becomes attribute "0200:1234".
		if (desc.getId().equals(DESCID_GLOBAL_SEARCH))
			attr = new StringAttribute("*");
		else
			attr = new StringAttribute("0200:" + desc.getId());
		boolean isFullText = false;
		IQueryExpression result = null;

		// we must check the descriptor
		// o if AssaQueryValueDescriptor, call getExpression
		// o if VerityQueryValueDescriptor, call getExpression with the given operator
		// o otherwise, build the "simple value expression"

		if (desc instanceof IAssaQueryValueDescriptor)
			return getExpressionInstance((IAssaQueryValueDescriptor) desc);

		if (desc instanceof IVerityQueryValueDescriptor) {
			// The descriptor's own operator is saved, replaced by op just long enough to build the
			// expression, then put back. On a normal return the caller's descriptor is left as it
			// was, for example with OR set before the call and AND requested here.
			VerityQueryValueDescriptor vqvd = (VerityQueryValueDescriptor) desc;
			int logOperator = vqvd.getOperator();
			vqvd.setOperator(op);
			IQueryExpression exp = vqvd.getExpression();
			vqvd.setOperator(logOperator);
			return exp;
		}

		// client (QueryValueDescriptor)
		if (desc instanceof QueryValueDescriptor)
			isFullText = ((QueryValueDescriptor) desc).isFullText() || ((QueryValueDescriptor) desc).isFulltextReferenz();

		String[] values = ((IValueDescriptor) desc).getStringValues();
		// A descriptor without values yields null, not an empty expression. Callers must handle
		// null.
		if (values == null)
			return result;

		for (int i = 0; i < values.length; i++) {
			String value = values[i];
			IQueryExpression tmp;
			// Fulltext
			if (isFullText) {
				if (fulltextEngine == 1) {
					AssaQueryValueDescriptor assaQVD = new AssaQueryValueDescriptor(desc);
					assaQVD.setSearchText(values[i]);
					tmp = assaQVD.getExpression();
				} else {
					VerityQueryValueDescriptor verityQVD = new VerityQueryValueDescriptor((IClassicImplDescriptor) desc);
					verityQVD.setOperator(op);
					verityQVD.addValue(values[i]);
					tmp = verityQVD.getExpression();
				}
			} // Normal Text

			// Non-fulltext descriptor, so no verity search: do simple check...
			else if ("=".equals(desc.getStringOperator())) {

				// has generic query been enabled ?
				if (BLConfig.getArchiv(null).isGenericQuery()
						&& desc.isIndex() && value != null && !value.endsWith("*")) {
					{
						tmp = new BLRegularExpression(attr,
								new de.ralvilor.shared.expression.StringValue(values[i] + "*"), Relation.LIKE
										.getContentAsString());
						// descriptor
						IValueDescriptor d = new ArchivDescriptor(
								(IClassicImplDescriptor) desc);
						d.setValues(new String[] { values[i] });
						((BLRegularExpression) tmp).setValueDescriptor(d);
					}
				} else {
					// wildcards in query => LIKE comparison
					if (value != null
							&& (value.indexOf('*') > -1 || value.indexOf('?') > -1)) {
						tmp = new BLRegularExpression(attr,
								new de.ralvilor.shared.expression.StringValue(value), Relation.LIKE
										.getContentAsString());
					}
					// no wildcards
					else {
						tmp = new BLRegularExpression(attr,
								new de.ralvilor.shared.expression.StringValue(value), Relation.EQ
										.getContentAsString());
					}
					// descriptor
					IValueDescriptor d = new ArchivDescriptor((IClassicImplDescriptor) desc);
					d.setValues(new String[] { values[i] });
					((BLRegularExpression) tmp).setValueDescriptor(d);
				}

			} // Nonfulltext operator is not '=' => create Regexpression
			else {
				// Any operator other than "=" is passed to the expression unchanged as its
				// relation string.
				tmp = new BLRegularExpression(attr,
						new de.ralvilor.shared.expression.StringValue(value), desc.getStringOperator());

				// descriptor
				IValueDescriptor d = new ArchivDescriptor((IClassicImplDescriptor) desc);
				d.setValues(new String[] { values[i] });
				((BLRegularExpression) tmp).setValueDescriptor(d);

			}

			// The first value becomes the result as it is. Each later value is folded in on the
			// left, so values v1, v2, v3 give ((v1 op v2) op v3). An empty values array leaves the
			// result null.
			if (result == null) {
				// First value, so create expression
				result = tmp;
			} else {
				// Append with given op
				result = getExpressionInstance(result, tmp, op);
			}
		}

		return result;
	}

	/**
	 * Creates an expression instance from the given query value descriptor,
	 * combining its values with AND.
	 * 
	 * @param desc
	 *            Query value descriptor with its values set.
	 * @return The new expression.
	 * @throws BlueLineException
	 */
	@Override
	public IQueryExpression getExpressionInstance(IQueryValueDescriptor desc)
			throws BlueLineException {
		// Without an explicit operator, the values are combined with AND (0).
		return getExpressionInstance(desc, 0);
	}

	/**
	 * Creates an expression instance with all values set in the parameter
	 * String array, using the configured fulltext engine.
	 * 
	 * @param desc
	 *            Descriptor to search for
	 * @param values
	 *            Values to search for.
	 * @return The new expression.
	 */
	@Override
	public IQueryExpression getExpressionInstance(IDescriptor desc,
			String[] values) throws BlueLineException {
		// 1 = ASSA, 2 = VERITY
		int fulltextEngine = BLConfig.getArchiv(null).isUseASSA() ? 1
				: 2;
		return getExpressionInstance(desc, values, fulltextEngine);
	}

	/**
	 * Creates an expression instance with all values set in the parameter
	 * String array, combined with AND.
	 * 
	 * @param desc
	 *            Descriptor to search for
	 * @param values
	 *            Values to search for.
	 * @param fulltextEngine
	 *            The search engine in which the query expression will be
	 *            embedded in.
	 * @return The new expression.
	 * @throws BlueLineException
	 */
	@Override
	public IQueryExpression getExpressionInstance(IDescriptor desc,
			String[] values, int fulltextEngine) throws BlueLineException {
		if (fulltextEngine != 1
				&& fulltextEngine != 2)
			throw new BlueLineException("Neither ASSA nor VERITY configured as fulltext engine.");

		// Internal descriptors cannot be searched. The check runs before the ID is read.
		if (desc.isInternal())
			throw new BlueLineException(
					"Expression instance can't be created from internal descriptor");

		IAttribute attr;
		if (desc.getId().equals(DESCID_GLOBAL_SEARCH))
			attr = new StringAttribute("*");
		else
			attr = new StringAttribute("0200:" + desc.getId());
		IQueryExpression result = null;
		boolean isFullText = false;
		if (desc instanceof IClassicImplDescriptor) {
			// A classic ID that starts with "I" or "J" marks a fulltext descriptor. Only those
			// values go to ASSA or Verity. Every other ID goes through the parser and LIKE
			// fallback below.
			isFullText = ((IClassicImplDescriptor) desc).getClassicID().startsWith("I") // Both are
																			// fulltext
																			// ident
					|| ((IClassicImplDescriptor) desc).getClassicID().startsWith("J");
		}

		for (int i = 0; i < values.length; i++) {
			IQueryExpression tmp;
			if (isFullText) // Fulltext
			{
				if (fulltextEngine == 1) {
					AssaQueryValueDescriptor assaQVD = new AssaQueryValueDescriptor(desc);
					assaQVD.setSearchText(values[i]);
					tmp = assaQVD.getExpression();
				} else {
					VerityQueryValueDescriptor verityQVD = new VerityQueryValueDescriptor(
							(IClassicImplDescriptor) desc);
					// Verity values built here always use operator 0 (AND), unlike the
					// query-descriptor path, which passes op through.
					verityQVD
							.setOperator(0);
					verityQVD.addValue(values[i]);
					tmp = verityQVD.getExpression();
				}
			} else { // non-fulltext

				try {
					// Each value is first parsed as the text "<attribute content>=<value>". Any
					// exception from the parser, not only a syntax error, falls through to a LIKE
					// expression. A value that parses is used exactly as the parser built it, and
					// the generic-query wildcard is not applied to it.
					tmp = parser.parse(new StringReader(
							attr.getContentAsString()
									+ "="
									+ values[i]));

				} catch (Exception e) {
					// generic query enabled, and no wildcard present, then
					// create a LIKE where
					if (BLConfig.getArchiv(null).isGenericQuery()
							&& desc.isIndex() && values[i] != null && !values[i].endsWith("*")) {
						// In this fallback both the expression and its attached value descriptor
						// carry the trailing "*", so "AB12" is stored as "AB12*" in both.
						tmp = new BLRegularExpression(attr,
								new de.ralvilor.shared.expression.StringValue(values[i] + "*"), Relation.LIKE
										.getContentAsString());

						// This goes through getValueDescriptorInstance. A descriptor that is not
						// an IClassicImplDescriptor therefore raises an exception here, even
						// though the non-fulltext path above accepted it.
						IValueDescriptor d = getValueDescriptorInstance(desc);
						d.setValues(new String[] { values[i] + "*" });
						((BLRegularExpression) tmp).setValueDescriptor(d);
					} else {

						tmp = new BLRegularExpression(attr,
								new de.ralvilor.shared.expression.StringValue(values[i]), Relation.LIKE
										.getContentAsString());
						IValueDescriptor d = getValueDescriptorInstance(desc);
						d.setValues(new String[] { values[i] });
						((BLRegularExpression) tmp).setValueDescriptor(d);
					}
				}
			}

			// Values here are always joined with AND (0). For example, three values give ((a AND
			// b) AND c), and an empty array returns null.
			if (result == null) // First value, so create expression
				result = tmp;
			else
				// Append with AND
				result = getExpressionInstance(result, tmp,
						0);
		}
		return result;
	}

	/**
	 * Creates an expression instance with both given expressions combined with
	 * AND or OR
	 * 
	 * @param expr1
	 *            First expression
	 * @param expr2
	 *            Second expression
	 * @param op
	 *            Either OPERATOR_AND (0) or OPERATOR_OR (1)
	 * @return The new expression.
	 */
	@Override
	public IQueryExpression getExpressionInstance(IQueryExpression expr1,
			IQueryExpression expr2, int op) {
		// 0 gives AND and 1 gives OR. Any other op returns null rather than throwing.
		switch (op) {
		case 0:
			// The first expression becomes the left operand, so folding keeps the original value
			// order.
			return new BLExpression((IExpression) expr1, (IExpression) expr2,
					Operation.AND);
		case 1:
			return new BLExpression((IExpression) expr1, (IExpression) expr2,
					Operation.OR);
		default:
			return null;
		}
	}

	/**
	 * Creates an expression instance from the given expression and the supplied
	 * operator
	 * 
	 * @param expr
	 *            Expression
	 * @param op
	 *            Operator; only 2 (NOT) is supported
	 * @return The new expression.
	 */
	@Override
	public IQueryExpression getExpressionInstance(IQueryExpression expr, int op) {
		// Only NOT (2) is supported. Every other op returns null.
		switch (op) {
		case 2:
			return new BLSingleOpExpression((IExpression) expr, Operation.NOT);
		default:
			return null;
		}
	}

	/**
	 * Creates a new QueryExpression from the where clause
	 * 
	 * @param whereClause
	 * @return The new expression.
	 */
	@Override
	public IQueryExpression getExpressionInstance(String whereClause) {
		// The where clause is wrapped as given. It is not parsed or checked here.
		return new BLWhereExpression(whereClause);
	}

	/**
	 * Creates an empty, new OrderBy instance
	 * 
	 * @return The new OrderBy instance.
	 */
	@Override
	public IOrderByExpression getOrderByExpressionInstance() {
		return new OrderByExpression();
	}

	/**
	 * Creates a new OrderBy instance from the given descriptor
	 * 
	 * @param desc
	 *            Descriptor to use as OrderBy criteria
	 * @param asc
	 *            True, if ascending order should be used
	 * @return The new OrderBy instance.
	 */
	@Override
	public IOrderByExpression getOrderByExpressionInstance(IDescriptor desc,
			boolean asc) {
		// A RuntimeException is used because this method declares no checked exception.
		if (desc.isInternal())
			throw new RuntimeException(
					"OrderBy expression instance can't be created from internal descriptor");

		IOrderByExpression obe = getOrderByExpressionInstance();
		// The descriptor becomes the first and only sort criterion of a fresh OrderBy expression.
		obe.appendOrderBy(desc, asc);
		return obe;
	}

	/**
	 * Creates a new OrderBy instance from the given ASSA descriptor
	 * 
	 * @param assaQVD
	 *            The ASSA descriptor to use as OrderBy criteria
	 * @param asc
	 *            True, if ascending order should be used
	 * @return The new OrderBy instance.
	 */
	@Override
	public IOrderByExpression getOrderByExpressionInstance(IAssaQueryValueDescriptor assaQVD,
			boolean asc) throws BlueLineException {
		IOrderByExpression obe = getOrderByExpressionInstance();
		obe.appendOrderBy(assaQVD, asc);
		return obe;
	}

	/**
	 * Returns the implementation version of this factory
	 */
	@Override
	public String getVersion() {
		return VERSION;
	}

	/**
	 * Creates a new instance of this factory
	 * 
	 * @return The new factory
	 */
	public static ISerClassFactory getInstance() {
		// A new factory is returned on every call. No shared instance is kept.
		return new RALVILORClassFactory();
	}

	/**
	 * Returns a new Signaturobject
	 */
	@Override
	public ISignature getSignatureInstance(ISignatureTools sigTools,
			long firstPartDoc, long partCount, byte[] signature, Date signDate)
			throws BlueLineException {
		ISignerInformation[] sigInfos = sigTools
				.getSignerInformations(signature);
		// Signature data that yields no signer information is rejected before any Signature is
		// built.
		if (sigInfos == null || sigInfos.length == 0)
			throw new SignatureException(
					"Can't get signatureinformations from signaturedata");

		// Only the first signer's certificate details are copied. Any further signers in the data
		// are ignored.
		ISignature sig = new Signature(firstPartDoc, partCount, signature,
				signDate, sigInfos[0].getSubjectCN(), sigInfos[0].getIssuer(),
				sigInfos[0].getValidFrom(), sigInfos[0].getValidTo(),
				sigInfos[0].getSerialNumber());
		sig.setHashAlgorithm(sigInfos[0].getHashAlgorithm());
		sig.setSignatureAlgorithm(sigInfos[0].getSignatureAlgorithm());
		sig.setSignatureAlgorithmInfo(sigInfos[0].getSignatureAlgorithmInfo());
		return sig;
	}

	/**
	 * @see com.sytavia.blueline.ISerClassFactory#getWatermarkContainerInstance()
	 */
	@Override
	public IWatermarkContainer getWatermarkContainerInstance() {
		return new WatermarkContainer();
	}

	/**
	 * @see com.sytavia.blueline.ISerClassFactory#getWatermarkInstance(int)
	 */
	@Override
	public IWatermark getWatermarkInstance(int type) throws BlueLineException {
		// Type 1: text watermark
		if (type == 1)
			return new TextWatermark();
		else
			throw new BlueLineException(
					"Invalid type in getWatermarkInstance: " + type);
	}

	/**
	 * Same as getDocumentPartInstance(IFDE, InputStream).
	 */
	@Override
	public IDocumentPart getDocumentPartInstance(InputStream inputStream, IFDE fde)
			throws BlueLineException {
		return getDocumentPartInstance(fde, inputStream);
	}

	/**
	 * Same as getDocumentPartInstance(IFDE, InputStream); the stream is read to its end, so the
	 * length is not needed.
	 */
	@Override
	public IDocumentPart getDocumentPartInstance(InputStream inputStream, IFDE fde,
			long streamLength) throws BlueLineException {
		return getDocumentPartInstance(fde, inputStream);
	}

	/**
	 * Returns the implementation name of this factory
	 */
	@Override
	public String getFactoryType() {
		return IMPLEMENTATION;
	}

	@Override
	public IGlobalScript createGlobalScriptInstance(ISession session)
			throws BlueLineException {
		throw new BlueLineException(
				"Global scripts are not supported on ITA server.");
	}

	@Override
	public IQueryResultClusterConfiguration createQueryResultClusterConfiguration(
			String id, List<String> fields) {
		throw new BlueLineException(
				"Clustering query results is not supported on ITA server.");
	}

	@Override
	public IQueryResultAggregationConfiguration createQueryResultAggregationConfiguration(
			String id, IDescriptor column, List<String> metrics) {
		throw new BlueLineException(
				"Aggregating query results is not supported on ITA server.");
	}

	@Override
	public IQueryResultAggregationConfiguration createQueryResultAggregationConfiguration(
			IDescriptor column, List<String> metrics) {
		throw new BlueLineException(
				"Aggregating query results is not supported on ITA server.");
	}

}
