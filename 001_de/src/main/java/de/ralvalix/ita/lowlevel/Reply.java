package de.ralvalix.ita.lowlevel;

import de.ralvalix.ita.util.ByteTool;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Reply message to a standard order as described in the ITA document.
 */

public class Reply implements MessageBody {
	
	/**
	 * Archive code (Mandant)
	 */
	private String mandant;

	/**
	 * Drive to be used when retrieving the document. The drive is also supplied
	 * in the index part of the document.
	 */	
	private int drive; 
	
	/**
	 * For objects consisting of more than one part this value supplies the 
	 * number of parts. The parts can merely be concatenated to provide the 
	 * whole document.
	 */
	private int numberOfPartDocuments;
	
	/**
	 * The document date.
	 */
	private java.util.Date documentDate;

	/**
	 * In case of return codes other than 0 this field might additionally
	 * contain a supplement return code.
	 */	
	private int supplementReturnCode;

	/**
	 * The number of return blocks in the response following the header. 
	 * This is the number of data blocks, not the number of documents!
	 */
	private int numberOfDocuments;
	
	/**
	 * The number of bytes to be transmitted.
	 */
	private int numberOfBytes; 

	/**
	 * The number of 1920 Byte data blocks.
	 */	
	private int numberOfBlocks; 

	/**
	 * Hour/minute if ACCESS.LIMIT order.
	 */	
	private int limitTime; 
	
	/**
	 * The number of transferables in Byte for bandwidth watching.
	 */	
	private int limitNumber; 

	/**
	 * Exceeded access volumes to be transmitted as a reply in case of ACCESS.LIMIT
	 * as well as OPEN.ACCOUNT. Same syntax as in «access.limit».
	 */	
	private java.util.List limits = new java.util.ArrayList(); 

	/**
	 * Constructor
	 * 
	 * @param head the header Block from which the instance is created.
	 */
	public Reply(Header head) {
		// Parses the block held by the given Header. All fields are set once, here.
		byte[] block = head.getBlock();
		initialize(block);
	}
	
	/**
	 * Initialize the instance from a byte array.
	 * 
	 * @param block the reply block
	 */
	private void initialize(byte[] block) {
		// Layout from offset 10: mandant at 10-13, drive at 14, part count at 15-16, date at 17-24
		// as yyyyMMdd, supplement return code at 25, five two-byte numbers at 26-35, limit count
		// at 36.
		int p = 10;
		mandant = ByteTool.readAsString(block, p, 4);
		p += 4;
		drive = ByteTool.readAsInt(block, p++, 1);
		numberOfPartDocuments = ByteTool.readAsInt(block, p, 2);
		p += 2;
		documentDate = ByteTool.readAsDate(block, p, 8, "yyyyMMdd");
		p += 8;
		supplementReturnCode = ByteTool.readAsInt(block, p++, 1);
		numberOfDocuments = ByteTool.readAsInt(block, p, 2);
		p += 2;
		numberOfBytes = ByteTool.readAsInt(block, p, 2);
		p += 2;
		numberOfBlocks = ByteTool.readAsInt(block, p, 2);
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

	public int getNumberOfPartDocuments() {
		return numberOfPartDocuments;
	}

	public void setNumberOfPartDocuments(int numberOfPartDocuments) {
		this.numberOfPartDocuments = numberOfPartDocuments;
	}

	public int getNumberOfLimits() {
		return limits.size();
	}
	
	/**
	 * Throws IndexOutOfBoundsException unless idx is in 0..getNumberOfLimits()-1.
	 */
	public String getLimit(int idx) {
		return (String) limits.get(idx);
	}

	public Date getDocumentDate() {
		return documentDate;
	}

	public void setDocumentDate(Date documentDate) {
		this.documentDate = documentDate;
	}

	public int getSupplementReturnCode() {
		return supplementReturnCode;
	}

	public void setSupplementReturnCode(int supplementReturnCode) {
		this.supplementReturnCode = supplementReturnCode;
	}

	public int getNumberOfDocuments() {
		return numberOfDocuments;
	}
	
	public void setNumberOfDocuments(int numberOfDocuments) {
		this.numberOfDocuments = numberOfDocuments;
	}
	
	public int getNumberOfBytes() {
		return numberOfBytes;
	}

	public void setNumberOfBytes(int numberOfBytes) {
		this.numberOfBytes = numberOfBytes;
	}

	public int getNumberOfBlocks() {
		return numberOfBlocks;
	}

	public void setNumberOfBlocks(int numberOfBlocks) {
		this.numberOfBlocks = numberOfBlocks;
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

	/**
	 * A reply is only parsed from a received block and has no byte form, so callers get null.
	 */
	public byte[] toByteArray() {
		// do nothing
		return null;
	}
	
}
