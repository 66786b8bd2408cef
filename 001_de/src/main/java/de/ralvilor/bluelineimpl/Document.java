/*
 * Wraps a DocumentDescription as an IDocument for a document or folder. It exposes the external
 * descriptors, a representation array sorted by number, and part documents, and reads version,
 * mask, user and retention data from the description's numbered system pools. Permission checks
 * run through a watchdog that setSession installs and also hands to every descriptor and
 * representation. Methods that reach the watchdog, the document server or lock data therefore
 * depend on setSession, and lock lookups also on setServerInfo. The documentIsNew flag decides
 * whether a change counts as filing a new document or as modifying an archived one.
 */
package de.ralvilor.bluelineimpl;

import com.sytavia.blueline.BlueLineException;
import com.sytavia.blueline.EmptyValueException;
import com.sytavia.blueline.FormatException;
import com.sytavia.blueline.IClassicImplDescriptor;
import com.sytavia.blueline.ICreator;
import com.sytavia.blueline.IDatabase;
import com.sytavia.blueline.IDescriptor;
import com.sytavia.blueline.IDocument;
import com.sytavia.blueline.IDocumentID;
import com.sytavia.blueline.IDocumentPart;
import com.sytavia.blueline.IDocumentServer;
import com.sytavia.blueline.IOverlay;
import com.sytavia.blueline.IRepresentation;
import com.sytavia.blueline.IRole;
import com.sytavia.blueline.ISession;
import com.sytavia.blueline.IUnit;
import com.sytavia.blueline.IUser;
import com.sytavia.blueline.IValue;
import com.sytavia.blueline.IValueDescriptor;
import com.sytavia.blueline.MetaDataException;
import com.sytavia.blueline.NotImplementedException;
import com.sytavia.blueline.UnknownClassException;
import com.sytavia.blueline.lock.ILockInfo;
import com.sytavia.blueline.metaDataComponents.IArchiveClass;
import com.sytavia.blueline.metaDataComponents.IArchiveFolderClass;

import de.ralvilor.bluelineimpl.config.BLConfig;
import de.ralvilor.bluelineimpl.interfaces.deprecated.ITemplateDescription;
import de.ralvilor.bluelineimpl.security.FolderWatchDog;
import de.ralvilor.bluelineimpl.security.IWatchDog;
import de.ralvilor.bluelineimpl.security.WatchDog;
import de.ralvilor.shared.archiv.ArchivDescriptor;
import de.ralvilor.shared.archiv.ArchivMaskDescription;
import de.ralvilor.shared.archiv.DescriptorID;
import de.ralvilor.shared.archiv.DocumentDescription;
import de.ralvilor.shared.archiv.DocumentID;
import de.ralvilor.shared.archiv.IServerConnection;
import de.ralvilor.shared.archiv.OtherSystemDescriptions;
import de.ralvilor.shared.archiv.RepresentationDescription;
import de.ralvilor.shared.archiv.RepresentationPart;
import de.ralvilor.shared.archiv.UserDescription;
import de.ralvilor.shared.archiv.VersionDescription;
import de.ralvilor.shared.archiv.annotation.OverlayLayer;
import de.ralvalix.ita.ServerLocation;
import de.ralvalix.ita.order.LockedDocuments;
import de.ralvalix.ita.order.RetentionManagement;
import de.ralvalix.ita.util.FolderHandling;

import java.io.IOException;
import java.io.StringWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Implementation for the IDocument-Interface
 */
public class Document implements IDocument {
	/**
	 * Class id that setSession uses when the mask names no template, or when the server knows no
	 * archive class for that template id.
	 */
	public static final String DEFAULT_ARCHIVE_CLASS = "0000";
	/**
	 * Backing description; almost every getter reads from it or from one of its numbered system
	 * pools. Besides the representation array and the flags below, this object keeps little state
	 * of its own.
	 */
	private DocumentDescription docDesc;
	/**
	 * Representations in list order; the array index is the repNo that getRepresentation,
	 * addPartDocument and getPartDocument accept. Adding a representation replaces the whole array
	 * rather than growing it in place.
	 */
	private Representation[] reps;
	protected transient Logger logger = org.apache.log4j.Logger
			.getLogger("blueline.archiv");
	/**
	 * Key passed to BLConfig.getArchiv for per-archive settings and to each representation;
	 * setServerKey keeps the representations in step with it.
	 */
	protected String serverKey;
	private int enhancedType = 0;

	/**
	 * Installed by setSession. While it is null, the checks guarded by a null test are skipped,
	 * but getArchiveClass and the display-name methods dereference it directly.
	 */
	private IWatchDog watchDog;
	/**
	 * False means archived. addDescriptor then checks the modify right instead of the filing
	 * right, the retention setters run policy checks, and setDocumentDate refuses to run.
	 */
	private boolean documentIsNew = false;
	/**
	 * Only allowFolderHandling sets it; nothing in this class clears it again.
	 */
	private boolean allowFolderHandling = false;
	/**
	 * Shared yyyyMMdd formatter for the retention base date value, so the stored text is eight
	 * digits with the year first.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
	/**
	 * Plain holders for the previous retention values; callers fill them through the setters
	 * below, and nothing in this class derives them.
	 */
	private Date previousRetentionBaseDate = null;
	private String previousRetentionRule = null;
	private boolean verifyRetentionBaseDate = false;
	/**
	 * Marks lockInfo as valid even when it is null, so a lookup that found no lock is not repeated
	 * until forgetCheckOutInfo is called.
	 */
	private boolean checkOutInfoFetched = false;
	private ILockInfo lockInfo = null;
	/**
	 * Connection used for lock lookups, set by setServerInfo; fetchLockInfo throws while it is
	 * null.
	 */
	private Archiv archiv = null;

	/**
	 * Constructs a new Document without representations
	 * 
	 * @param docDesc
	 *            the DocumentDescription
	 */
	public Document(DocumentDescription docDesc) {
		this.docDesc = docDesc;
		// An empty array rather than null, so the length checks in the add methods work on a
		// freshly built document.
		this.reps = new Representation[] {};
	}

	/**
	 * Constructs a new Document with the parameter of one representation
	 * 
	 * @param docDesc
	 *            the DocumentDescription
	 * @param rep
	 *            the representation
	 */
	public Document(DocumentDescription docDesc, Representation rep) {
		this.docDesc = docDesc;
		this.reps = new Representation[] { rep };
	}

	/**
	 * Constructs a new Document or Folder with the DocumentDescription, Seratio
	 * Object and optional a archivconnection and UserDescription
	 * 
	 * @param docDesc
	 *            the DocumentDescription
	 * @param seratio
	 *            the Seratioobject for the descriptors
	 */
	public Document(DocumentDescription docDesc, Seratio seratio,
			IServerConnection archiv, UserDescription user)
			throws BlueLineException {

		this.docDesc = docDesc;

		/* Set right Descriptors */
		ArchivDescriptor[] exDescs = docDesc.getExternalDescriptorList(true);
		// Each external descriptor gets its definition from seratio.getDescriptor for the user's
		// system id. An id unknown there gets a DummyDescriptor carrying only the classic id, so
		// every entry in the list ends up with some definition object.
		for (int i = 0; i < exDescs.length; i++) {
			IClassicImplDescriptor iDesc = seratio.getDescriptor(exDescs[i]
					.getClassicID(), user.getSystemID());
			if (iDesc == null)
				exDescs[i].setDescriptor(new DummyDescriptor(exDescs[i]
						.getClassicID()));
			else
				exDescs[i].setDescriptor(iDesc);
		}

		/*
		 * Create representations:
		 * 
		 * Source for Representations are the RepresentationDescriptions
		 */

		RepresentationDescription repDesc = (RepresentationDescription) docDesc
				.getSystemPool(3);
		// Comes from the pool the code casts to RepresentationDescription. Null slots are skipped,
		// so the reps array can be shorter than this list.
		RepresentationDescription[] repDescs = repDesc
				.getAllRepresentationDescriptions();
		int i;
		Vector vReps = new Vector();
		for (i = 0; i < repDescs.length; i++) {
			if (repDescs[i] != null) {
				Representation tmp = new Representation(serverKey, docDesc, repDescs[i], archiv,
						user);
				// Each representation learns the current default number, read from the same pool
				// by getDefaultRepresentation.
				tmp.setDefaultRepresentation(getDefaultRepresentation());
				vReps.addElement(tmp);
			}
		}
		reps = new Representation[vReps.size()];
		vReps.copyInto(reps);
		// Sort for RepresentationNumber
		Arrays.sort(reps, new Comparator() {
			// Sorts by representation number in ascending order; for example, numbers 2, 0, 1 end
			// up as 0, 1, 2. The array index then equals the representation number whenever the
			// numbers run from zero without gaps.
			public int compare(Object o1, Object o2) {
				if (o1 instanceof Representation
						&& o2 instanceof Representation) {
					int i1 = ((Representation) o1).getRepresentationNumber();
					int i2 = ((Representation) o2).getRepresentationNumber();
					if (i1 < i2)
						return -1;
					else if (i1 == i2)
						return 0;
					return 1;
				}
				return -1;
			}
		});
	}

	/**
	 * Returns the DescriptorList as ValueDescriptors
	 * 
	 * @return the DescriptorList
	 */
	public IValueDescriptor[] getDescriptorList() {
		return (docDesc.getExternalDescriptorList());

	}

	/**
	 * Returns the List of representations
	 * 
	 * @return the Representationlist
	 */
	public IRepresentation[] getRepresentationList() {
		// Returns the internal array itself, so writing into the result changes this document's
		// representations.
		return (reps);

	}

	/**
	 * Sets the RepresentationList
	 */
	public void setRepresentationList(IRepresentation[] nreps) {
		// Each element is cast to Representation, so a different IRepresentation implementation
		// causes a ClassCastException partway through the copy.
		reps = new Representation[nreps.length];
		for (int i = 0; i < nreps.length; i++)
			reps[i] = (Representation) nreps[i];
	}

	/**
	 * Sets the number of the representation which to be the default
	 * representation
	 * 
	 * @param idx
	 */
	public void setDefaultRepresentation(int idx) throws BlueLineException {

		RepresentationDescription repDesc = (RepresentationDescription) docDesc
				.getSystemPool(3);

		// Rejects an index at or past the representation count before anything changes; for
		// example, idx 3 with three representations throws. The new number goes into the
		// description pool first and then into every representation, so both places agree.
		if (reps == null || idx >= reps.length)
			throw (new BlueLineException("Wrong default representationnumber:"
					+ idx + ">="
					+ ((reps == null) ? "null" : Integer.toString(reps.length))));

		/* Set new default representationnumber in Descriptors */

		repDesc.setDefaultRepresentationNumber(idx);

		/* Set new default repesentationnumber in all Representations */

		for (int i = 0; i < reps.length; i++) {
			Representation rep = reps[i];
			rep.setDefaultRepresentation(idx);
		}
	}

	/**
	 * Returns the number of the representation which to be the default
	 * representation
	 * 
	 * @return int default Representationnumber
	 */
	public int getDefaultRepresentation() {

		RepresentationDescription repDesc = (RepresentationDescription) docDesc
				.getSystemPool(3);
		// The number is stored in the representation pool, not in a field, so it reflects
		// setDefaultRepresentation immediately.
		return (repDesc.getDefaultRepresentationNumber());
	}

	/**
	 * Addes a descriptor to the DescriptorList
	 * 
	 * @param desc
	 *            the descriptor
	 */
	public void addDescriptor(IValueDescriptor desc) throws BlueLineException {
		// Steps run in this order: internal descriptors are refused, only ArchivDescriptor
		// instances are accepted, and the descriptor is bound to this document and validated. Only
		// then come the optional empty-value check, the permission check and the insertion.
		if (desc.isInternal()) {
			throw new BlueLineException("Internal descriptors can't be added.");
		}

		if (desc instanceof ArchivDescriptor) {
			((ArchivDescriptor) desc).setDocument(this);
			((ArchivDescriptor) desc).checkValues();

			// When the archive configured under serverKey requires it, any zero-length value
			// rejects the whole descriptor; for example, values "A" and "" throw
			// EmptyValueException naming the id.
			if (BLConfig.getArchiv(serverKey).isException4EmptyDesc()) {
				// Check Values, if one is empty throw a exception
				String[] values = desc.getStringValues();
				for (int i = 0; i < values.length; i++) {
					String value = values[i];
					if (value.length() == 0)
						throw new EmptyValueException(
								"Empty Value(s) for descriptor " + desc.getId());
				}
			}
			// A new document is checked for the right to use the descriptor for filing, an
			// archived one for the right to modify descriptors. Without a watchdog, neither check
			// runs.
			if (documentIsNew) {
				if (watchDog != null) {
					watchDog.checkUseDescriptor4Filing(desc);
				}
			} else {
				if (watchDog != null) {
					watchDog.checkModifyDescriptors(desc);
				}
			}
			((ArchivDescriptor) desc).setWatchDog(watchDog); // One descriptor of
																// document might
																// be changed
			docDesc.addExternalDescriptor((ArchivDescriptor) desc);
		} else
			throw new UnknownClassException("Unknown Class:"
					+ desc.getClass().getName());
	}

	/**
	 * Addes PartDocument
	 * 
	 * @param part
	 *            the RepresentationPart
	 * @param repNo
	 *            the number of the representation, if the representation is not
	 *            available, a new one will be added and use for the part
	 * 
	 * @see IRepresentationPart
	 */
	public void addPartDocument(IDocumentPart part, int repNo)
			throws BlueLineException {
		// The permission check runs before any change, so a refused append leaves the
		// representations untouched.
		if (watchDog != null)
			watchDog.checkAppendData2Document();

		((RepresentationPart) part).setWatchDog(watchDog);

		// A repNo equal to the count first appends a default representation and places the part
		// there; for example, with two representations repNo 2 creates the third, while repNo 3
		// throws FormatException.
		if (repNo < reps.length)
			reps[repNo].addPartDocument(part);
		else if (repNo == reps.length) {
			addRepresentation("Standard-Repräsentation", "Standard");
			reps[repNo].addPartDocument(part);
		} else {
			throw new FormatException("Value repNo to large:" + repNo + ">="
					+ reps.length);
		}

	}

	/**
	 * Addes a representation to end of the list of exisiting representations
	 * 
	 * @param rep
	 *            the new represntation
	 * 
	 * @return representation
	 */
	public IRepresentation addRepresentation(IRepresentation rep)
			throws BlueLineException {
		// Appending a representation is checked only for archived documents that have a watchdog;
		// new documents may add one freely.
		if (isArchived() && watchDog != null)
			watchDog.checkAppendRepresentation2Document();

		((Representation) rep).setWatchDog(watchDog);

		// The array grows by one, but the stored element is a fresh representation from the
		// private getRepresentation, numbered after the current last one, with the argument's part
		// documents moved over. That new object, not the argument, is returned.
		if (rep instanceof Representation) {
			Representation[] newReps = new Representation[reps.length + 1];
			for (int i = 0; i < reps.length; i++)
				newReps[i] = reps[i];
			// Add a copy of the given representation
			Representation newRep = getRepresentation(rep.getType(), rep
					.getDescription());
			newRep.setWatchDog(watchDog);
			// Add the old part docs to the new rep
			int partCnt = rep.getPartDocumentCount();
			for (int i = 0; i < partCnt; i++)
				newRep.addPartDocument(rep.getPartDocument(i));

			newReps[newReps.length - 1] = newRep;
			reps = newReps;
			return newRep;
		} else
			throw new UnknownClassException("Unknown Class:"
					+ rep.getClass().getName());
	}

	/**
	 * Addes an overlay to the last layer of the best representation which
	 * included the part document
	 * 
	 * @param repNo
	 *            the number of the representation
	 * @param partNo
	 *            the number of the PartDocument
	 * @param ov
	 *            the overlay
	 */

	public void addOverlay(int repNo, int partNo, IOverlay ov)
			throws BlueLineException {
		if (watchDog != null)
			watchDog.checkAddAnnotations();

		// The part is fetched through getPartDocument, so a repNo at or past the representation
		// count surfaces as a BlueLineException from getRepresentation.
		RepresentationPart part = (RepresentationPart) getPartDocument(repNo,
				partNo);

		// Add overlay to last layer

		if (part.getOverlayLayerCount() == 0)
			part.addOverlayLayer(new OverlayLayer(ov));
		else {
			// When overlay layers already exist, the overlay joins the last one; with none, a
			// first layer is created that holds only this overlay.
			Vector ovlls = part.getOverlayLayers();
			((OverlayLayer) ovlls.elementAt(ovlls.size() - 1)).addOverlay(ov);
		}
	}

	/**
	 * Returns the representation to a given number
	 * 
	 * @param repNo
	 *            the number of the representation
	 * 
	 * @return the representation
	 */
	public IRepresentation getRepresentation(int repNo) throws BlueLineException {
		// Plain index into the sorted array; a repNo at or past the count throws with both numbers
		// in the message.
		if (repNo < reps.length)
			return reps[repNo];
		else {
			throw new BlueLineException("Value repNo to large:" + repNo + ">="
					+ reps.length);
		}
	}

	/**
	 * Returns the (last) creator of the last version of the document
	 * 
	 */
	public ICreator getCreator() {
		// Built from the pools cast to UserDescription and ArchivMaskDescription, that is, the
		// user recorded with the current version.
		return (new Creator((UserDescription) docDesc
				.getSystemPool(1),
				(ArchivMaskDescription) docDesc
						.getSystemPool(4)));

	}
	
	
	/** Returns the first value of a system descriptor */
	private String getDescriptorValue(OtherSystemDescriptions others, String key) {
		// Returns null when the descriptor is absent or has no values; otherwise only the first
		// value counts.
		String value = null;
		ArchivDescriptor desc = others.getDescriptor(new DescriptorID(key));
		if (desc != null) {
			String[] values = desc.getStringValues();
			if (values != null && values.length > 0)
				value = values[0];
		}
		return value;
	}

	/** Returns the creator of the document / folder */
	public ICreator getDocumentCreator() {
		// The four creator descriptors are read from the pool cast to OtherSystemDescriptions, and
		// only the presence of a user value decides whether they are used.
		OtherSystemDescriptions others = ((OtherSystemDescriptions) docDesc
				.getSystemPool(6));
		// creator descriptors: user, unit, role, system
		String user = getDescriptorValue(others, "D0171");
		// Without a user value, the method falls back to getCreator. Unit, role and system can
		// each still be null when passed to UserDescription.getInstance.
		if (user != null) {
			String unit = getDescriptorValue(others, "D0169");
			String role = getDescriptorValue(others, "D0170");
			String system = getDescriptorValue(others, "D0168");
			UserDescription userDescription = UserDescription.getInstance(system, unit, role, user, 0);
			return new Creator(
					userDescription,
					((ArchivMaskDescription) docDesc
							.getSystemPool(4)));
		}
		return getCreator();
	}

	/**
	 * Returns the number partno from repno
	 * 
	 * @param repNo
	 *            the number of the representation
	 * @param partNo
	 *            the number of the PartDocument inside the representation
	 * 
	 * @return the PartDocument
	 */
	public IDocumentPart getPartDocument(int repNo, int partNo)
			throws BlueLineException {
		// Passes this document's removed flag through to the representation, together with a fixed
		// true argument.
		return ((Representation) getRepresentation(repNo)).getPartDocument(
				partNo,
				true, this.isRemoved());
	}

	/**
	 * Delegates to the representation selected by repNo; a repNo at or past the count throws
	 * before anything is released.
	 */
	public void releasePartDocument(int repNo, int partNo)
			throws BlueLineException {
		((Representation) getRepresentation(repNo)).releasePartDocument(partNo);
	}

	/**
	 * Returns the number of the representations (also when the
	 * RepresentationPart are not read)
	 * 
	 * @return numbers of available representations
	 */
	public int getRepresentationCount() {
		return (reps.length);
	}

	/**
	 * Returns the number of the PartDocuments in a representation.
	 * 
	 * @return numbers of available PartDocuments
	 */
	public int getPartDocumentCount(int repNo) throws BlueLineException {
		return getRepresentation(repNo).getPartDocumentCount();
	}

	/**
	 * Returns the value descriptor to a given descriptor
	 * 
	 * @param desc
	 *            the descriptor
	 * 
	 * @return the value descriptor
	 */
	public IValueDescriptor getDescriptor(IDescriptor desc)
			throws BlueLineException {
		
		// Internal descriptors are not stored; their value is computed by
		// getInternalDescriptorValue, and a null or blank result gives null rather than an empty
		// descriptor.
		if (desc.isInternal()) {
			String value = getInternalDescriptorValue(desc.getId());
			if (value != null && value.trim().length() > 0) {
				InternalValueDescriptor valueDescriptor = new InternalValueDescriptor(
						desc, value);
				return valueDescriptor;
			}
			return null;
		}

		// External descriptors are looked up by id in the description; a descriptor of any other
		// implementation throws UnknownClassException.
		if (desc instanceof IClassicImplDescriptor) {
			return (docDesc
					.getExternalDescriptor(new DescriptorID(((IClassicImplDescriptor) desc)
							.getId())));
		} else
			throw new UnknownClassException("Unknown Class:"
					+ desc.getClass().getName());
	}

	/** Use the CollectionID if it is a Collection */
	private DocumentID getFolderID() {
		// Assembles the id from four strings in this order: database name, version key, page key
		// and version date. If the DocumentID constructor rejects them, the document's own id is
		// returned instead.
		String[] initData = new String[4];
		initData[0] = docDesc.getDocumentID().getDatabaseName();
		initData[1] = getVersionKey();
		initData[2] = docDesc.getDocumentID().getPageKeyString();
		initData[3] = getVersionDate(); 
		try {
			DocumentID docid = new DocumentID(initData);
			return docid;

		} catch (BlueLineException e) {
			// Fallback
			return docDesc.getDocumentID();
		}
	}

	/** returns the document type */
	public int getDocumentType() {
		return docDesc.getDocumentID().getDocumentType();
	}

	/**
	 * Returns the InformationObjectDocumentID. Just use CollectionID if it is a
	 * Collection.
	 * 
	 */
	public IDocumentID getInformationObjectDocumentID() {
		// Only folders, document type 2, get the version-based id; the debug line logs both ids
		// for comparison.
		if (isFolder()) {
			logger.debug("ID of current version was: "
					+ docDesc.getDocumentID().getID() + " folder id is: "
					+ getFolderID().getID());
			return getFolderID();
		}
		return docDesc.getDocumentID();
	}

	/**
	 * Returns the DocumentID
	 */
	public IDocumentID getDocumentID() {
		// Ok just return the IDocumentID of the DocumentDescription
		return (docDesc.getDocumentID());
	}

	/**
	 * Not supported, always returns null
	 * 
	 * @return the database
	 */
	public IDatabase getDatabase() throws BlueLineException {
		/* Not in BlueLine */
		return (null);

	}

	/**
	 * Sets the Database
	 * 
	 * @param db
	 *            the database
	 */
	public void setDatabase(IDatabase db) throws BlueLineException {

		/* Not in BlueLine */

	}

	/**
	 * Delete is not supported
	 */
	public void delete() throws BlueLineException {
		throw new NotImplementedException();
	}

	/**
	 * A representation can't removed
	 */
	public void removeRepresentation(int repNo) throws BlueLineException {
		throw new NotImplementedException();
	}

	/**
	 * Removes a descriptor from the DescriptorList.
	 * 
	 * @param desc
	 *            the descriptor
	 */
	public IValueDescriptor removeDescriptor(IDescriptor desc)
			throws BlueLineException {
		// Checks run in this order: internal descriptors are refused, the watchdog modify right is
		// checked, then a null id is rejected. The removed descriptor returned is whatever the
		// description hands back.
		if (desc.isInternal()) {
			throw new BlueLineException("Internal descriptors can't be removed.");
		}
		if (watchDog != null) {
			watchDog.checkModifyDescriptors(desc);
		}
		if (desc.getId() == null)
			throw new FormatException("ID is null");
		return (docDesc.removeExternalDescriptor(new DescriptorID(desc
				.getId())));
	}

	/**
	 * Returns the DocumentDescription, iff it necessary, for example to used it
	 * as default descritpion in a creation process
	 * 
	 */
	public DocumentDescription getDocumentDescription() {
		return (docDesc);
	}

	/**
	 * Returns the versionnumber
	 */
	public int getVersionNumber() {
		return (((VersionDescription) docDesc
				.getSystemPool(2))
				.getVersionNumber());
	}

	/**
	 * Returns the versionnumber
	 */
	public String getVersionNo() {
		return (((VersionDescription) docDesc
				.getSystemPool(2))
				.getVersionNo());
	}

	/**
	 * Returns the FilingTemplateDescription, iff it is necessary, for example
	 * to used it as default descritpion in a creation process
	 */
	public ITemplateDescription getFilingTemplateDescription() {
		return ((ArchivMaskDescription) docDesc
				.getSystemPool(4));

	}

	/** Returns the classid of the current document */
	public String getClassID() {
		// A missing mask, a null template id or a blank one all give null, so callers never
		// receive a blank class id.
		ArchivMaskDescription maskDesc = ((ArchivMaskDescription) docDesc
				.getSystemPool(4));
		String classID = null;
		if (maskDesc != null && maskDesc.getTemplateID() != null
				&& maskDesc.getTemplateID().trim().length() > 0)
			classID = maskDesc.getTemplateID();
		return classID;
	}

	/** Changes the classid of the current document */
	public void setClassID(String classID) {
		ArchivMaskDescription maskDesc = ((ArchivMaskDescription) docDesc
				.getSystemPool(4));
		// With no mask pool yet, a new ArchivMaskDescription holding only the class id is
		// installed in that pool; otherwise only its template id changes.
		if (maskDesc == null) {
			maskDesc = new ArchivMaskDescription(classID, null);
			docDesc.setSystemPool(maskDesc,
					4);
		} else
			maskDesc.setTemplateID(classID);
	}

	/**
	 * Returns the ArchiveClass for this document
	 */
	public IArchiveClass getArchiveClass() {
		// Requires setSession to have run, because watchDog is dereferenced here without a null
		// check.
		return watchDog.getArchiveClass();
	}

	/**
	 * Addes a representation to end of the list of exisiting representations
	 * 
	 * @param type
	 *            the type of the new represenation
	 * 
	 * @param description
	 *            the description of the new represenation
	 * 
	 * @return representation
	 */
	public IRepresentation addRepresentation(String type, String description)
			throws BlueLineException {
		// The representation built here is passed to addRepresentation, which builds its own
		// numbered copy and returns that copy.
		Representation representation = getRepresentation(type, description);

		representation.setWatchDog(watchDog);

		return addRepresentation(representation);
	}

	/** Builds a new representation numbered after the last existing one */
	private Representation getRepresentation(String type, String description) {
		// The new description takes the last representation's number plus one and keeps its
		// default number; for example, last number 2 with default 0 gives number 3 with default 0.
		// With no representations, it gets number 0 and default 0.
		RepresentationDescription repDesc = new RepresentationDescription();

		if (reps.length > 0) {
			// Other representationnumber available
			RepresentationDescription lastRep = reps[reps.length - 1]
					.getRepresentationDescription();
			UserDescription last = (UserDescription) docDesc
					.getSystemPool(1);

			int i = lastRep.getRepresentationNumber();
			int j = lastRep.getDefaultRepresentationNumber();
			repDesc.setDescription(i + 1, description);
			repDesc.setType(i + 1, type);
			repDesc.setDefaultRepresentationNumber(j);

			Representation rep = new Representation(serverKey, docDesc, repDesc, last);
			return rep;

		} else {

			UserDescription last = (UserDescription) docDesc
					.getSystemPool(1);
			repDesc.setDescription(0, description);
			repDesc.setType(0, type);
			repDesc.setDefaultRepresentationNumber(0);

			Representation rep = new Representation(serverKey, docDesc, repDesc, last);
			return rep;
		}
	}

	
	
	/**
	 * Transaction calls: beginTrans and rollBack do nothing, and commit always throws.
	 */
	public void beginTrans() throws BlueLineException {

	}

	public void commit() throws BlueLineException {
		// no Commit here in BlueLine
		throw new BlueLineException("commit-method not supported in BlueLine");

		
	}

	public void rollBack() throws BlueLineException {

	}

	public String toString() {
		return (docDesc.toString());
	}

	public Element getDescriptionAsXMLElement() throws BlueLineException {

		// Builds one DocumentDescription element with the id, the yyyyMMdd document date, the
		// version, the database name as PeriodName and the representation count. It then adds one
		// child per representation in array order, followed by the descriptor block.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
		
		int repCnt = getRepresentationCount();
		Element desc = new Element("DocumentDescription");
	
		
		desc.setAttribute("ID", getDocumentID().getID());
		desc.setAttribute("DocumentDate", formatter.format(getDocumentID().getDocumentDate()));
		desc.setAttribute("DocumentVersion", Integer.toString(getVersionNumber()));
		desc.setAttribute("PeriodName", getDocumentID().getDatabaseName());
		desc.setAttribute("RepresentationCount",Integer.toString(getRepresentationCount()));
		
		for (int i = 0; i < repCnt; i++) {
			Representation rep = (Representation) getRepresentation(i);
			desc.addContent(rep.getDescriptionAsXMLElement());
		}

		desc.addContent(this.getDescriptorDescriptionsAsXML());
		return desc;
	}

	public Element getDescriptorDescriptionsAsXML() throws BlueLineException {

		// Emits one DescriptorDescription child per external descriptor, carrying id, format
		// string, length and name, with a Value element for each value in stored order. Every list
		// entry must be an ArchivDescriptor because of the cast.
		Element desc = new Element("DescriptorDescriptions");

		IValueDescriptor[] vdescs = getDescriptorList();
		Element vdesc, value;
		for (int i = 0; i < vdescs.length; i++) {

		    IValue[] values= ((ArchivDescriptor)vdescs[i]).getIValues();
			IDescriptor idesc = vdescs[i].getDescriptor();

			vdesc = new Element("DescriptorDescription");
			vdesc.setAttribute("ID", idesc.getId());
			vdesc.setAttribute("Format", idesc.getFormat().getFormatString());
			vdesc.setAttribute("Length", Integer.toString(idesc.getLength()));
			vdesc.setAttribute("Name", idesc.getName());
			
			desc.setAttribute("System",idesc.getSystem().getName()); // see dtd

			for (int j = 0; j < values.length; j++) {
				value = new Element("Value");
				value.setAttribute("Value", values[j].getStringRepresentation());
				vdesc.addContent(value);
			}

			desc.addContent(vdesc);
		}
		return desc;
	}

	/**
	 * Wraps the element under a BluelineDescription root and pretty-prints it; an IOException from
	 * the writer is logged and null is returned.
	 */
	public String getDescriptionAsXML() throws BlueLineException {
		Element root = null;
		// This is the header of the document
		root = new Element("BluelineDescription");
		org.jdom.Document xmldoc = new org.jdom.Document(root);

		root.addContent(getDescriptionAsXMLElement());
		StringWriter writer = new StringWriter();
		try {
			XMLOutputter xmlout = new XMLOutputter(Format.getPrettyFormat());

			xmlout.output(xmldoc, writer);
			return writer.toString();
		} catch (IOException e) {
			logger.error("Problem in getDescriptionAsXML", e);
		}
		return null;

	}

	public String getServerKey() {
		return serverKey;
	}

	/**
	 * Also pushes the key to every non-null representation, so they read the same archive
	 * configuration as the document.
	 */
	public void setServerKey(String serverKey) {
		this.serverKey = serverKey;
		for (int i=0; i < reps.length; i++) {
			if (reps[i] != null)
				reps[i].setServerKey(serverKey);
		}
	}

	public IWatchDog getWatchDog() {
		return watchDog;
	}

	/**
	 * Folder types 1, 2 and 3 get a FolderWatchDog with no archive class lookup. Other types look
	 * up the mask's template id and fall back to DEFAULT_ARCHIVE_CLASS when the id is blank or
	 * unknown; MetaDataException is thrown only if even that class cannot be found.
	 */
	public void setSession(Session session) throws MetaDataException {
		IArchiveClass archiveClass = null;

		// document types 1, 2 and 3 are handled by the folder watchdog
		if (getDocumentType() == 3
				|| getDocumentType() == 2
				|| getDocumentType() == 1) {
			watchDog = new FolderWatchDog(session);
		} else {
			if (getFilingTemplateDescription() != null
					&& getFilingTemplateDescription().getTemplateID() != null
					&& getFilingTemplateDescription().getTemplateID().trim()
							.length() > 0) {
				archiveClass = session.getDocumentServer().getArchiveClass(
						getFilingTemplateDescription().getTemplateID(),
						session);
				if (archiveClass == null)
					archiveClass = session.getDocumentServer()
							.getArchiveClass(DEFAULT_ARCHIVE_CLASS, session);
			} else {
				archiveClass = session.getDocumentServer().getArchiveClass(
						DEFAULT_ARCHIVE_CLASS, session);
			}
			if (archiveClass == null)
				throw new MetaDataException("Can't get DefaultArchiveClass.");
			watchDog = new WatchDog(session, archiveClass);
		}

		// Security handling for this document
		IValueDescriptor[] vdescs = getDescriptorList();
		// The new watchdog replaces any earlier one on every ArchivDescriptor and every
		// representation, so later checks on values and parts use this session.
		for (int i = 0; i < vdescs.length; i++) {
			IValueDescriptor vdesc = vdescs[i];
			if (vdesc instanceof ArchivDescriptor) {
				((ArchivDescriptor) vdesc).setWatchDog(watchDog);
			}
		}
		IRepresentation[] reps = getRepresentationList();
		for (int i = 0; i < reps.length; i++) {
			IRepresentation rep = reps[i];
			((Representation) rep).setWatchDog(watchDog);
		}
	}

	public void setDocumentIsNew(boolean documentIsNew) {
		this.documentIsNew = documentIsNew;
	}

	/**
	 * Returns a unique identifier for the given version.
	 */
	public String getVersionKey() {
		if (docDesc == null) {
			logger.error("docDesc is null.");
			return ((DocumentID) getDocumentID()).getPrimaryKey();
		}
		// Prefers the version's own key; when the version description or its key is missing, the
		// primary key of the document id is used instead.
		VersionDescription desc = docDesc.getVersionDescription();
		if (desc == null) {
			logger.error("VersionDescription is null.");
			return ((DocumentID) getDocumentID()).getPrimaryKey();
		}
		String versionKey = desc.getVersionPKey();
		if (versionKey == null) {
			versionKey = ((DocumentID) getDocumentID()).getPrimaryKey();
		}
		return versionKey;
	}

	/**
	 * Returns the date of the document version as yyyyMMdd-String
	 */
	public String getVersionDate() {
		if (docDesc == null) {
			logger.error("docDesc is null.");
			return null;
		}
		// Without a version description, the document id's date is formatted as yyyyMMdd instead;
		// a FormatException from the version's first-date string yields null.
		VersionDescription desc = docDesc.getVersionDescription();
		if (desc == null) {
			SimpleDateFormat sdf = new SimpleDateFormat ("yyyyMMdd");
			logger.error("VersionDescription is null.");
			return sdf.format(getDocumentID().getDocumentDate());
		}
		try {
			return desc.getFirstDocDateAsString();
		} catch (FormatException e) {
			return null;
		}
	}

	/**
	 * Sets the necessary document date. Allowed only for new documents. The
	 * document date is set for the document id and - if the document is the
	 * first version - for the document date of the version descriptor.
	 * 
	 * @param documentDate
	 *            the date to set
	 */
	public void setDocumentDate(Date documentDate) {
		// Only new documents may change the date; archived ones get a RuntimeException. The date
		// always goes into the document id, while the version's first and previous dates change
		// only for version 0.
		if (!documentIsNew) {
			throw new RuntimeException(
					"setDocumentDate is not allowed for archived documents.");
		}
		// Set document date for document id
		DocumentID docid = (DocumentID) getDocumentID();
		docid.setDocumentDate(documentDate);
		// Set document date for version descriptor, if version number is 0
		if (getVersionNumber() == 0) {
			VersionDescription vd = ((VersionDescription) docDesc
					.getSystemPool(2));
			if (vd != null) {
				vd.setFirstDocDate(documentDate);
				vd.setPrevDocDate(documentDate);
			}
		}
	}

	public boolean isArchived() {
		// The flag starts false, so a document counts as archived until setDocumentIsNew(true) is
		// called.
		return !documentIsNew;
	}

	/**
	 * Walks the characters from right to left and adds the separator before every third one, then
	 * reverses the result. For example, "1234567" with "." builds "765.432.1" and returns
	 * "1.234.567".
	 */
	private String insertThousandSeparator(String part, String thousandSeparator) {
		StringBuffer newval = new StringBuffer();
		// traverse all characters from right
		for (int i = part.length() - 1, j = 0; i > -1; i--, j++) {
			// on all third characters: insert separator
			if ((j != 0) && (j % 3 == 0))
				newval.append(thousandSeparator);
			newval.append(part.charAt(i));
		}

		// reverse the string
		StringBuffer value = new StringBuffer();
		for (int i = newval.length() - 1; i > -1; i--) {
			value.append(newval.charAt(i));
		}
		return value.toString();
	}

	/** Konvertiert einen String in das Standardformat anhand des Typs */
	private String convertString(ArchivDescriptor desc, String value,
			ISession session) {
		String str = "";

		// default: "," as decimal separator and "." as thousand separator
		String decimalSeparator = null;
		String thousandSeparator = null;
		String dateFormat = null;
		String dateTimeFormat = null;

		// Each session setting overrides its default on its own; any null setting falls back to
		// comma decimal, dot thousands, dd.MM.yyyy and dd.MM.yyyy HH:mm:ss.
		if (session != null) {
			Session sess = (Session) session;
			decimalSeparator = sess.getDecimalSeparator();
			thousandSeparator = sess.getThousandSeparator();
			dateFormat = sess.getDateFormat();
			dateTimeFormat = sess.getDateTimeFormat();
		}

		if (decimalSeparator == null)
			decimalSeparator = ",";

		if (thousandSeparator == null)
			thousandSeparator = ".";
		
		if (dateFormat == null)
			dateFormat = "dd.MM.yyyy";
		
		if (dateTimeFormat == null)
			dateTimeFormat = "dd.MM.yyyy HH:mm:ss";

		// A null or empty value returns the empty string before the descriptor format is read.
		if (value == null || "".equals(value))
			return str;
		// Defines the valuetype/dataformat
		int valueType = desc.getDescriptorFormat().getValueType();
		// ValueType: 4=currency; 5=number; 6=number with a float; 1=date
		switch (valueType) {

		// Leading zeros are cut, but at least three characters stay, and the last two become the
		// fraction. For example, "0000123456" becomes "123456" and then "1.234,56", while
		// "0000000005" keeps "005" and gives "0,05".
		case 4: // number with currency
			// Value has the following format: [000000]xx
			// where the first parts are 0 or a number

			// Delete all "0" at the beginning
			StringBuffer strBuffer = new StringBuffer(value);
			int i = 0;
			// min. size = 3
			for (i = 0; i < strBuffer.length() - 3; i++)
				if (strBuffer.charAt(i) != '0')
					break;

			strBuffer.replace(0, i, "");
			str = strBuffer.toString();
			// Inputs shorter than three characters land in the small cases; for example, "5" gives
			// "0,05" and "42" gives "0,42".
			switch (str.length()) {
			case 0:
				str = "0" + decimalSeparator + "00";
				break;
			case 1:
				str = "0" + decimalSeparator + "0" + str;
				break;
			case 2:
				str = "0" + decimalSeparator + str;
				break;
			default: // more than 2 digits!
				String part1 = str.substring(0, str.length() - 2);
				String part2 = str.substring(str.length() - 2);
				// part1 now contains the part left of decimal separator, now:
				// add the thousand separator
				part1 = insertThousandSeparator(part1, thousandSeparator);

				// set the string with value output
				str = part1 + decimalSeparator + part2;
			}
			break;

		// Digits are grouped as given, leading zeros included; for example, "1234" gives "1.234".
		case 5: // only number
			str = insertThousandSeparator(value, thousandSeparator);
			break;
		// Leading zeros are cut while at least one character stays; for example, "000120" gives
		// "120" and "0000" gives "0". Type 6 then gets thousand separators, and type 8 does not.
		case 6: // number with a float
		case 8:
			strBuffer = new StringBuffer(value);
			i = 0;
			// min. size = 1
			for (i = 0; i < strBuffer.length() - 1; i++)
				if (strBuffer.charAt(i) != '0')
					break;

			strBuffer.replace(0, i, "");
			str = strBuffer.toString();
			// thousand separator only for a non-fractional number
			if (valueType == 6) {
				// Insert the thousand separator
				str = insertThousandSeparator(str, thousandSeparator);
			}
			break;

		case 1: // date
		case 9: // timestamp
			// this can be used for both date and datetime (timestamp)
			SimpleDateFormat fmt;
			SimpleDateFormat fmtexport;
			if (valueType == 1) {
				// date case
				fmt = new SimpleDateFormat("yyyyMMdd");
				fmtexport = new SimpleDateFormat(dateFormat);
			}
			else {
				// timestamp case
				fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				fmtexport = new SimpleDateFormat(dateTimeFormat);
			}
			
			Date dt = null;
			// Converts from the stored pattern, yyyyMMdd or yyyy-MM-dd HH:mm:ss, to the session's
			// date or date-time format. If the value does not parse, it is returned unchanged
			// instead of failing.
			try {
				dt = fmt.parse(value);
				str = fmtexport.format(dt);
			} catch (ParseException e) {
				str = value;
			}

			break;

		// Every other value type, including plain strings, passes through unchanged.
		default: // string
			str = value;
		}
		return str;
	}

	/**
	 * returns a string which is described in the archiveclass description with
	 * special key words
	 */

	private String getStringFromRule(String rule, ISession session) {
		// Text outside a $$ pair is copied as it is. The id between a pair is replaced by that
		// descriptor's formatted values joined by ";", an unknown id gives nothing, and an
		// unclosed $$ is copied literally with the rest of the rule. For example, "No. $$42$$ /
		// $$7$$" with descriptor D42 holding "A" and "B" and no id 7 gives "No. A;B / ".
		String display = "";
		String pattern = "$$";
		HashMap descriptors = null;
		if (rule != null) {
			while (rule.length() > 0) {
				int pos = rule.indexOf(pattern);
				if (pos > -1) {
					display = display.concat(rule.substring(0, pos));
					rule = rule.substring(pos + 2);
					pos = rule.indexOf(pattern);
					if (pos > -1) {
						String descId = rule.substring(0, pos).trim();
						rule = rule.substring(pos + 2);

						// alle Descriptoren (Id/Wert) holen, falls noch nicht
						// geschehen
						if (descriptors == null) {
							// The id-to-value map is built once, at the first placeholder, and
							// reused for the rest of the rule. Ids are trimmed and a leading
							// non-digit character is dropped, so descriptor "D42" answers
							// placeholder "42"; each value goes through convertString with the
							// session's settings.
							descriptors = new HashMap();
							ArchivDescriptor[] descs = docDesc
									.getExternalDescriptorList();
							for (int i = 0; i < descs.length; i++) {
								String id = descs[i].getId();
								if (id != null) {
									id = id.trim();
									if (id.length() > 0) {
										if (!Character.isDigit(id.charAt(0))) {
											// Wenn die Id nicht richt mit einer
											// Zahl beginnt, die Defo abschneiden
											id = id.substring(1);
										}
										// Get all the value for this descriptor
										IValue[] values = descs[i].getValues();
										String value = "";
										// format values of descriptor

										for (int j = 0; j < values.length; j++) {
											if (value.length() > 0) {
												value = value.concat(";");
											}
											value = value.concat(convertString(
													descs[i], values[j]
															.getStringRepresentation(),
													session));
										}
										descriptors.put(id, value);
									}
								}
							}
						}
						String value = (String) descriptors.get(descId);
						display = display.concat((value != null) ? value : "");
					} else {
						// Wenn kein Abschluss der Formel gefunden wurde
						display = display.concat(pattern + rule);
						rule = "";
					}
				} else {
					display = display.concat(rule);
					rule = "";
				}
			}
		}
		return display;
	}

	/**
	 * Prefers the archive class's display-name rule. Otherwise the class id is looked up as an
	 * archive folder class, with any exception counting as not found, and the result stays null
	 * when neither source yields a rule.
	 */
	public String getDisplayName() {
		String rule = null;
		String display = null;
		if (getArchiveClass() != null) {
			rule = getArchiveClass().getDisplayNameRule();
			display = getStringFromRule(rule, watchDog.getSession());
		} else {
			String classid = getClassID();
			if (classid != null) {
				DocumentServer docServer = ((Session) watchDog.getSession())
						.getDocumentServer();

				IArchiveFolderClass afc;
				try {
					afc = docServer.getArchiveFolderClass(classid, watchDog
							.getSession());
				} catch (Throwable t) {
					afc = null;
				}
				if (afc != null) {
					rule = afc.getDisplayNameRule();
					display = getStringFromRule(rule, watchDog.getSession());
				}

			}
		}

		return display;
	}

	/**
	 * Works like getDisplayName but reads the display-type rules.
	 */
	public String getDisplayType() {
		String rule = null;
		String display = null;
		if (getArchiveClass() != null) {
			rule = getArchiveClass().getDisplayTypeRule();
			display = getStringFromRule(rule, watchDog.getSession());
		} else {
			String classid = getClassID();
			if (classid != null) {
				DocumentServer docServer = ((Session) watchDog.getSession())
						.getDocumentServer();

				IArchiveFolderClass afc;
				try {
					afc = docServer.getArchiveFolderClass(classid, watchDog
							.getSession());
				} catch (Throwable t) {
					afc = null;
				}
				if (afc != null) {
					rule = afc.getDisplayTypeRule();
					display = getStringFromRule(rule, watchDog.getSession());
				}
			}
		}
		return display;
	}

	public void allowFolderHandling() {
		this.allowFolderHandling = true;
	}

	public boolean isAllowFolderHandling() {
		return allowFolderHandling;
	}

	public boolean isFolder() {
		// A folder is document type 2 and a folder definition is type 1; a document without an id
		// counts as neither.
		DocumentID id = docDesc.getDocumentID();
		if (id != null) {
			return (id.getDocumentType() == 2);
		}
		return false;
	}

	public boolean isFolderDefinition() {
		DocumentID id = docDesc.getDocumentID();
		if (id != null) {
			return (id.getDocumentType() == 1);
		}
		return false;
	}

	// Retention Management
	public String getRetentionRuleId() {
		// The rule id is the first value of the retention-rule system descriptor, or null when
		// that descriptor is absent or has no values.
		OtherSystemDescriptions osd = (OtherSystemDescriptions) docDesc
				.getSystemPool(6);
		ArchivDescriptor ad = osd
				.getDescriptor(RetentionManagement.DESCID_RETENTION_RULE);
		String ruleID = null;
		if (ad != null) {
			IValue[] values = ad.getValues();
			if (values.length > 0) {
				ruleID = values[0].getStringRepresentation();
			}
		}
		return ruleID;
	}

	private boolean isEmpty(String str) {
		return (str == null || str.trim().length() == 0);
	}

	public void setRetentionRuleId(String id) throws BlueLineException {
		DescriptorID descID = RetentionManagement.DESCID_RETENTION_RULE;
		OtherSystemDescriptions osd = (OtherSystemDescriptions) docDesc
				.getSystemPool(6);
		ArchivDescriptor ad = osd.getDescriptor(descID);
		if (ad != null) {
			String oldid = null;
			IValue[] valuesold = ad.getValues();
			if (valuesold.length > 0) {
				oldid = valuesold[0].getStringRepresentation();
			}
			// For archived documents, any real change triggers checkChangeRetentionPolicy: empty
			// to non-empty, non-empty to empty, or a different id. For example, "R1" to "R1" is
			// not checked, while "R1" to "" is checked and then removes the descriptor.
			if (!documentIsNew) {
				if (isEmpty(oldid)) {
					if (!isEmpty(id)) {
						watchDog.checkChangeRetentionPolicy();
					}
				} else {
					if (isEmpty(id) || !oldid.equals(id)) {
						watchDog.checkChangeRetentionPolicy();
					}
				}
			}
			if (id == null || id.trim().length() == 0) {
				osd.removeDescriptor(descID);
			} else {
				String[] values = { id };
				ad.setValues(values);
			}
		} else {
			// With no existing descriptor, a blank id changes nothing; a non-blank one is checked
			// (archived documents only) and then added.
			if (id != null && id.trim().length() > 0) {
				if (!documentIsNew) {
					watchDog.checkChangeRetentionPolicy();
				}
				osd.addDescriptor(new ArchivDescriptor(descID.getKey(), id));
			}
		}
	}

	/**
	 * Parses the first value with the shared yyyyMMdd formatter. An absent or blank value gives
	 * null, and unparseable text is logged and rethrown as BlueLineException.
	 */
	public Date getRetentionBaseDate() throws BlueLineException {
		OtherSystemDescriptions osd = (OtherSystemDescriptions) docDesc
				.getSystemPool(6);
		ArchivDescriptor ad = osd
				.getDescriptor(RetentionManagement.DESCID_RETENTION_BASE_DATE);
		String dateString = null;
		Date baseDate = null;
		if (ad != null) {
			IValue[] values = ad.getValues();
			if (values.length > 0) {
				dateString = values[0].getStringRepresentation();
			}
		}
		if (dateString != null && dateString.trim().length() > 0) {
			try {
				baseDate = sdf.parse(dateString);
			} catch (ParseException e) {
				logger.error("Wrong retention base date: " + dateString, e);
				throw new BlueLineException(
						"Wrong retention base date: "
								+ dateString);
			}
		}
		return baseDate;
	}

	public void setRetentionBaseDate(Date baseDate) throws BlueLineException {
		DescriptorID descID = RetentionManagement.DESCID_RETENTION_BASE_DATE;
		String value = null;
		if (baseDate != null) {
			value = sdf.format(baseDate);
		}
		OtherSystemDescriptions osd = (OtherSystemDescriptions) docDesc
				.getSystemPool(6);
		ArchivDescriptor ad = osd.getDescriptor(descID);
		if (ad != null) {
			Date oldDate = null;
			// An old date that cannot be parsed is treated as absent. The change check compares
			// yyyyMMdd strings, so a difference in time of day alone does not trigger it.
			try {
				oldDate = getRetentionBaseDate();
			} catch (BlueLineException e) {
				// ignored, old date stays unknown
			}
			if (!documentIsNew) {
				String oldDateString = (oldDate != null) ? sdf.format(oldDate)
						: "";
				if (!oldDateString.equals(value)) {
					watchDog.checkChangeRetentionPolicy();
				}
			}
			// Clearing a known date, or moving it earlier (old date after the new one), throws
			// unless the archive configuration allows moving the base date into the past. Clearing
			// an unknown or unreadable date just removes the descriptor.
			if (value == null || value.trim().length() == 0) {
				if (oldDate != null && !BLConfig.getArchiv(serverKey).isRBDToPastAllowed()) {
					throw new BlueLineException(
							"Retention base date cannot be reset.");
				} else {
					osd.removeDescriptor(descID);
				}
			} else {
				if (oldDate != null && oldDate.after(baseDate) && !BLConfig.getArchiv(serverKey).isRBDToPastAllowed()) {
					throw new BlueLineException(
							"Retention base date cannot be set to past.");
				}
				String[] values = { value };
				ad.setValues(values);
			}
		} else {
			// With no descriptor yet, only a non-null date adds one, after the policy check for
			// archived documents.
			if (value != null && value.trim().length() > 0) {
				if (!documentIsNew) {
					watchDog.checkChangeRetentionPolicy();
				}
				osd.addDescriptor(new ArchivDescriptor(descID.getKey(), value));
			}
		}
	}

	public boolean isRetentionHold() {
		OtherSystemDescriptions osd = (OtherSystemDescriptions) docDesc
				.getSystemPool(6);
		ArchivDescriptor ad = osd
				.getDescriptor(RetentionManagement.DESCID_RETENTION_HOLD);
		String value = null;
		if (ad != null) {
			IValue[] values = ad.getValues();
			if (values.length > 0) {
				value = values[0].getStringRepresentation();
			}
		}
		// Hold is on only when the first value equals "HOLD", ignoring case; an absent descriptor
		// means off.
		return "HOLD".equalsIgnoreCase(value);
	}

	public void setRetentionHold(boolean retentionHold)
			throws BlueLineException {
		DescriptorID descID = RetentionManagement.DESCID_RETENTION_HOLD;
		String valueHold = "HOLD";
		OtherSystemDescriptions osd = (OtherSystemDescriptions) docDesc
				.getSystemPool(6);
		ArchivDescriptor ad = osd.getDescriptor(descID);
		// For archived documents, a change from the current hold state is checked before anything
		// is written. Turning hold off removes the descriptor and turning it on writes "HOLD";
		// with no descriptor yet, only turning it on adds one.
		if (ad != null) {
			if (!documentIsNew) {
				if (retentionHold != isRetentionHold()) {
					watchDog.checkChangeRetentionPolicy();
				}
			}
			if (!retentionHold) {
				osd.removeDescriptor(descID);
			} else {
				if (!documentIsNew && !isRetentionHold()) {
					watchDog.checkChangeRetentionPolicy();
				}
				String[] values = { valueHold };
				ad.setValues(values);
			}
		} else {
			if (retentionHold) {
				if (!documentIsNew) {
					watchDog.checkChangeRetentionPolicy();
				}
				osd.addDescriptor(new ArchivDescriptor(descID.getKey(),
						valueHold));
			}
		}
	}

	public boolean isRemoved() {
		return docDesc.isRemoved();
	}

	public void setRemoved(boolean removed) {
		docDesc.setRemoved(removed);
	}

	/**
	 * Pads to at least six digits, so 12 gives "000012"; longer numbers stay as they are.
	 */
	private String fillLeft(int value) {
		String rc = String.valueOf(value);
		while (rc.length() < 6) {
			rc = "0" + rc;
		}
		return rc;
	}

	/**
	 * Forms a twelve-character key for a representation and part; for example, rep 0 part 1 gives
	 * "000000000001". It serves as the prefix of each stored size value.
	 */
	private String getPartDocumentIdentifier(int repnr, int partnr) {
		return fillLeft(repnr) + fillLeft(partnr);
	}

	private static final DescriptorID DESCID_TOTAL_SIZE = new DescriptorID(
			"D0199");
	private static final DescriptorID DESCID_CHUNK_SIZE = new DescriptorID(
			"D0200");

	/**
	 * Finds the value starting with this part's prefix and parses the rest; for example,
	 * "0000000000004096" for rep 0 part 0 yields 4096. A missing descriptor, no matching value or
	 * an unparseable rest gives -1.
	 */
	private long getPDSize(DescriptorID desc, int repnr, int partnr) {
		OtherSystemDescriptions osd = (OtherSystemDescriptions) docDesc
				.getSystemPool(6);
		ArchivDescriptor ad = osd.getDescriptor(desc);
		if (ad != null) {
			String[] values = ad.getStringValues();
			String prefix = getPartDocumentIdentifier(repnr, partnr);
			for (int i = 0; i < values.length; i++) {
				if ((values[i] != null) && (values[i].startsWith(prefix))) {
					String value = values[i].substring(prefix.length());
					try {
						Long longValue = new Long(value);
						return longValue.longValue();
					} catch (Throwable t) {
					}
				}
			}
		}
		return -1;
	}

	public long getChunkSize(int repnr, int partnr) {
		return getPDSize(DESCID_CHUNK_SIZE, repnr, partnr);
	}

	public long getTotalSize(int repnr, int partnr) {
		return getPDSize(DESCID_TOTAL_SIZE, repnr, partnr);
	}

	/**
	 * Drops any earlier value for this part and any blank entries, then appends the new value at
	 * the end. With no descriptor yet, one is created holding only this value.
	 */
	private void setPDSize(DescriptorID desc, int repnr, int partnr, long size)
			throws BlueLineException {
		String prefix = getPartDocumentIdentifier(repnr, partnr);
		String value = prefix + size;
		OtherSystemDescriptions osd = (OtherSystemDescriptions) docDesc
				.getSystemPool(6);
		ArchivDescriptor ad = osd.getDescriptor(desc);
		if (ad != null) {
			String[] oldValues = ad.getStringValues();
			Vector vector = new Vector();
			for (int i = 0; i < oldValues.length; i++) {
				if ((oldValues[i] != null)
						&& (oldValues[i].trim().length() > 0)
						&& (!oldValues[i].startsWith(prefix))) {
					vector.addElement(oldValues[i]);
				}
			}
			vector.addElement(value);
			String[] newValues = new String[vector.size()];
			vector.copyInto(newValues);
			ad.setValues(newValues);
		} else {
			osd.addDescriptor(new ArchivDescriptor(desc.getKey(), value));
		}
	}

	public void setChunkSize(int repnr, int partnr, long pchunkSize,
			long ptotalSize) throws BlueLineException {
		// Both sizes must be positive, and only representation 0, part 0 is accepted; chunk size
		// is written before total size.
		if (pchunkSize <= 0)
			throw new BlueLineException("ChunkSize must be > 0");
		if (ptotalSize <= 0)
			throw new BlueLineException("TotalSize must be > 0");
		if (repnr != 0 || partnr != 0)
			throw new BlueLineException(
					"Value can only be defined for rep 0, pd 0");
		if (repnr < 0 || partnr < 0)
			throw new BlueLineException("rep and pd must be >= 0");
		setPDSize(DESCID_CHUNK_SIZE, repnr, partnr, pchunkSize);
		setPDSize(DESCID_TOTAL_SIZE, repnr, partnr, ptotalSize);
	}

	public String getPreviousRetentionRuleId() {
		return previousRetentionRule;
	}
	
	public Date getPreviousRetentionBaseDate() {
		return previousRetentionBaseDate;
	}
	
	protected void setPreviousRetentionBaseDate(Date previousRetentionBaseDate) {
		this.previousRetentionBaseDate = previousRetentionBaseDate;
	}
	
	public void setPreviousRetentionRuleId(String previousRetentionRule) {
		this.previousRetentionRule = previousRetentionRule;
	}
	
	public boolean isVerifyRetentionBaseDate() {
		return verifyRetentionBaseDate;
	}
	public void setVerifyRetentionBaseDate(boolean verifyRetentionBaseDate) {
		this.verifyRetentionBaseDate = verifyRetentionBaseDate;
	}

	private ILockInfo fetchLockInfo() throws BlueLineException {
		// Needs setServerInfo and setSession first, or it throws BlueLineException. Host and port
		// come from the archive connection with the Seratio location cleared; the lookup is
		// filtered to this document, and the first lock found is returned, or null.
		ServerLocation loc = new ServerLocation(serverKey);
		if (archiv == null)
			throw new BlueLineException("Internal error: archiv connection not defined.");
		if (watchDog == null)
			throw new BlueLineException("Internal error: document data not complete.");
		if (watchDog.getSession() == null)
			throw new BlueLineException("Internal error: session not defined.");
		loc.setHost(archiv.getServerName());
		loc.setPort(archiv.getServerPort());
		loc.setSeratioHost(null);
		loc.setSeratioPort(0);
		LockedDocuments ld = new LockedDocuments();
		ISession session = watchDog.getSession();
		List l = ld.getLockedDocuments(loc, session.getSystem().getId(), null, this, ((Session) session).getClientID(), archiv.getCharSet(), null);
		if (l != null && l.size() > 0)
			return (ILockInfo) l.get(0);
		return null;
	}
	
	public ILockInfo getCheckOutInfo() throws BlueLineException {
		// The result is cached after the first call, null included; setCheckOutInfo seeds the
		// cache and forgetCheckOutInfo forces a fresh lookup next time.
		if (this.checkOutInfoFetched)
			return this.lockInfo;
		ILockInfo lockInfo = fetchLockInfo();
		this.lockInfo = lockInfo;
		this.checkOutInfoFetched = true;
		return lockInfo;  
	}
	
	public void setServerInfo(Archiv archiv) {
		this.archiv = archiv;
	}
		
	public void setCheckOutInfo(ILockInfo lockInfo) {
		this.checkOutInfoFetched = true;
		this.lockInfo = lockInfo;
	}
	
	public void forgetCheckOutInfo() {
		this.checkOutInfoFetched = false;
	}
	
	/**
	 * Sets/resets the IndexOnly-Flag for a document or folder.
	 */
	public void setIndexOnly(boolean indexOnly) throws BlueLineException {
		// Index-only means document type 4; clearing the flag sets type 0 whatever the type was
		// before.
		if (indexOnly) {
			((DocumentID)getDocumentID()).setDocumentType(4);
		} else {
			((DocumentID)getDocumentID()).setDocumentType(0);
		}
	}
	
	public boolean isIndexOnly() {
		return FolderHandling.isIndexOnly(this);
	}
	
	/** Read internal descriptors */
    
    private String getUserName(String internalId) {
    	// These lookups use the result of getDocumentServer directly, so they need a session with
    	// a document server installed.
    	IDocumentServer documentServer = getDocumentServer();
    	IUser user = documentServer.getUser(watchDog.getSession(), internalId);
    	return user.getLogin();
    }

    private String getUnitName(String internalId) {
    	IDocumentServer documentServer = getDocumentServer();
    	IUnit unit = documentServer.getUnit(watchDog.getSession(), internalId);
    	return unit.getName();
    }
    
    private String getRoleName(String internalId) {
    	IDocumentServer documentServer = getDocumentServer();
    	IRole role = documentServer.getRole(watchDog.getSession(), internalId);
    	return role.getName();
    }

	/**
	 * Maps a fixed set of internal descriptor names to computed values. The four checkout entries
	 * share one cached lock lookup, and a lookup failure is logged and yields null. Any other name
	 * is returned unchanged as its own value.
	 */
	private String getInternalDescriptorValue(String name) {
		if (name == null) {
			return null;
		}
		String descName = name.trim();
		if (descName.equals("DocumentDate")) {
			Date date = getDocumentID().getDocumentDate();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			return sdf.format(date);
		} else if (descName.equals("DocumentVersion")) {
			return Integer.toString(getVersionNumber());
		} else if (descName.equals("DocumentVersionCreator")) {
			String internalId = getDocumentCreator().getUserID();
			return getUserName(internalId);
		} else if (descName.equals("Score")) {
			return Integer.toString(((DocumentID)getDocumentID()).getScore());
		} else if (descName.equals("DocumentDisplayName")) {
			return getDisplayName();
		} else if (descName.equals("DocumentDisplayType")) {
			return getDisplayType();
		} else if (descName.equals("CheckOutUser")) {
			try {
				ILockInfo lockInfo = getCheckOutInfo();
				if (lockInfo == null)
					return null;
				String internalId = lockInfo.getUserID();
				return getUserName(internalId);
			} catch (BlueLineException e) {
				logger.error("Error reading CheckOutUser", e);
				return null;
			}
		} else if (descName.equals("CheckOutRole")) {
			try {
				ILockInfo lockInfo = getCheckOutInfo();
				if (lockInfo == null)
					return null;
				String internalId = lockInfo.getRoleID();
				return getRoleName(internalId);
			} catch (BlueLineException e) {
				logger.error("Error reading CheckOutRole", e);
				return null;
			}		
		} else if (descName.equals("CheckOutUnit")) {
			try {
				ILockInfo lockInfo = getCheckOutInfo();
				if (lockInfo == null)
					return null;
				String internalId = lockInfo.getUnitID();
				return getUnitName(internalId);
			} catch (BlueLineException e) {
				logger.error("Error reading CheckOutUnit", e);
				return null;
			}
		} else if (descName.equals("CheckOutPath")) {
			try {
				ILockInfo lockInfo = getCheckOutInfo();
				if (lockInfo == null)
					return null;
				return lockInfo.getLocalCheckoutPath();
			} catch (BlueLineException e) {
				logger.error("Error reading CheckOutPath", e);
				return null;
			}
		} else if (descName.equals("RetentionRule")) {
			return getRetentionRuleId();
		} else if (descName.equals("RetentionBaseDate")) {
			Date date = null; 
			try {
				date = getRetentionBaseDate();
			} catch (BlueLineException e) {
				logger.error("Error reading RetentionBaseDate", e);
				return null;
			}
			if (date != null) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
				return sdf.format(date);
			} else {
				return null;
			}		
		}
		return name;
	}
	
	private void addInternalDescriptor(Vector internalDescriptors, IDescriptor desc) {
		// A descriptor whose value cannot be computed is logged and skipped, and a null result
		// from a blank value is skipped too.
		try {
			IValueDescriptor vd = getDescriptor(desc);
			if (vd != null) {
				internalDescriptors.addElement(vd);
			}
		} catch (BlueLineException e) {
			logger.warn("Ignored exception", e);
		}
	}

	private IDocumentServer getDocumentServer() {
		// Returns null when no watchdog or session is installed, which makes
		// getInternalDescriptorList return an empty array for documents without setSession.
		if (watchDog != null) {
			Session session = (Session)watchDog.getSession();
			if (session != null) {
				return session.getDocumentServer();
			}
		}
		return null;
	}
	
	public IValueDescriptor[] getInternalDescriptorList() {
		try {
			Vector internalDescriptors = new Vector();
			// Asks the server which internal descriptors exist and computes each one through
			// getDescriptor; the array returned has the runtime type InternalValueDescriptor[].
			IDocumentServer documentServer = getDocumentServer();
			if (documentServer == null) {
				return new IValueDescriptor[0];
			}
			IDescriptor[] descs = documentServer.getInternalDescriptors(watchDog.getSession());
			for (int i=0; i < descs.length; i++) {
				addInternalDescriptor(internalDescriptors, descs[i]);
			}
			return (IValueDescriptor[])internalDescriptors.toArray(
					new InternalValueDescriptor[internalDescriptors.size()]);
		} catch (BlueLineException e) {
			logger.error("Catched exception", e);
			return new IValueDescriptor[0];
		}
	}

	public int getMutability() {
		return 5;
	}

	/**
	 * @see com.sytavia.blueline.IDocument#getType()
	 */
	public int getType() {
		// Same number as getDocumentType, taken from the document id.
		return this.getDocumentType();
	}

}
