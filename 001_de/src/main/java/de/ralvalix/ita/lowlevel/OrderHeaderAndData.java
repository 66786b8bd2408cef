/*
 * Extends the order header with a parameter data block and a set of op and zop codes fixed at
 * construction. It declares its own private copies of every header field, so the accessors and
 * toByteArray here read and write these copies, not those in OrderHeader, using the same byte
 * layout. Entries are collected with addParameterBlockEntry and turned into bytes by
 * getParameterBlockByteArray, whose form follows outputFormat: a single UTF-8 string, or a decimal
 * count followed by the entries, each line ended by carriage return and line feed. In
 * single-string mode the add method refuses a second entry, which keeps the builder's one-entry
 * case consistent.
 */
package de.ralvalix.ita.lowlevel;

import com.sytavia.blueline.BlueLineException;

import de.ralvalix.ita.util.ByteTool;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Order header as described in the ITA document.
 * There can be one or more keys.
 */

public class OrderHeaderAndData extends OrderHeader {
	
	/**
	 * Values for outputFormat: 0 selects counted lines ended by CR LF, 1 a single string encoded
	 * as UTF-8.
	 */
	public static final int OUTPUT_FORMAT_CR_LF = 0;
	public static final int OUTPUT_FORMAT_SINGLE_STRING = 1;
	
	/**
	 * These fields shadow the private fields of the same names in OrderHeader; the setters below
	 * store only into these copies.
	 */
	private String mandant = "    ";
	
	private int drive = 0;
	
	private int surface = 0;
	
	private java.util.Date documentDate = null;
	
	private java.util.List passcodes = new java.util.ArrayList();
	
	private String docDescriptor = "      ";
	
	/**
	 * As in OrderHeader, toByteArray writes this many bytes of extension, so it must match the
	 * extension that was set.
	 */
	private int extensionLength = 0;

	private String extension = null;
	
	private int numberOfDataBlocks = 0;
	
	private int limitTime = 0;
	
	private int limitNumber = 0;
				 
	private java.util.List limits = new java.util.ArrayList();

	private int primaryKeyLength = 0;
	
	private String primaryKey = null;
				
	private java.util.List keys = new java.util.ArrayList();

	/**
	 * String entries in the order they were added; created in the constructor, and null or empty
	 * strings are never stored.
	 */
	private Vector parameterBlockEntries;
	/**
	 * Starts as OUTPUT_FORMAT_CR_LF, but the constructor always replaces it with its argument.
	 */
	private int outputFormat = OUTPUT_FORMAT_CR_LF;
	
	/**
	 * ZOP and OP codes to be used by the archive for that type of pool.
	 */
	protected int onlyOpCode;
	/**
	 * Set only in the constructor; protected so subclasses can read them.
	 */
	protected int onlyZopCode;
	protected int firstOpCode;		
	protected int firstZopCode;		
	protected int lastOpCode;		
	protected int lastZopCode;		
	protected int middleOpCode;		
	protected int middleZopCode;

	/**
	 * Takes the op/zop pairs for the only, first, middle and last cases, with the middle pair
	 * placed before the last pair, followed by the output format.
	 */
	public OrderHeaderAndData(int ponlyOpCode, int ponlyZopCode,
			int pfirstOpCode, int pfirstZopCode,
			int pmiddleOpCode, int pmiddleZopCode,
			int plastOpCode, int plastZopCode,
			int outputFormat) {
		parameterBlockEntries = new Vector();
		
		onlyOpCode = ponlyOpCode;
		onlyZopCode = ponlyZopCode;
		firstOpCode = pfirstOpCode;
		firstZopCode = pfirstZopCode;
		middleOpCode = pmiddleOpCode;
		middleZopCode = pmiddleZopCode;
		lastOpCode = plastOpCode;
		lastZopCode = plastZopCode;
		this.outputFormat = outputFormat;
	}

	/**
	 * Initialize the instance from a byte array.
	 * 
	 * @param block the order header
	 */
	private void initialize(byte[] block) {
		// Same walk as OrderHeader.initialize, starting at offset 10, but it fills the fields
		// declared in this class.
		int p = 10;
		mandant = ByteTool.readAsString(block, p, 4);
		p += 4;
		drive = ByteTool.readAsInt(block, p++, 1);
		surface = ByteTool.readAsInt(block, p, 2);
		p += 2;
		documentDate = ByteTool.readAsDate(block, p, 8, "yyyyMMdd");
		p += 8;
		
		// passcodes
		int nop = ByteTool.readAsInt(block, p++, 1);
		if (nop > 0) {
			for (int i = 0; i < nop; i++) {
				int len = ByteTool.readAsInt(block, p++, 1);
				passcodes.add(ByteTool.readAsString(block, p, len));
				p += len;
			}
		}
		
		docDescriptor = ByteTool.readAsString(block, p, 6);
		p += 6;
		extensionLength = ByteTool.readAsInt(block, p, 2);
		p += 2;
		extension = ByteTool.readAsString(block, p, extensionLength);
		p += extensionLength;
		numberOfDataBlocks = ByteTool.readAsInt(block, p, 2);
		p += 2;
		limitTime = ByteTool.readAsInt(block, p, 2);
		p += 2;
		limitNumber = ByteTool.readAsInt(block, p, 2);
		p += 2;
		
		// limits
		int limitCount = ByteTool.readAsInt(block, p++, 1);
		if (limitCount > 0) {
			for (int i = 0; i < limitCount; i++) {
				int len = ByteTool.readAsInt(block, p++, 1);
				limits.add(ByteTool.readAsString(block, p, len));
				p += len;
			}
		}
		
		// One length byte, then the primary key; a length of 0 reads an empty range and does not
		// move p.
		primaryKeyLength = ByteTool.readAsInt(block, p++, 1);
		primaryKey = ByteTool.readAsString(block, p, primaryKeyLength);
		p += primaryKeyLength;
		
		// keys
		int keyNum = ByteTool.readAsInt(block, p++, 1);
		if (keyNum > 0) { 
			for (int i = 0; i < keyNum; i++) {
				int len = ByteTool.readAsInt(block, p++, 1);
				keys.add(ByteTool.readAsString(block, p, len));
				p += len;
			}
		}
	}
	 
	/**
	 * Return order header as a byte array. The actual length of the block 
	 * depends on the contents of the order.
	 * 
	 * @return the order header. 
	 */
	public byte[] toByteArray() {
		// Builds the same layout as OrderHeader.toByteArray from this class's copies of the
		// fields, then trims the buffer to p.
		byte[] block = new byte[1920];
		int p = 0;
		ByteTool.write(mandant, block, p, 4);
		p += 4;
		ByteTool.write(drive, block, p++, 1);
		ByteTool.write(surface, block, p, 2);
		p += 2;
		ByteTool.write(documentDate, block, p, 8, "yyyyMMdd");
		p += 8;

		// passcodes
		ByteTool.write(passcodes.size(), block, p++, 1);
		if (passcodes.size() > 0) {
			for (int i = 0; i < passcodes.size(); i++) {
				String pc = (String) passcodes.get(i);
				ByteTool.write(pc.length(), block, p++, 1);
				ByteTool.write(pc, block, p, pc.length());
				p += pc.length();
			}
		}
		
		ByteTool.write(docDescriptor, block, p, 6);
		p += 6;
		ByteTool.write(extensionLength, block, p, 2);
		p += 2;
		if (extensionLength > 0) {
			ByteTool.write(extension, block, p, extensionLength);
			p += extensionLength;
		}
		ByteTool.write(numberOfDataBlocks, block, p, 2);
		p += 2;
		ByteTool.write(limitTime, block, p, 2);
		p += 2;
		ByteTool.write(limitNumber, block, p, 2);
		p += 2;
		
		// limits
		ByteTool.write(limits.size(), block, p++, 1);
		if (limits.size() > 0) {
			for (int i = 0; i < limits.size(); i++) {
				String limit = (String) limits.get(i);
				ByteTool.write(limit.length(), block, p++, 1);
				ByteTool.write(limit, block, p, limit.length());
				p += limit.length();
			}
		}

		// primary key
		ByteTool.write(primaryKeyLength, block, p++, 1);
		if (primaryKeyLength > 0) {
			ByteTool.write(primaryKey, block, p, primaryKeyLength);
			p += primaryKeyLength;
		}

		// keys
		ByteTool.write(keys.size(), block, p++, 1);
		for (int i = 0; i < keys.size(); i++) {
			String key = (String) keys.get(i);
			ByteTool.write(key.length(), block, p++, 1);
			ByteTool.write(key, block, p, key.length());
			p += key.length();
		}
		
		// get really used range of block
		byte[] tmp = new byte[p];
		System.arraycopy(block, 0, tmp, 0, p);
		
		return tmp;
	}
	
	public String getMandant() {
		return mandant;
	}

	public void setMandant(String mandant) {
		this.mandant = mandant;
	}

	public int getDrive() {
		return drive;
	}

	public void setDrive(int drive) {
		this.drive = drive;
	}

	public int getSurface() {
		return surface;
	}

	public void setSurface(int surface) {
		this.surface = surface;
	}

	public Date getDocumentDate() {
		return documentDate;
	}

	public void setDocumentDate(Date documentDate) {
		this.documentDate = documentDate;
	}

	public String getDocDescriptor() {
		return docDescriptor;
	}

	public void setDocDescriptor(String docDescriptor) {
		this.docDescriptor = docDescriptor;
	}

	public int getExtensionLength() {
		return extensionLength;
	}

	public void setExtensionLength(int extensionLength) {
		this.extensionLength = extensionLength;
	}

	public String getExtension() {
		return extension;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

	public int getNumberOfDataBlocks() {
		return numberOfDataBlocks;
	}

	public void setNumberOfDataBlocks(int numberOfDataBlocks) {
		this.numberOfDataBlocks = numberOfDataBlocks;
	}

	public int getLimitTime() {
		return limitTime;
	}

	public void setLimitTime(int limitTime) {
		this.limitTime = limitTime;
	}

	public int getLimitNumber() {
		return limitNumber;
	}

	public void setLimitNumber(int limitNumber) {
		this.limitNumber = limitNumber;
	}

	public int getPrimaryKeyLength() {
		return primaryKeyLength;
	}

	public void setPrimaryKeyLength(int primaryKeyLength) {
		this.primaryKeyLength = primaryKeyLength;
	}

	public String getPrimaryKey() {
		return primaryKey;
	}

	public void setPrimaryKey(String primaryKey) {
		this.primaryKey = primaryKey;
	}

	/**
	 * Counts this class's own key list, which addKey fills.
	 */
	public int getNumberOfKeys() {
		return keys.size();
	}
	
	public Object getKey(int idx) {
		return keys.get(idx);
	}
	
	public void addKey(String key) {
		keys.add(key);
	}
	/**
	 * Null and empty entries are silently ignored. In single-string mode the first entry is stored
	 * and any later non-empty one throws BlueLineException, leaving the list unchanged.
	 */
	public void addParameterBlockEntry(String parameterBlockEntry)
		throws BlueLineException {
		if ((parameterBlockEntry != null) && (parameterBlockEntry.length() > 0)) {
			if ((outputFormat == OUTPUT_FORMAT_SINGLE_STRING) && (parameterBlockEntries.size() > 0)) {
				throw new BlueLineException("Data block must consist of single string");
			}
			parameterBlockEntries.addElement(parameterBlockEntry);
		}
	}
	
	public byte[] getParameterBlockByteArray() {
		byte[] dataBlock;
		String str;
		String sizeString;
		Iterator it;
		
		int p;
		int length;
		int size;
		
		size = parameterBlockEntries.size();
		// No entries yields null rather than an empty array, in both formats.
		if (size == 0) {
			return (null);
		}
		
		if (outputFormat == OUTPUT_FORMAT_SINGLE_STRING) {
			// The add method allows at most one entry in this mode, so size is 1 here; any other
			// count returns null.
			if (size != 1) {
				return (null);
			}
			// Takes the sole entry.
			str = (String) parameterBlockEntries.iterator().next();
			
			// convert to UTF-8, fall back to the platform encoding
			try {
				// Encodes as UTF-8; the catch falls back to the platform default charset only if
				// that encoding is reported unsupported.
				dataBlock = str.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				dataBlock = str.getBytes();
			}
			return (dataBlock);			
		}
		
		// A data block consists of the number of entries followed by the
		// entries, each line terminated by <Carriage Return><Line Feed>

		sizeString = String.valueOf(size);
		
		it = parameterBlockEntries.iterator();
		
		// The buffer size counts characters: the count plus CR LF, then each entry plus CR LF. For
		// entries "A1" and "B22": 1+2 + 2+2 + 3+2 = 12 bytes, holding "2", CR LF, "A1", CR LF,
		// "B22", CR LF.
		length = sizeString.length() + 2;
		while (it.hasNext()) {
			str = (String) it.next();
			length += str.length() + 2;
		}
		
		dataBlock = new byte[length];
		p = 0;

		ByteTool.write(sizeString, dataBlock, p, sizeString.length());
		p += sizeString.length();
		
		// 13 and 10 are carriage return and line feed, ending the count line.
		dataBlock[p++] = 13;
		dataBlock[p++] = 10;
		
		// A fresh iterator is needed because the sizing pass used up the first one.
		it = parameterBlockEntries.iterator();
		while (it.hasNext()) {
			str = (String) it.next();
			
			ByteTool.write(str, dataBlock, p, str.length());
			p += str.length();
			
			// Every entry, including the last, ends with CR LF, which the size computed above
			// already allows for.
			dataBlock[p++] = 13;
			dataBlock[p++] = 10;
		}
		
		return (dataBlock);
	}	
}
