/*
 * Holds the fields of an order header and converts them to and from a compact byte layout in which
 * fixed-width fields alternate with length-prefixed strings. toByteArray writes the fields in a
 * fixed order into a scratch buffer, advancing a single cursor p, and returns only the bytes it
 * used. initialize walks the same field order over an incoming block with its own cursor and fills
 * the fields and lists. Each list is stored as a one-byte count followed, per string, by a
 * one-byte length and its characters, so reader and writer must keep the same field order.
 */
package de.ralvalix.ita.lowlevel;

import de.ralvalix.ita.util.ByteTool;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Order header as described in the ITA document.
 * 
 */

public class OrderHeader implements MessageBody {
	/**
	 * Four-character archive code; the default of four spaces lets toByteArray fill the fixed
	 * 4-byte field before any setter is called.
	 */
	private String mandant = "    ";
	
	private int drive = 0;
	
	private int surface = 0;
	
	/**
	 * Written into 8 bytes with the pattern yyyyMMdd; null until set or read.
	 */
	private java.util.Date documentDate = null;
	
	/**
	 * Raw list of String entries; toByteArray casts each element to String.
	 */
	private java.util.List passcodes = new java.util.ArrayList();
	
	/**
	 * Six spaces by default, matching the fixed 6-byte field.
	 */
	private String docDescriptor = "      ";
	
	/**
	 * toByteArray takes the byte count of extension from this field rather than from extension
	 * itself, so setExtensionLength must be kept in step with setExtension.
	 */
	private int extensionLength = 0;

	private String extension = null;
	
	private int numberOfDataBlocks = 0;
	
	private int limitTime = 0;
	
	private int limitNumber = 0;
				 
	private java.util.List limits = new java.util.ArrayList();

	/**
	 * Like extensionLength, this field rather than primaryKey.length() decides how many bytes of
	 * the primary key are written.
	 */
	private int primaryKeyLength = 0;
	
	private String primaryKey = null;
				
	private java.util.List keys = new java.util.ArrayList();

	/**
	 * Initialize the instance from a byte array.
	 * 
	 * @param block the order header
	 */
	private void initialize(byte[] block) {
		// Reading starts at index 10, so the first ten bytes of the block come before mandant.
		int p = 10;
		mandant = ByteTool.readAsString(block, p, 4);
		p += 4;
		// p++ passes the current offset and then moves the cursor one byte on, the same as a
		// 1-byte read followed by p += 1.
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
		// Uses the 2-byte length just read; a length of 0 reads an empty range and leaves p where
		// it is.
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
		// The encoded header has to fit in these 1920 bytes, since each write advances p without
		// comparing it to the buffer size.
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
		// With extensionLength 0 only the two length bytes are written and extension is not read,
		// so it may stay null.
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
	 * Taken from the list, so it equals the count byte toByteArray writes for the keys.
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
}
