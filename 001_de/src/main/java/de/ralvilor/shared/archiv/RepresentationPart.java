/*
 * Holds one part of an archived document: its content bytes, kept in memory or in a file, plus a
 * format descriptor, a parsed description, overlay layers and signature containers. Parts are
 * built locally from bytes, a stream or a file, or by parsing a server reply of 0x55-headed
 * blocks, where a small state machine collects description blocks and the block payloads become
 * the content. A reply larger than a configured size goes to a temp file, which getDocumentData
 * later loads into memory and deletes. The part and annotation up-to-date flags combine in
 * isUp2Date, which isDirty negates.
 */
package de.ralvilor.shared.archiv;

import com.sytavia.blueline.BlueLineException;
import com.sytavia.blueline.ContentLinkType;
import com.sytavia.blueline.FormatException;
import com.sytavia.blueline.IAsciiFDE;
import com.sytavia.blueline.IDataStore;
import com.sytavia.blueline.IDocumentServer;
import com.sytavia.blueline.IFDE;
import com.sytavia.blueline.IFaksimFDE;
import com.sytavia.blueline.IFileFDE;
import com.sytavia.blueline.IOverlayLayer;
import com.sytavia.blueline.ISession;
import com.sytavia.blueline.NotImplementedException;

import de.ralvilor.bluelineimpl.config.BLConfig;
import de.ralvilor.bluelineimpl.interfaces.IDescriptorValueTransformator;
import de.ralvilor.bluelineimpl.interfaces.IInternalDocumentPart;
import de.ralvilor.bluelineimpl.security.IWatchDog;
import de.ralvilor.shared.archiv.annotation.OverlayLayer;
import de.ralvilor.shared.archiv.exception.InputException;
import de.ralvilor.shared.archiv.exception.ServerException;
import de.ralvilor.shared.archiv.fde.AsciiFDE;
import de.ralvilor.shared.archiv.fde.EmptyFDE;
import de.ralvilor.shared.archiv.fde.FDE;
import de.ralvilor.shared.archiv.fde.FaksimFDE;
import de.ralvilor.shared.archiv.fde.FileFDE;
import de.ralvilor.shared.archiv.fde.FmtTxtFDE;
import de.ralvilor.shared.archiv.fde.UnknownFDE;
import de.ralvilor.shared.archiv.signatures.ISignatureContainer;
import de.ralvilor.shared.archiv.signatures.SignatureContainer;
import de.ralvilor.shared.archiv.util.Tools;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Verifier;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class RepresentationPart implements Serializable, IInternalDocumentPart {

	/**
	 * Content in memory; null while the content lives only in inFile, and left as the empty array
	 * when a server reply reports zero documents.
	 */
	private byte[] rawData = new byte[0];

	/**
	 * Set only by the server-stream constructor from the start block; it stays 0 for locally built
	 * parts.
	 */
	private int countDocuments;

	/**
	 * Null for locally built parts and for a server reply with zero documents; isNewDocumentPart
	 * relies on this.
	 */
	private DocumentDescription docDesc;

	private IFDE fde;

	private Vector overlayLayers;

	/**
	 * Collects removed layers that were up to date at removal; layers removed while not up to date
	 * are not kept here.
	 */
	private Vector deletedOverlayLayers;

	private Vector signatureContainers;

	private boolean partUp2Date;

	/**
	 * Cleared whenever the layer or container list itself is changed; isAnnoUp2Date also checks
	 * the state of each element.
	 */
	private boolean annoUp2Date;

	/**
	 * Formats the FileDate attribute in getDescriptionAsXMLElement as day.month.year.
	 */
	private SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy");

	/**
	 * Transient, so after deserialization only content held in rawData is still reachable.
	 */
	private transient File inFile;

	protected transient Logger logger = Logger.getLogger("blueline.archiv");

	/**
	 * True only when the server-stream constructor wrote the content to a temp file; only then is
	 * inFile deleted on replace, load or finalize.
	 */
	private boolean isTempFile = false;

	private IWatchDog watchDog;

	/**
	 * Keeps the given array without copying it; partUp2Date starts false, so isDirty reports true
	 * until setPartUpToDate(true) is called.
	 */
	public RepresentationPart(FDE pFDE, byte[] pDoc) {
		fde = pFDE;
		rawData = pDoc;
		docDesc = null;
		overlayLayers = new Vector();
		deletedOverlayLayers = new Vector();
		signatureContainers = new Vector();
		partUp2Date = false;
		annoUp2Date = true;
	}

	/**
	 * Reads the whole stream into memory at once; the stream is closed afterwards.
	 */
	public RepresentationPart(FDE pFDE, InputStream in) throws BlueLineException {
		fde = pFDE;
		inFile = null;
		rawData = readDataFromStream(in);
		docDesc = null;
		overlayLayers = new Vector();
		signatureContainers = new Vector();
		deletedOverlayLayers = new Vector();
		partUp2Date = false;
		annoUp2Date = true;
	}

	/**
	 * Defers reading: rawData stays null and the first getDocumentData call loads the file; as
	 * isTempFile stays false, this class never deletes that file.
	 */
	public RepresentationPart(FDE pFDE, File f) throws BlueLineException {
		fde = pFDE;
		inFile = f;
		rawData = null;
		docDesc = null;
		overlayLayers = new Vector();
		signatureContainers = new Vector();
		deletedOverlayLayers = new Vector();
		partUp2Date = false;
		annoUp2Date = true;
	}

	/**
	 * Returns the overlay layers visible for the session; currently unfiltered.
	 */
	private Vector getUserOverlayLayers(Vector layers, ISession session) {
		// Returns the very same Vector, so callers such as removeOverlayLayer change the field
		// itself.
		return layers;
	}
	
	/**
	 * Copies the stream in 1024-byte chunks until read returns -1, so an empty stream gives an
	 * empty array; I/O failures become InputException and the stream is closed in the finally
	 * block either way.
	 */
	private byte[] readDataFromStream(InputStream in) throws InputException {
		byte[] buffer = new byte[1024];
		ByteArrayOutputStream out = null;
		try {
			out = new ByteArrayOutputStream();
			int len;
			while ((len = in.read(buffer)) != -1)
				out.write(buffer, 0, len);
			out.close();
			in.close();
		} catch (IOException e) {
			throw new InputException(e);
		} finally {
			if(in != null) {
				try { in.close(); } catch(IOException ie){}
			}
		}
		return (out.toByteArray());
	}

	/**
	 * Parses a server reply: a start block, then blocks each preceded by a 10-byte header (see
	 * getBlockLen), with byte 9 of each block as a type code that steers the description state
	 * machine below. With zero documents it returns early, leaving fde and docDesc null.
	 */
	public RepresentationPart(BufferedInputStream in, IDescriptorValueTransformator pTranformator) throws ServerException, FormatException {
		// done when part is created!
		partUp2Date = true;
		annoUp2Date = true;
		overlayLayers = new Vector();
		signatureContainers = new Vector();
		deletedOverlayLayers = new Vector();

		int headerLen = 0;
		try {
			ByteArrayOutputStream dataOut = new ByteArrayOutputStream();

			int lenBlock;
			byte block[] = null;

			// read start block
			ServerAnswerGetStart serverStart = new ServerAnswerGetStart(in);
			serverStart.throwExceptionIfNotOK();
			countDocuments = serverStart.getCountDocuments();
			if (countDocuments == 0)
				return;

			// read until start of data
			// int state = 0 -> read description, choose next state by block type
			// int state = 1 -> append description blocks until 0x00, 0x61 or 0x62
			// int state = 2 -> append description blocks, search for 0x42 and data
			// int state = 3 -> skip blocks until 0x00, 0x61 or 0x62
			int state = 0;
			// The loop also ends when the stream runs out. Example: a first block typed '=' enters
			// state 2; later blocks are appended to the description until one typed 'B' moves to
			// state 3, and blocks are skipped until one typed 0x00, 'a' or 'b' updates the
			// description and ends the loop.
			while (state != 4) {
				lenBlock = getBlockLen(in);
				if (lenBlock == -1)
					break;
				block = readBlock(in, lenBlock);
				// readBlock returns an empty array only when the stream ends before the block's
				// first byte, so a mismatch here means the block is missing.
				if (block.length != lenBlock)
					throw new ServerException("No read for Block");
				switch (state) {
					case 0 :
						docDesc = new DocumentDescription(block, pTranformator, false);
						switch (block[9]) {
							case 0x42 : // 'B'
								state = 1;
								break;
							case 0x3D : // '='
							case 0x3E : // '>'
								state = 2;
								break;
							default :
								state = 4;
								break;
						}
						break;
					case 1 :
						docDesc.appendBlock(block, pTranformator);
						switch (block[9]) {
							case 0x00 :
							case 0x61 : // 'a'
							case 0x62 : // 'b'
								state = 4;
								break;
							default :
								break;
						}
						break;
					case 2 :
						switch (block[9]) {
							case 0x00 :
							case 0x61 : // 'a'
							case 0x62 : // 'b'
								docDesc.modifyData(block, pTranformator);
								state = 4;
								break;
							case 0x42 : // 'B'
								state = 3;
								break;
							default :
								docDesc.appendBlock(block, pTranformator);
								break;
						}
						break;
					case 3 :
						switch (block[9]) {
							case 0x00 :
							case 0x61 : // 'a'
							case 0x62 : // 'b'
								docDesc.modifyData(block, pTranformator);
								state = 4;
								break;
							default :
								break;
						}
						break;
					default :
						break;
				}
			}

			// write first part data
			headerLen = byteToInt(block[3], block[2]);
			int writeLen = block.length - (headerLen + 2);
			dataOut.write(block, (headerLen + 2), writeLen);
			// Running payload total, compared with the configured limit to decide when to switch
			// to a temp file.
			long sum = writeLen;

			boolean bufferData = false;
			BufferedOutputStream bufferOut = null;
			long maxBeforBuffer = BLConfig.getArchiv(null).getMaxSizeBeforBufferRequest();
			File tempFile = null;

			// loop till end of data
			try {
			// Reads further blocks until one typed 'b'; if the block that ended the state machine
			// was already typed 'b', no more blocks are read.
			while (block[9] != ((byte) 0x62)) {
				lenBlock = getBlockLen(in);
				if (lenBlock == -1)
					break;

				// Once buffering has started, each payload goes straight to the temp file and
				// memory no longer grows.
				if (bufferData) {
					block = readBlock(in, lenBlock);
					if (block.length != lenBlock)
						throw new ServerException("No read for Block");
					headerLen = byteToInt(block[3], block[2]);
					writeLen = block.length - (headerLen + 2);
					bufferOut.write(block, (headerLen + 2), writeLen);
					sum += writeLen;
				} else {
					block = readBlock(in, lenBlock);
					if (block.length != lenBlock)
						throw new ServerException("No read for Block");
					headerLen = byteToInt(block[3], block[2]);
					writeLen = block.length - (headerLen + 2);
					dataOut.write(block, (headerLen + 2), writeLen);
					sum += writeLen;

					// switch to a temp file once the part gets too large for memory
					if (sum > maxBeforBuffer) {
						// The bytes collected so far are written to the new file first, so it
						// holds the whole payload in order.
						tempFile =
							Tools.createTempFile(new File(BLConfig.getGlobal(null).getTmpDir()), ".dat");
						logger.debug("Size of part to big. Buffer it to:" + tempFile.getAbsolutePath());
						bufferOut = new BufferedOutputStream(new FileOutputStream(tempFile));
						dataOut.close();
						bufferOut.write(dataOut.toByteArray());
						bufferData = true;
					}
				}
			}

			// Exactly one of rawData and inFile ends up set, matching how getDocumentData and
			// getDataLength pick their source.
			if (!bufferData) {
				dataOut.close();
				rawData = dataOut.toByteArray();
			} else {
				bufferOut.close();
				rawData = null;
				inFile = tempFile;
				isTempFile = true;
			}
			} catch (Exception e) {
				// On any failure the temp file is closed and deleted so no partial file remains,
				// and the exception is rethrown.
				if (bufferOut != null) {
					try { bufferOut.close(); } catch (IOException ce) {}
				}
				if (tempFile != null)
					tempFile.delete();
				throw e;
			}

			// generate documentpart dependent on data!
			if (docDesc.fde.length == 0)
				fde = new EmptyFDE();
			else if ((docDesc.fde[1] == 0x00) && (docDesc.fde[0] == 0x01))
				fde = new FaksimFDE(docDesc.fde, pTranformator);
			else if ((docDesc.fde[0] == 0x30) && (docDesc.fde[1] == 0x31))
				fde = new AsciiFDE(docDesc.fde, pTranformator);
			else if ((docDesc.fde[0] == 0x30) && (docDesc.fde[1] == 0x35))
				fde = new FmtTxtFDE(docDesc.fde, pTranformator);
			else if ((docDesc.fde[1] == 0x00) && (docDesc.fde[0] == 0x03)) {
				fde = new FileFDE(docDesc.fde, pTranformator);
				// For file descriptors with an empty short format description, a config switch
				// allows filling it with a derived value; if that fails, only a warning is logged.
				if (((FileFDE) fde).isShortFormatDescriptionEmpty()
					&& BLConfig.getArchiv(null).isFileFDESfdFix()) {
					if (!((FileFDE) fde).fillShortFormatDescWithPossibleValue()) {
						logger.warn("ShortFormatDesc is empty but can't fill with value.");
					} else {
						logger.debug(
							"ShortFormatDesc is empty. Fill with possible value:>" + ((FileFDE)fde).getShortFormatDescription() + "<");
					}
				}
			}
			else
				fde = new UnknownFDE(docDesc.fde, pTranformator);

		} catch (IOException ioe) {
			// I/O errors are logged and rethrown as ServerException.
			logger.error("Error on read partdocument.", ioe);
			throw new ServerException(ioe);
		}
		// The description is marked up to date only after the content and descriptor are complete.
		docDesc.setUpToDate(true);

	}

	public IFDE getFDE() {
		return (fde);
	}

	public void setFDE(IFDE pFDE) {
		fde = pFDE;
	}

	/**
	 * Replaces the content; a temp file that backed the old content is deleted, and inFile is
	 * dropped so later reads use the new array; a file that is not temporary is only forgotten.
	 */
	public void setDocumentData(byte[] data) {
		rawData = data;
		if (inFile != null) {
			if (isTempFile) {
				logger.debug("Delete InFile:>"+inFile.getAbsolutePath()+"<");
				inFile.delete();
			}
			inFile = null;
		}
	}

	public byte[] getDocumentData() throws InputException {
		// Loads file-backed content on first call, then clears inFile (deleting it if temporary),
		// so later calls and streams use memory; returns null when neither source is set.
		if ((rawData == null) && (inFile != null)) {
			try {
				rawData = readDataFromStream(new BufferedInputStream(new FileInputStream(inFile)));
				if (isTempFile) {
					logger.debug("Delete InFile:>"+inFile.getAbsolutePath()+"<");
					inFile.delete();
				}
				inFile = null;
			} catch (FileNotFoundException ex) {
				throw new InputException(ex);
			}
		}
		return (rawData);
	}

	public InputStream getRawDataAsStream() throws BlueLineException {
		try {
			// Wraps IOException in BlueLineException; the result may be null when the part has no
			// content.
			return (getDocumentDataAsStream());
		} catch (IOException ex) {
			throw new BlueLineException(ex);
		}
	}

	/**
	 * Prefers memory; for file-backed content each call opens a new file stream that the caller
	 * must close.
	 */
	public InputStream getDocumentDataAsStream() throws IOException {
		if (rawData != null)
			return (new ByteArrayInputStream(rawData));
		else if (inFile != null)
			return (new BufferedInputStream(new FileInputStream(inFile)));
		else
			return (null);
	}

	public DocumentDescription getDocumentDescription() {
		return (docDesc);
	}

	/**
	 * Combines b1 as high byte and b2 as low byte, both read as unsigned. Example: b1 = 0x01 and
	 * b2 = (byte) 0xF4, which is -12 and becomes 244, give 256 + 244 = 500.
	 */
	protected int byteToInt(byte b1, byte b2) {
		int hval = b1;
		int lval = b2;
		int val = 0;

		// make it integer safe!
		if (lval < 0)
			lval += 256;
		if (hval < 0)
			hval += 256;

		val |= hval;
		val <<= 8;
		val |= lval;
		return (val);
	}

	/**
	 * Reads the 10-byte header; an empty read means a clean end of stream and yields -1. The first
	 * byte must be 0x55, and bytes 7 (high) and 6 (low) give a block length from 0 to 65535.
	 */
	protected int getBlockLen(BufferedInputStream in) throws IOException, ServerException {
		byte buffer[] = readBlock(in, 10);
		if (buffer.length == 0)
			return (-1);
		// check for start value
		if (buffer[0] != 0x55)
			throw new ServerException("Error signatur:" + buffer[0]);
		return (byteToInt(buffer[7], buffer[6]));
	}

	/**
	 * Loops because read may return fewer bytes than asked. It returns an empty array if the
	 * stream ends before any byte, throws if it ends part way through, and does no read at all for
	 * length 0.
	 */
	protected byte[] readBlock(
		BufferedInputStream in,
		int lenBlock)
		throws IOException, ServerException {

		byte[] buffer = new byte[lenBlock];
		if (buffer.length == 0)
			return (buffer);

		int len = 0;
		int pos = 0;
		int rest = buffer.length;
		while (rest != 0) {
			len = in.read(buffer, pos, rest);
			if (len == -1) {
				if (pos != 0)
					throw new ServerException("No read for Block");
				return (new byte[0]);
			}
			pos += len;
			rest -= len;
		}
		return (buffer);
	}

	public void setRawData(byte[] pRawData) {
		setDocumentData(pRawData);
	}

	public byte[] getRawData() {
		// Errors are printed to stderr and turned into a null result instead of being thrown.
		try {
			return (getDocumentData());
		} catch (BlueLineException ex) {
			System.err.println("Error:" + ex);
			return (null);
		}
	}

	/**
	 * Returns -1 when the part has no content; for unloaded file content it gives the file length
	 * without reading it.
	 */
	public long getDataLength() {
		if (rawData != null)
			return ((long) rawData.length);
		else if (inFile != null)
			return ((long) inFile.length());
		else
			return (-1);
	}

	/**
	 * The watchdog check may throw before anything changes. The layer must be an OverlayLayer or
	 * the cast fails, and its document ID is cleared before it is stored.
	 */
	public void addOverlayLayer(IOverlayLayer ovLayer) throws BlueLineException {

		// Check watchDog
		if (watchDog != null) {
			watchDog.checkAddAnnotations();
		}

		// prepare ovll for saving under
		((OverlayLayer) ovLayer).getOverlayLayerDesc().setDocumentID(null);

		overlayLayers.addElement(ovLayer);
		annoUp2Date = false;
	}

	/**
	 * Stores the given Vector itself, without copying, and marks the annotations as changed.
	 */
	public void setOverlayLayers(Vector ovLayers) {
		// Note: No distinction between IOverlayLayer and ISignaturContainer!
		overlayLayers = ovLayers;
		annoUp2Date = false;
	}

	public IOverlayLayer getOverlayLayer(int ovNo) throws BlueLineException {
		// Note: No distinction between IOverlayLayer and ISignaturContainer!
		Vector layers = getUserOverlayLayers(overlayLayers, null);
		// An index past the end gives null, while a negative index makes elementAt throw.
		if (ovNo < layers.size())
			return ((IOverlayLayer) layers.elementAt(ovNo));
		else
			return (null);
	}

	/**
	 * The layer's own delete check runs before removal. Only a layer that was up to date is kept
	 * in deletedOverlayLayers, and an index past the end throws BlueLineException.
	 */
	public void removeOverlayLayer(int ovNo) throws BlueLineException {
		Vector layers = getUserOverlayLayers(overlayLayers, null);
		if (ovNo < layers.size()) {
			OverlayLayer ovl = (OverlayLayer) layers.elementAt(ovNo);

			// Check watchDog
			ovl.canDeleteAnnotations(null);

			if (ovl.isUp2Date())
				deletedOverlayLayers.addElement(ovl);
			layers.removeElementAt(ovNo);
			annoUp2Date = false;
		} else
			throw new BlueLineException("ovNo to big");
	}

	public void removeAllOverlayLayers() throws BlueLineException {
		OverlayLayer ovl;
		// Every layer is checked before any change, so a refused deletion leaves the list
		// untouched.
		for (int i = 0; i < overlayLayers.size(); i++) {
			ovl = (OverlayLayer)overlayLayers.elementAt(i);
			ovl.canDeleteAnnotations(null);
		}

		if (overlayLayers.size() == 0)
			return; // important, otherwise annoUp2Date := false

		for (int i = 0; i < overlayLayers.size(); i++) {
			ovl = (OverlayLayer) overlayLayers.elementAt(i);
			if (ovl.isUp2Date())
				deletedOverlayLayers.addElement(ovl);
		}
		annoUp2Date = false;
		// A new Vector is assigned instead of clearing the old one, so a Vector obtained earlier
		// from getOverlayLayers still holds the old layers.
		overlayLayers = new Vector();
	}

	public Vector getOverlayLayers() {
		// Note: No distinction between IOverlayLayer and ISignaturContainer!
		Vector layers = getUserOverlayLayers(overlayLayers, null);

		return (layers);
	}

	public Vector getDeletedOverlayLayers() {
		Vector layers = getUserOverlayLayers(deletedOverlayLayers, null);
		return (layers);
	}

	public int getOverlayLayerCount() throws BlueLineException {
		// Note: No distinction between IOverlayLayer and ISignaturContainer!
		Vector layers = getUserOverlayLayers(overlayLayers, null);
		return (layers.size());
	}

	/**
	 * Counts the raw field directly and tolerates a null list, unlike getOverlayLayerCount.
	 */
	public int getCompleteOverlayLayerCount() throws BlueLineException {
		// Note: No distinction between IOverlayLayer and ISignaturContainer!
		if (overlayLayers != null)
			return (overlayLayers.size());
		else
			return (0);
	}

	public boolean isPartUp2Date() {
		return (partUp2Date);
	}

	public void setPartUpToDate(boolean value) {
		partUp2Date = value;
	}

	public void setAllOvllUpToDate(boolean value) {
		Vector layers = getUserOverlayLayers(overlayLayers, null);
		for (int i = 0; i < layers.size(); i++)
			setOvllUpToDate(value, i);
	}

	/**
	 * Positions out of range are silently ignored.
	 */
	public void setOvllUpToDate(boolean value, int pos) {
		Vector layers = getUserOverlayLayers(overlayLayers, null);
		if ((pos < 0) || (pos >= layers.size()))
			return;
		((OverlayLayer) layers.elementAt(pos)).setUpToDate(value);
	}

	/**
	 * False if a list was changed or any layer or signature container reports not up to date; with
	 * both lists empty and no change it is true.
	 */
	public boolean isAnnoUp2Date() {
		if (!annoUp2Date)
			return (false); // one ovll added, removed
		for (int i = 0; i < overlayLayers.size(); i++) {
			if (!((OverlayLayer) overlayLayers.elementAt(i)).isUp2Date())
				return (false);
		}
		for (int i = 0; i < signatureContainers.size(); i++) {
			if (!((SignatureContainer) signatureContainers.elementAt(i)).isUp2Date())
				return (false);
		}
		return (true);
	}

	public boolean isUp2Date() {
		return (isAnnoUp2Date() && isPartUp2Date());
	}

	public Vector getSignatureContainers() {
		// Returns the live Vector, so changes made by callers affect this part.
		return signatureContainers;
	}

	public int getSignatureContainerCount() throws BlueLineException {
	    return signatureContainers == null ? 0 : signatureContainers.size();
	}

	public ISignatureContainer getSignatureContainer(int sigNo) throws BlueLineException {
		// A negative index makes elementAt throw.
		if (sigNo < signatureContainers.size())
			return ((ISignatureContainer) signatureContainers.elementAt(sigNo));
		else
			return (null);
	}

	/**
	 * Leaves annoUp2Date as it is; isAnnoUp2Date still sees the container through its own
	 * isUp2Date.
	 */
	public void addSignatureContainer(ISignatureContainer sigContainer) {
		signatureContainers.addElement(sigContainer);
	}

	public void setSignatureContainer(Vector sigContainers) {
		signatureContainers = sigContainers;
		annoUp2Date = false;
	}
	
	/**
	 * Wraps the PartDescription element in a BluelineDescription root and pretty-prints it;
	 * returns null when there is no descriptor or output fails.
	 */
	public String getDescriptionAsXML() {
		try {
			if (fde == null)
				return (null);

			Element root = new Element("BluelineDescription");
			Document xmldoc = new Document(root);

			root.addContent(getDescriptionAsXMLElement());

			StringWriter writer = new StringWriter();
			XMLOutputter xmlout = new XMLOutputter(Format.getPrettyFormat());
			xmlout.output(xmldoc, writer);
			return (writer.toString());
		}
		catch (IOException e) {
			logger.error("Exception occured", e);
			return (null);
		}
	}

/**
 * Builds the "PartDescription" element from the FDE of this part.
 * @return org.jdom.Element
 */
public Element getDescriptionAsXMLElement() {
	// The Type attribute comes from the descriptor type code; unmatched codes give an element with
	// no attributes. Each value attribute is added only when Verifier.checkCharacterData returns
	// null, so null values and text that is not legal XML are left out instead of failing.
	Element desc = new Element("PartDescription");

	switch (fde.getFDEType()) {
		case -1:
			desc.setAttribute("Type", "UNKNOWN");
			break;
		case 1:
			IFaksimFDE ffde = (IFaksimFDE) fde;
			desc.setAttribute("Type", "FAKSIM");
			break;
		case 2:
			IAsciiFDE afde = (IAsciiFDE) fde;
			desc.setAttribute("Type", "ASCII");

			String value = afde.getFormularID();
			if (Verifier.checkCharacterData(value) == null)
				desc.setAttribute("FormularID", value);

			value = afde.getCompressionType();
			if (Verifier.checkCharacterData(value) == null)
				desc.setAttribute("CompressionType", value);

			value = afde.getCharacterSet();
			if (Verifier.checkCharacterData(value) == null)
				desc.setAttribute("CharacterSet", value);

			break;
		case 3:
			IFileFDE fifde = (IFileFDE) fde;
			desc.setAttribute("Type", "FILE");

			String value1;
			if (fifde.getLongFileName() != null) {
			    value1 = fifde.getLongFileName();
			    if (Verifier.checkCharacterData(value1) == null)
			        desc.setAttribute("LongFileName", value1);
			}
			if (fifde.getShortFileName() != null) {
			    value1 = fifde.getShortFileName();
			    if (Verifier.checkCharacterData(value1) == null)
			        desc.setAttribute("ShortFileName", value1);
			}
			if (fifde.getFormatDescription() != null) {
			    value1 = fifde.getFormatDescription();
			    if (Verifier.checkCharacterData(value1) == null)
			        desc.setAttribute("FormatDescription", value1); 
			}
			if (fifde.getShortFormatDescription() != null) {
			    value1 = fifde.getShortFormatDescription();
			    if (Verifier.checkCharacterData(value1) == null)
			        desc.setAttribute("ShortFormatDescription", value1);
			}
			if (fifde.getFileDate() != null) {
			    value1 = formatter.format(fifde.getFileDate());
			    if (Verifier.checkCharacterData(value1) == null)
			        desc.setAttribute("FileDate", value1);
			}

			// FileSize appears only for positive sizes, so a size of 0 is omitted.
			if (fifde.getFileSize() > 0) {
			    value1 = Long.toString(fifde.getFileSize());
			    if (Verifier.checkCharacterData(value1) == null)
			        desc.setAttribute("FileSize", value1);
			}

			if (fifde.getProgramName() != null) {
			    value1 = fifde.getProgramName();
			    if (Verifier.checkCharacterData(value1) == null)
			        desc.setAttribute("ProgramName", value1);
			}
			break;
		case 4:
			desc.setAttribute("Type", "OVL");
			break;
		default:
			break;
	}
	return (desc);
}

	public Element getPartDescriptionAsXMLElement() {
		// same as getDescriptionAsXMLElement
		return (getDescriptionAsXMLElement());
	}

	public File getInputFile() {
		return (inFile);
	}

	/**
	 * Deletes a temp file that was never loaded or replaced before the object is collected.
	 */
	protected void finalize() throws Throwable {
		super.finalize();
		if ((inFile != null) && isTempFile) {
			logger.debug("Delete InFile:>"+inFile.getAbsolutePath()+"<");
			inFile.delete();
		}
	}

	public boolean isInFileTempFile() {
		return isTempFile;
	}

	public int getCountDocuments() {
		return countDocuments;
	}

	public IWatchDog getWatchDog() {
		return watchDog;
	}

	/**
	 * Passes the watchdog on to each overlay layer and to the overlay layer of each signature
	 * container; the casts require those concrete classes.
	 */
	public void setWatchDog(IWatchDog watchDog) {
		this.watchDog = watchDog;

		// also, set watchdog to child-objects...

		for (int i = 0; i < overlayLayers.size(); i++) {
			OverlayLayer overlayLayer =(OverlayLayer)overlayLayers.elementAt(i);
			overlayLayer.setWatchDog(watchDog);
		}

		for (int i = 0; i < signatureContainers.size(); i++) {
			SignatureContainer signatureContainer =(SignatureContainer)signatureContainers.elementAt(i);
			signatureContainer.getOvll().setWatchDog(watchDog);
		}
	}

	/**
	 * Fulltext flags are not supported on this platform: both accessors always throw.
	 */
	public boolean isFulltext() throws BlueLineException {
		throw new NotImplementedException("This feature is not supported on this platform. A fulltext descriptor must be set.");
	}
	public void setFulltext(boolean fulltext) throws BlueLineException {
		throw new NotImplementedException("This feature is not supported on this platform. A fulltext descriptor must be set.");
	}

	/**
	 * Parts read from the server carry a document description; new parts have none.
	 */
	@Override
	public boolean isNewDocumentPart() {
		return (docDesc == null);
	}

	@Override
	public boolean isDirty() {
		// Dirty exactly when the part or any annotation is not up to date.
		return (!isUp2Date());
	}

	/**
	 * The members below have no counterpart on this platform: getters return null (or -1), the
	 * others throw, except logAuditTrailForReadAccess, which does nothing.
	 */
	@Override
	public String getServerType() {
		return (null);
	}

	@Override
	public Date getModificationDate() {
		return (null);
	}

	@Override
	public String getFilenameFromContentObjectAndFDE() throws BlueLineException {
		throw new NotImplementedException("This feature is not supported on this platform.");
	}

	@Override
	public void setDataStore(IDataStore tempDataStore, String ownerID) throws BlueLineException {
		throw new NotImplementedException("This feature is not supported on this platform.");
	}

	@Override
	public String getTemporaryID() {
		return (null);
	}

	@Override
	public void setIndex(int i) throws BlueLineException {
		throw new NotImplementedException("This feature is not supported on this platform.");
	}

	@Override
	public int getIndex() {
		return (-1);
	}

	@Override
	public void setContentLink(ContentLinkType sourceTaskTitle, String id) throws BlueLineException {
		throw new NotImplementedException("This feature is not supported on this platform.");
	}

	@Override
	public void addStorageLocator(IDataStore ds, String locator) {
		throw new NotImplementedException("This feature is not supported on this platform.");
	}

	@Override
	public void logAuditTrailForReadAccess() {
		// There is no audit trail on this platform.
	}

	@Override
	public File getNewFile() {
		return (null);
	}

	@Override
	public IDocumentServer getDocumentServer() {
		return (null);
	}

	@Override
	public ISession getSession() {
		return (null);
	}

}
