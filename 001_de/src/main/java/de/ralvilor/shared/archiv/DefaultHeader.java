/*
 * Collects the fields of an archive record header and writes them into one byte array in a fixed
 * order. Callers create it with client and order IDs, change fields through the setters and
 * addArchivDescriptor, then call getRawData. getSize reports the length of that output by adding
 * the variable parts (primary key bytes, FDE, descriptor blocks) to the fixed size.
 */
package de.ralvilor.shared.archiv;

import com.sytavia.blueline.FormatException;

import de.ralvilor.shared.archiv.util.Tools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

public class DefaultHeader {
	/**
	 * Byte count of the fixed fields that getRawData writes when the FDE, primary key and
	 * descriptor list are empty.
	 */
	private static final int DEFAULT_SIZE = 39;

	private int clientID;
	private int orderID;
	private byte opCode;
	private byte zOpCode;
	private String mandant = "    ";
	private byte driveNum = 0;
	private int cartNum = 0;
	private Date docDate = new Date();
	private byte countPassCodes = 0;
	private String docDesc = "FAKSIM";
	private byte[] fde = null;
	private int blockCounter = 9999;
	private int limitHits;
	private int limitTime = 0;
	private byte countLimits;
	private String pKey; 
	private Vector descs;

	/**
	 * Standardkonstruktor für neue Datensätze.
	 */
	public DefaultHeader(int clientID, int orderID) {
		this.limitHits = 0;
		this.countLimits = 0;
		this.pKey = null;
		descs = new Vector();
		this.clientID = clientID;
		this.orderID = orderID;
	}

	/**
	 * Must stay in step with getRawData: the key is measured with getBytes() exactly as it is
	 * written, so multi-byte characters count by encoded length, not by character count.
	 */
	public int getSize() {		
		int len = DEFAULT_SIZE;
		if (pKey != null)
			len += pKey.getBytes().length;
		if (fde != null)
			len += fde.length;
		for (int i = 0; i < descs.size(); i++) {
			len += ((byte[]) descs.elementAt(i)).length;
		}
		return len;
	}
	
	public byte[] getRawData() throws FormatException {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		try {
			raw.write(Tools.getBytes4IntIF(clientID));
			raw.write(Tools.getBytes4IntIF(orderID));
		    raw.write(opCode);
		    raw.write(zOpCode);
		    // Mandant and docDesc are forced to exactly 4 and 6 characters so every later field
		    // keeps a fixed offset.
		    raw.write(fillRight(mandant, 4, ' ').getBytes());
		    raw.write(driveNum);
		    raw.write(Tools.getBytes4IntIF(cartNum));
		    raw.write(sdf.format(docDate).getBytes());
		    raw.write(countPassCodes);
		    raw.write(fillRight(docDesc, 6, ' ').getBytes());
		    // The FDE is length-prefixed; without one only a zero length is written and no payload
		    // follows.
		    if (fde == null)
		    	raw.write(Tools.getBytes4IntIF(0));
		    else {
		    	raw.write(Tools.getBytes4IntIF(fde.length));
		    	raw.write(fde);
		    }	    	
		    raw.write(Tools.getBytes4IntIF(blockCounter));
		    raw.write(Tools.getBytes4IntIF(limitTime));
		    raw.write(Tools.getBytes4IntIF(limitHits));
		    raw.write(countLimits);
		    if (pKey == null)
		    	raw.write(0);
		    else {
		    	byte[] keyBytes = pKey.getBytes();
		    	// The length is cast to one byte, so only its low 8 bits are written: a 300-byte
		    	// key would be announced as 44.
		    	raw.write((byte) keyBytes.length);
		    	raw.write(keyBytes);
		    }
		    // The descriptor count is also one byte, and each descriptor array is written as is,
		    // with no length added.
		    raw.write((byte) descs.size());		 	
		    for (int i = 0; i < descs.size(); i++) {
		    	raw.write(((byte[]) descs.elementAt(i)));
		    }
			raw.close();
		} catch (IOException e) {
			throw new FormatException(e);
		}
		return raw.toByteArray();
	}
	
	public void setClientID(int clientID) {
		this.clientID = clientID;
	}
	
	public void setOrderID(int orderID) {
		this.orderID = orderID;
	}

	public void setOpCode(byte opCode) {
		this.opCode = opCode;
	}
	
	public void setZOpCode(byte zOpCode) {
		this.zOpCode = zOpCode;
	}

	public void setDocDate(Date docDate) {
		this.docDate = docDate;
	}

	public void setDocDesc(String docDesc) {
		this.docDesc = docDesc;
	}

	public void setFDE(byte[] fde) {
		this.fde = fde;		
	}
	
	public void setLimitTime(int limitTime) {
		this.limitTime = limitTime ;		
	}
	
	public void setLimitHits(int limitHits) {
		this.limitHits = limitHits;
	}
	
	public void setPKey(String pKey) {
		this.pKey = pKey;		
	}

	public void addArchivDescriptor(byte[] descData) {
		// Null input is ignored, so it never reaches the count or getSize.
		if (descData == null) return;
		descs.addElement(descData);
	}

	/**
	 * Truncates or pads to exactly len characters: fillRight("AB", 4, ' ') gives "AB  ", and
	 * "FAKSIMILE" with len 6 gives "FAKSIM".
	 */
	private String fillRight(String str, int len, char c) {
		if (str.length() > len) {
			return str.substring(0, len);
		}
		StringBuffer sb = new StringBuffer();
		sb.append(str);
		for (int i = str.length(); i < len; i++) {
			sb.append(c);
		}
		return sb.toString();
	}

	public int getDescriptorCount() {
		return this.descs.size();
	}
}
