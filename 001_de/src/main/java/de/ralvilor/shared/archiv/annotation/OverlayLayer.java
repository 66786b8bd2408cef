/*
 * Holds one annotation layer of an archived document: the raw overlay bytes, the decoded overlays
 * and a description of the layer. A stored layer is built from its first block, extended by
 * appendData for every further block and decoded by parseData. parseData fills the overlay array
 * and rebuilds the layer description from the document description, and getRawData writes the
 * overlays back behind a fresh 40-byte header. Reads, additions, edits and removals are checked
 * against an optional watch dog, which treats the layer as foreign unless its creator matches the
 * session by system and access level. Signature layers move signature data between their
 * descriptors and their Signature overlays.
 */
package de.ralvilor.shared.archiv.annotation;

import com.sytavia.blueline.BlueLineException;
import com.sytavia.blueline.FormatException;
import com.sytavia.blueline.ICreator;
import com.sytavia.blueline.IDocumentID;
import com.sytavia.blueline.IOverlay;
import com.sytavia.blueline.IOverlayLayer;
import com.sytavia.blueline.ISession;
import com.sytavia.blueline.security.BLSecurityException;

import de.ralvilor.bluelineimpl.Creator;
import de.ralvilor.bluelineimpl.interfaces.IDescriptorValueTransformator;
import de.ralvilor.bluelineimpl.security.IWatchDog;
import de.ralvilor.shared.archiv.ArchivDescriptor;
import de.ralvilor.shared.archiv.ArchivMaskDescription;
import de.ralvilor.shared.archiv.DescriptorID;
import de.ralvilor.shared.archiv.DocumentDescription;
import de.ralvilor.shared.archiv.OtherSystemDescriptions;
import de.ralvilor.shared.archiv.OverlayLayerDescription;
import de.ralvilor.shared.archiv.UserDescription;
import de.ralvilor.shared.archiv.VersionDescription;
import de.ralvilor.shared.archiv.exception.ServerException;
import de.ralvilor.shared.archiv.fde.FDE;
import de.ralvilor.shared.archiv.fde.OvlFDE;
import de.ralvilor.shared.archiv.signatures.Signature;
import de.ralvilor.shared.archiv.util.Tools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Vector;

import org.apache.log4j.Logger;

public class OverlayLayer implements IOverlayLayer {

    public static final int	DEFAULT_VERSION	= 0x0101;
    public static final int	DEFAULT_LAYERTYP	= 0;
    
	/**
	 * 28 zero bytes that pad the header written by getRawData to 40 bytes: 4 + 2 + 2 + 2 + 2 + 28
	 * = 40.
	 */
	protected static final byte[] RESERVE = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

	
	private DocumentDescription docDesc;
	private int versionType;
	private int layerType;
	/**
	 * Concatenated payloads of all blocks, without their block headers; set only by the byte-block
	 * constructor and appendData, and read by parseData.
	 */
	private byte[] rawData;
	/**
	 * Overlay count taken from the header in parseData; getRawData writes the current array length
	 * instead.
	 */
	private int annoCnt;

	private IOverlay[] overlays;
	/**
	 * False after local changes; isUp2Date also sets it to false once any overlay reports itself
	 * stale.
	 */
	private boolean up2Date;
	
	/**
	 * Replaced by a new object in parseData, so rights or a name set on it before parsing are
	 * lost.
	 */
	private OverlayLayerDescription ovllDesc;

	private OvlFDE ovlFDE;

	/**
	 * Set by the first constructor from the overlay's type, or by parseData when a type 7 overlay
	 * is read; once true it stays true.
	 */
	private boolean signatureLayer;

	private transient Logger	logger	= Logger.getLogger("blueline.archiv.ovll");

	/**
	 * Null means no permission checks: every can... method then returns true.
	 */
	private IWatchDog watchDog;
	
	/**
	 * Creates a new, unsaved layer holding one overlay, without document description or raw data;
	 * rawData stays null, so parseData cannot run on such a layer.
	 */
	public OverlayLayer(IOverlay ov) {
		up2Date = false;
		docDesc = null;
		overlays = new IOverlay[] { ov };
		versionType = DEFAULT_VERSION;
		ovllDesc = new OverlayLayerDescription();
		ovlFDE = new OvlFDE();
		// object type 7 is a signature
		if (ov.getObjectType() == 7) {
			signatureLayer = true;
		} else {
			signatureLayer = false;
		}
	}

	/**
	 * Reads the first block of a stored layer: the document description is parsed from the whole
	 * block, and the part after its header is kept as payload. The two-byte value at offset 2
	 * gives the header length, so with 100 there the payload starts at byte 102.
	 */
	public OverlayLayer(byte[] block, IDescriptorValueTransformator transformator) throws IOException, FormatException, ServerException {
		ByteArrayOutputStream dataOut;
		int headerLen;
		ovlFDE = new OvlFDE();


		// Blocks read from the archive start out unchanged.
		up2Date = true;
		signatureLayer = false;

		ovllDesc = new OverlayLayerDescription();
		dataOut = new ByteArrayOutputStream();
		docDesc = new DocumentDescription(block, transformator, false);
		docDesc.setUpToDate(true);
		headerLen = twoByteToInt(block, 2);
		dataOut.write(block, headerLen + 2, block.length
				- (headerLen + 2));
		dataOut.close();
		rawData = dataOut.toByteArray();
		
	}

	/**
	 * Appends the payload of a further block, skipping its header as the constructor does; blocks
	 * must be appended in order, and parseData only sees what was appended before it is called.
	 */
	public void appendData(byte[] block) throws IOException {
		ByteArrayOutputStream dataOut;
		int headerLen;

		dataOut = new ByteArrayOutputStream();
		dataOut.write(rawData);
		headerLen = twoByteToInt(block, 2);
		dataOut.write(block, headerLen + 2, block.length
				- (headerLen + 2));

		dataOut.close();
		rawData = dataOut.toByteArray();
	}

	/**
	 * Decodes rawData: a header of at least 12 bytes with the total length (4 bytes, must equal
	 * rawData.length), header length, version, overlay count and layer type (2 bytes each,
	 * little-endian), then annoCnt overlays, each starting with its own 4-byte length and 2-byte
	 * type.
	 */
	public void parseData() throws IOException, BlueLineException {
		int pos = 0;
		int intPos = 0;
		int structLen = 0;
		int ovlType;
		Vector result;
		if (rawData.length < 12 || fourByteToInt(rawData, pos + intPos) != rawData.length) {
			throw new FormatException("Wrong AnnotationLen");
		} else {
			intPos += 4;
		}
		structLen = twoByteToInt(rawData, pos + intPos);
		if (structLen > rawData.length) {
			throw new FormatException("Wrong AnnotationLen");
		}
		intPos += 2;
		versionType = twoByteToInt(rawData, pos + intPos);
		intPos += 2;
		annoCnt = twoByteToInt(rawData, pos + intPos);
		intPos += 2;
		layerType = twoByteToInt(rawData, pos + intPos);
		intPos = 0;
		// Overlays begin right after the header, whose stored length may differ from the 40 bytes
		// getRawData writes.
		pos += structLen;
		result = new Vector();
		for (int i = 0; i < annoCnt; i++) {
			if (pos < 0 || rawData.length - pos < 6) {
				throw new FormatException("Wrong OverlayLen");
			}
			structLen = fourByteToInt(rawData, pos + intPos);
			// At least 6 bytes are needed for the length and type fields; with 200 bytes of data
			// and pos at 150, a length of 60 is rejected because only 50 remain.
			if (structLen < 6 || structLen > rawData.length - pos) {
				throw new FormatException("Wrong OverlayLen");
			}
			intPos += 4;
			ovlType = twoByteToInt(rawData, pos + intPos);
			// Types 1 to 7 map to known overlay classes; any other type is kept as raw bytes of
			// the declared length so it survives a write back.
			switch (ovlType) {
				case 1:
					result.addElement(new MarkerOverlay(
							rawData, pos));
					break;
				case 2:
					result.addElement(new CommentOverlay(
							rawData, pos));
					break;
				case 3:
					result.addElement(new NoteOverlay(
							rawData, pos));
					break;
				case 4:
					result.addElement(new ArrowOverlay(
							rawData, pos));
					break;
				case 5:
					result.addElement(new FreehandOverlay(
							rawData, pos));
					break;
				case 6:
					result.addElement(new StampOverlay(
							rawData, pos));
					break;
				case 7:
					result.addElement(new Signature(
							rawData, pos));
					// One signature overlay is enough to mark the whole layer as a signature
					// layer, which changes the permission checks.
					signatureLayer = true;
					break;
				default:
					result.addElement(new UnknownOverlay(
							rawData, pos, structLen));
			}
			// Overlays read from storage are marked unchanged, so isUp2Date stays true until one
			// is edited.
			AbstractOverlay ao = (AbstractOverlay)result.elementAt(result.size()-1);
			ao.setUp2Date(true);
			intPos = 0;
			pos += structLen;
		}

		// The overlays keep their stream order, which getRawData keeps when writing back.
		overlays = new IOverlay[result.size()];
		result.copyInto(overlays);

		// Needs docDesc, so only layers built from a byte block can be parsed.
		setOvllDesc();

	}

	public boolean isSignatureLayer() {
		return signatureLayer;
	}

	/**
	 * Returns the first string value, or null when the descriptor is absent.
	 */
	private String descriptorString(ArchivDescriptor desc) {
		if(desc == null) return null;
		return desc.getStringValues()[0];
	}

	/**
	 * For a signature layer, copies certificate dates, names, serial number and algorithms from
	 * the layer descriptors into every overlay, each cast to Signature. Dates are parsed as
	 * yyyyMMdd; a value that does not parse is logged and that date is left unset, while the other
	 * fields are still copied. Each signature is then marked unchanged.
	 */
	public void moveSigDescs2Sig(){
		if (isSignatureLayer()) {
			for (int i = 0; i < this.overlays.length; i++) {
				Signature signature = (Signature) this.overlays[i];
				SimpleDateFormat formatter = new SimpleDateFormat ("yyyyMMdd");
				String cvf = null;
				try {
					cvf = descriptorString(ovllDesc.getDescriptor(11));
					if (cvf != null) {
						signature.setCertificationValidFrom(formatter.parse(cvf));
					}
				} catch (ParseException e) {
					logger.error("Wrong Dateformat for CERTIFICATION_VALID_FROM:" + cvf);
				}
				String cvt = null;
				try {
					cvt =  descriptorString(ovllDesc.getDescriptor(12));
					if (cvt != null) {
						signature.setCertificationValidTo(formatter.parse(cvt));
					}
				} catch (ParseException e) {
					logger.error("Wrong Dateformat for CERTIFICATION_VALID_TO:" + cvt);
				}
				String cds = null;
				try {
					cds =  descriptorString(ovllDesc.getDescriptor(7));
					if (cds != null) {
						signature.setCreationDate(formatter.parse(cds));
					}
				} catch (ParseException e) {
					logger.error("Wrong Dateformat for CREATION_DATE_SIGNATURE:" + cds);
				}
				signature.setIssuerName(descriptorString(ovllDesc.getDescriptor(10)));
				signature.setSerialNumber(descriptorString(ovllDesc.getDescriptor(9)));
				signature.setSubjectName(descriptorString(ovllDesc.getDescriptor(8)));
				signature.setHashAlgorithm(descriptorString(ovllDesc.getDescriptor(17)));
				signature.setSignatureAlgorithm(descriptorString(ovllDesc.getDescriptor(18)));
				signature.setSignatureAlgorithmInfo(descriptorString(ovllDesc.getDescriptor(19)));
				signature.setUp2Date(true);
			}
		}
	}

	/**
	 * Rebuilds the layer description from the document ID, the version pool (2) and the
	 * other-system pool (6). Each descriptor of that pool for which filterKey returns a value is
	 * kept as an other descriptor, except the keys D0002, D0120 and D0146; descriptors for which
	 * it returns null are dropped.
	 */
	private void setOvllDesc() {
		VersionDescription versDesc;
		OtherSystemDescriptions osd;

		versDesc = ((VersionDescription) docDesc.getSystemPool(2));
		osd = ((OtherSystemDescriptions) docDesc
				.getSystemPool(6));

		ovllDesc = new OverlayLayerDescription(docDesc.getDocumentID(), versDesc);

		ArchivDescriptor[] oDescs = osd.getDescriptorList();
		Vector others = new Vector();
		for (int i = 0; i < oDescs.length; i++) {
			ArchivDescriptor desc = ovllDesc.filterKey(oDescs[i]);
			if (desc != null) {
				if (desc.getKey().equals("D0002") || desc.getKey().equals("D0120") || desc.getKey().equals("D0146")) {
					//do nothing
				} else {
					others.addElement(desc);
				}
			}
		}
		// The descriptors returned for A0102 and K0157 are passed through filterKey but are not
		// added to others.
		ArchivDescriptor desc = docDesc.getExternalDescriptor(new DescriptorID("A0102"));
		desc =  ovllDesc.filterKey(desc);

		desc = docDesc.getExternalDescriptor(new DescriptorID("K0157"));
		desc =  ovllDesc.filterKey(desc);

		ovllDesc.setOtherDescriptors(others);
	}

	/**
	 * returns the parsed Overlays.
	 */
	public IOverlay[] getOverlays() {
		// Returns a new array, so callers cannot resize the layer, while the overlay objects
		// themselves are shared. When access to a foreign layer is denied, an empty array is
		// returned instead of an exception.
		IOverlay[] result;
        try {
            canAccessAnnotations(null);
        } catch (BLSecurityException e1) {
            result = new IOverlay[0];
            return result;
        }
		result =  new IOverlay[overlays.length];
		for (int i = 0; i < result.length; i++) {
			result[i] = overlays[i];
		}
		return result;
	}

	/**
	 * Returns null when access is denied or pos is past the end; a negative pos throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public IOverlay getOverlay(int pos) {
        try {
            canAccessAnnotations(null);
        } catch (BLSecurityException e1) {
            return null;
        }
		if(pos >= overlays.length) return null;
		return overlays[pos];
	}
	
	/**
	 * Reports 0 instead of throwing when access is denied, matching the empty array of
	 * getOverlays.
	 */
	public int getOverlayCount() {
        try {
            canAccessAnnotations(null);
        } catch (BLSecurityException e1) {
            return 0;
        }
		return overlays.length;
	}

	/**
	 * @return Returns the up2Date.
	 */
	public boolean isUp2Date() {
		// The layer counts as unchanged only if its own flag and every overlay's flag are set; a
		// stale overlay clears the layer flag until setUpToDate is called.
		if (!up2Date)
			return false;
		else {
			for (int i = 0; i < overlays.length; i++) {
				if (!((AbstractOverlay)overlays[i]).isUp2Date()) {
					up2Date = false;
					break;
				}
			}
			return up2Date;
		}
	}

	/**
	 * @param value The up2Date to set.
	 */
	public void setUpToDate(boolean value) {
		up2Date = value;
	}
	

	public DocumentDescription getDocDesc() {
		return docDesc;
	}
	
    /**
     * For a signature layer, writes the fields of the first overlay, which must be a Signature,
     * into the description under K0157, D0158 to D0162 and D0195 to D0197 before returning it;
     * dates are formatted as yyyyMMdd, the pattern moveSigDescs2Sig parses.
     */
    public OverlayLayerDescription getOverlayLayerDesc() {
        if(isSignatureLayer()){
            Signature sig = (Signature)overlays[0];
            SimpleDateFormat formatter = new SimpleDateFormat ("yyyyMMdd");
            ovllDesc.filterKey(new ArchivDescriptor("K0157", formatter.format(sig.getCreationDate())));
            ovllDesc.filterKey(new ArchivDescriptor("D0158", sig.getSubjectName()));
            ovllDesc.filterKey(new ArchivDescriptor("D0159", sig.getSerialNumber()));
            ovllDesc.filterKey(new ArchivDescriptor("D0160", sig.getIssuerName()));
            ovllDesc.filterKey(new ArchivDescriptor("D0161", formatter.format(sig.getCertificationValidFrom())));
            ovllDesc.filterKey(new ArchivDescriptor("D0162", formatter.format(sig.getCertificationValidTo())));
            ovllDesc.filterKey(new ArchivDescriptor("D0195", sig.getHashAlgorithm()));
            ovllDesc.filterKey(new ArchivDescriptor("D0196", sig.getSignatureAlgorithm()));
            ovllDesc.filterKey(new ArchivDescriptor("D0197", sig.getSignatureAlgorithmInfo()));
        }
        return ovllDesc;
    }
			
    public int getVersionNumber(){
		return ovllDesc.getVersionDescription().getVersionNumber();
	}
	
    /**
     * The add right is checked first, so a denied session gets BLSecurityException even for an
     * invalid overlay; the overlay is appended by copying into an array one slot longer.
     */
    public void addOverlay (IOverlay ov) throws BlueLineException{
    	canAddAnnotations(null);
    	if(!((AbstractOverlay)ov).isValid()){
    		throw new BlueLineException("Overlay is not valid.");
    	}
    	IOverlay[] newOverlays = new IOverlay[overlays.length+1];
    	for (int i = 0; i < overlays.length; i++) {
			newOverlays[i] = overlays[i];
		}
    	newOverlays[newOverlays.length-1] = ov;
    	overlays = newOverlays;
    }
    
    /**
	 * Interne Funktion um 2 nachfolgende Bytes in einen Integer zu wandeln
	 * @param data Quelldaten
	 * @param pos Startposition
	 */
	protected int twoByteToInt(byte[] data, int pos) {
		// Little-endian: the byte at pos + 1 is shifted into the high half, so bytes 0x34, 0x12
		// give 0x1234. Adding 256 undoes Java's sign extension, so byte -1 becomes 255 and the
		// result lies between 0 and 65535.
		int i = 0, j, tmp;
		for (j = 1; j > -1; j--) {
			i = i << 8;
			tmp = data[pos + j];
			if (tmp < 0)
				tmp += 256;
			i |= tmp;
		}
		return i;
	}

	/**
	 * Interne Funktion um 4 nachfolgende Bytes in einen Integer zu wandeln
	 * @param data Quelldaten
	 * @param pos Startposition
	 */
	protected int fourByteToInt(byte[] data, int pos) {
		// Same little-endian order over four bytes; bytes 0x10, 0x00, 0x00, 0x00 give 16. A top
		// byte of 0x80 or more yields a negative int, which parseData's length checks reject.
		int i = 0, j, tmp;
		for (j = 3; j > -1; j--) {
			i = i << 8;
			tmp = data[pos + j];
			if (tmp < 0)
				tmp += 256;
			i |= tmp;
		}
		return i;
	}
	
	/**
     * @see de.ralvilor.shared.archiv.OverlayLayerDescription#setCanRead(int, boolean)
     */
    public void setCanRead(int type, boolean right) {
        ovllDesc.setCanRead(type, right);
    }

    /**
     * @see de.ralvilor.shared.archiv.OverlayLayerDescription#setCanWrite(int, boolean)
     */
    public void setCanWrite(int type, boolean right) {
        ovllDesc.setCanWrite(type, right);
    }

	public boolean canRead(int type) {
		return ovllDesc.canRead(type);
	}

	public boolean canWrite(int type) {
		return ovllDesc.canWrite(type);
	}
	
	/**
	 * Builds a creator from the document's user pool (1) and mask pool (4); returns null when the
	 * layer has no document description.
	 */
	private ICreator getStdCreator() {
	    if(docDesc == null) return null;
        return new Creator((UserDescription) docDesc.getSystemPool(1),
                (ArchivMaskDescription) docDesc.getSystemPool(4));

	}
	
	/**
	 * @param others
	 * @param key
	 * @return the value or null
	 */
	private String getDescriptorValue(OtherSystemDescriptions others, String key) {
		// Returns the first string value stored under key, or null when the descriptor is missing
		// or has no values.
		ArchivDescriptor desc;
		String value = null;
		String[] values;
		desc = others.getDescriptor(new DescriptorID(key));
		if (desc != null) {
			values = desc.getStringValues();
			if (values != null && values.length > 0) {
				value = values[0];
			}
		}
		return value;
	}
	
	/**
	 * can be null
	 * 
	 * @return the creator
	 */
	public ICreator getCreator() {
		// Prefers a creator recorded in the other-system pool: if D0171 holds a value it becomes
		// the user, with D0168, D0169 and D0170 as system, unit and role. Otherwise, or when the
		// document or that pool is missing, it falls back to getStdCreator, which may return null.
		OtherSystemDescriptions others;
	    if(docDesc == null) return getStdCreator();
		others = ((OtherSystemDescriptions) docDesc.getSystemPool(6));
		if(others == null) return getStdCreator();
		
		String user = getDescriptorValue(others, "D0171");
		if (user != null) {
			String unit = getDescriptorValue(others, "D0169");
			String role = getDescriptorValue(others, "D0170");
			String system = getDescriptorValue(others, "D0168");
			UserDescription userDescription = UserDescription.getInstance(system, unit, role, user, 0);
			return new Creator(userDescription, (ArchivMaskDescription)docDesc.getSystemPool(4));	
		} else {
			return getStdCreator();
		}
	}

    /**
     * @return Bezeichnung der Annotationsebene
     */
    public String getOverlayName() {
        return ovllDesc.getOverlayName();
    }

    /**
     * Setzt die Bezeichnung der Annotationsebene
     * @param name Bezeichnung der Annotationsebene.
     * @throws BLSecurityException
     * @see IOverlayLayer#setOverlayName(String)
     */
    public void setOverlayName(String name) throws BLSecurityException {
        // The edit right is checked only while up2Date is set, so a new or already changed layer
        // is renamed without a watch dog check; the rename then marks the layer changed.
        if(up2Date) canEditAnnotations(null);
        up2Date = false;
        ovllDesc.setOverlayName(name);
    }
   
    /**
     * returns the DocumentDescription for this Layer
     */
    public DocumentDescription getDocumentDescription() {
        return docDesc;
    }
    
    /**
     * @return Unique ID of the document in this overlay
     * @see com.sytavia.blueline.IOverlayLayer#getDocumentID()
     */
    public IDocumentID getDocumentID() {
        return docDesc.getDocumentID();
    }
	
    /**
     * @see com.sytavia.blueline.IOverlayLayer#getRawData()
     */
    public byte[] getRawData() {
        // Writes the fields in the order parseData reads them: total length (40 + overlay bytes),
        // header length 40, version, overlay count, layer type and 28 reserved bytes, then each
        // overlay's own bytes. With overlays of 30 and 50 bytes the total is 120. An IOException
        // is only logged, and the bytes written so far are returned.
        int len = 0;
        ByteArrayOutputStream out = null;
        try {
            out = new ByteArrayOutputStream();
            Vector v = new Vector();
            for (int i = 0; i < overlays.length; i++) {
                byte[] rawOvl = ((AbstractOverlay)overlays[i]).getRawData();
                len += rawOvl.length;
                v.addElement(rawOvl);
            }
            out.write(Tools.getNBytes4IntIF(40 + len, 4)); // gesamte Annotationstruktur
            out.write(Tools.getNBytes4IntIF(40, 2));
            out.write(Tools.getNBytes4IntIF(versionType, 2));
            out.write(Tools.getNBytes4IntIF(v.size(), 2));
            out.write(Tools.getNBytes4IntIF(getLayerType(), 2));
            out.write(RESERVE);
            for (int i = 0; i < v.size(); i++) {
                out.write((byte[])v.elementAt(i));
            }
            out.close();
        } catch (IOException e) {
            logger.error("Exception occured", e);
        }
        return out.toByteArray();
	}

    public FDE getFDE() {
        return ovlFDE;
    }

    /**
     * Turns the view check into a boolean; for signature layers and layers without a watch dog the
     * result is true.
     */
    public boolean canRead(ISession isess) {
        boolean allowed = true;
        try {
            canViewAnnotations(isess);
        } catch (BLSecurityException e) {
            allowed = false;
        }
        return allowed;
    }

    /**
     * Uses the add check, so writing here means adding annotations; a denied right gives false
     * instead of an exception.
     */
    public boolean canWrite(ISession sess) {
        boolean allowed = true;
        try {
            canAddAnnotations(sess);
        } catch (BLSecurityException e) {
            allowed = false;
        }
        return allowed;
    }

    /**
     * Rights are checked before the index; an index outside 0 to length - 1 leaves the layer
     * unchanged and not marked changed.
     */
    public void removeOverlay(int ovlNo) throws BlueLineException{
        canDeleteAnnotations(null);
        Vector result = new Vector();
        boolean changed = false;
        for (int i = 0; i < overlays.length; i++) {
            if(i == ovlNo){
                changed = true;
            } else {
                result.addElement(overlays[i]);
            }
        }
        if(changed){
        	IOverlay[] newOvls = new IOverlay[result.size()];
            result.copyInto(newOvls);
            overlays = newOvls;
            up2Date = false;
        }
    }

    /**
     * Matches by reference, not equals, and drops every slot holding that object; if none matches,
     * nothing changes.
     */
    public void removeOverlay(IOverlay ovl) throws BlueLineException{
        canDeleteAnnotations(null);
        Vector result = new Vector();
        boolean changed = false;
        for (int i = 0; i < overlays.length; i++) {
            if(ovl == overlays[i]){
                changed = true;
            } else {
                result.addElement(overlays[i]);
            }
        }
        if(changed){
        	IOverlay[] newOvls = new IOverlay[result.size()];
            result.copyInto(newOvls);
            overlays = newOvls;
            up2Date = false;
        }
    }

    /**
     * @see com.sytavia.blueline.IOverlayLayer#getPageInPart()
     */
    public int getPageInPart() {
        return ovllDesc.getPageInPart();
    }

    /**
     * Checked like setOverlayName, but the page change does not clear up2Date.
     */
    public void setPageInPart(int pageNo) throws BLSecurityException {
        if(up2Date) canEditAnnotations(null);
        ovllDesc.setPageInPart(pageNo);
    }

    /**
     * return the versionType for this Layer
     */
    public int getVersionType() {
        return versionType;
    }

    /**
     * return the type of this Layer
     */
    public int getLayerType() {
        return layerType;
    }

    /**
     * setzt den Typ der Annotationslayers
     * @param layerType The layerType to set.
     */
    public void setLayerType(int layerType) {
        this.layerType = layerType;
    }

    public IWatchDog getWatchDog() {
        return watchDog;
    }

    /**
     * Passes the watch dog and this layer to the overlays present at the time of the call.
     */
    public void setWatchDog(IWatchDog watchDog) {
        this.watchDog = watchDog;
        for (int i = 0; i < overlays.length; i++) {
            AbstractOverlay overlay = (AbstractOverlay)overlays[i];
            overlay.setWatchDog(watchDog, this);
        }
    }

    /**
     * A layer is foreign unless the creator's system ID equals the session's system and, depending
     * on the access level, the user ID, current role ID or current role's unit ID matches as well.
     * Without a session, neither given nor from the watch dog, the layer counts as foreign. With
     * access level 1, equal system IDs and a matching role ID give false even if the user differs.
     */
    public boolean isForeignAnnotationLayer(ISession session) {
        boolean foreign = true;
        if(session == null && watchDog != null){
            session = watchDog.getSession();
        }
        if(session == null) {
            return true;
        }
        ICreator creator = getCreator();
        if(creator != null &&
                creator.getSystemID() != null && 
                creator.getSystemID().equals(session.getSystem().getId())){
            // access level: 0 = user, 1 = role, 2 = unit
            int type = ovllDesc.getAccessLevel();
            if(type == 0 && 
                    creator.getUserID() !=null &&
                    creator.getUserID().equals(session.getUser().getId())){
                foreign = false;
            } else if(type == 1 && 
                    creator.getRoleID() !=null &&
                    creator.getRoleID().equals(session.getCurrentRole().getId())){
                foreign = false;
            } else if(type == 2 && 
                    creator.getUnitID() !=null &&
                    creator.getUnitID().equals(session.getCurrentRole().getUnit().getId())){
                foreign = false;
            }
        }
        return foreign;
    }
    
    /**
     * Each check throws BLSecurityException on denial and the exception propagates, so true is the
     * only return value. A foreign layer needs the add-foreign, add and view-foreign rights, in
     * that order; an own layer needs only the add right.
     */
    public boolean canAddAnnotations(ISession session) throws BLSecurityException{
        if(watchDog != null){
            if(isForeignAnnotationLayer(session)){
                watchDog.checkAddForeignAnnotations();
                watchDog.checkAddAnnotations();
                watchDog.checkViewForeignAnnotations();
            } else {
                watchDog.checkAddAnnotations();
            }
        }
        return true;
    }

    /**
     * Signature layers are checked only for the signature edit right; other layers follow
     * canAddAnnotations, using the edit rights.
     */
    public boolean canEditAnnotations(ISession session) throws BLSecurityException{
        if(watchDog != null){
            if(!isSignatureLayer()){
                if(isForeignAnnotationLayer(session)){
                    watchDog.checkEditForeignAnnotations();
                    watchDog.checkEditAnnotations();
                    watchDog.checkViewForeignAnnotations();
                } else {
                    watchDog.checkEditAnnotations();
                }
            } else {
                watchDog.checkEditSignature();
            }
        }
        return true;
    }
    
    /**
     * Same pattern as canEditAnnotations, with the delete rights.
     */
    public boolean canDeleteAnnotations(ISession session) throws BLSecurityException{
        if(watchDog != null){
            if(!isSignatureLayer()){
                if(isForeignAnnotationLayer(session)){
                    watchDog.checkDeleteForeignAnnotations();
                    watchDog.checkDeleteAnnotations();
                    watchDog.checkViewForeignAnnotations();
                } else {
                    watchDog.checkDeleteAnnotations();
                }
            } else {
                watchDog.checkDeleteSignature();
            }
        }
        return true;
    }
    
    /**
     * Only foreign non-signature layers need a right to view; all other layers pass.
     */
    public boolean canViewAnnotations(ISession session) throws BLSecurityException{
        if(watchDog != null){
            if(!isSignatureLayer()){
                if(isForeignAnnotationLayer(session)){
                    watchDog.checkViewForeignAnnotations();
                }
            }
        }
        return true;
    }
    
    /**
     * Looser than canViewAnnotations: any of the view, edit or delete rights for foreign
     * annotations grants access, tried in that order, and only the delete check's exception
     * reaches the caller. The overlay getters use this check.
     */
    public boolean canAccessAnnotations(ISession session) throws BLSecurityException{
        if(watchDog != null){
            if(!isSignatureLayer()){
                if(isForeignAnnotationLayer(session)){
                    try {
                        watchDog.checkViewForeignAnnotations();
                    } catch (BLSecurityException e) {
                        try {
                            watchDog.checkEditForeignAnnotations();
                        } catch (BLSecurityException e1) {
                            watchDog.checkDeleteForeignAnnotations();
                        }
                    }
                }
            }
        }
        return true;
    }
}
