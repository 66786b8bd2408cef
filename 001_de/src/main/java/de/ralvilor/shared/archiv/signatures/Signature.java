/*
 * Holds a signature overlay of object type 7: raw signature bytes, an optional image, the part
 * range and page position it applies to, and certificate details. The byte constructor reads the
 * same binary block layout that getRawData writes, so field order and widths in both must change
 * together. Certificate, date and algorithm fields travel only through the other constructor and
 * the setters; they are not part of the binary block. Every setter except setUsePosition calls
 * setUp2Date(false).
 */
package de.ralvilor.shared.archiv.signatures;

import com.sytavia.blueline.BlueLineException;
import com.sytavia.blueline.security.BLSecurityException;
import com.sytavia.blueline.signature.ISignature;

import de.ralvilor.shared.archiv.annotation.AbstractOverlay;
import de.ralvilor.shared.archiv.exception.InputException;
import de.ralvilor.shared.archiv.util.Tools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Date;

public class Signature extends AbstractOverlay implements ISignature {

	/**
	 * Stored as long but written by getRawData as 4-byte ints.
	 */
	protected long firstPartDoc;
	protected long partCount;
	
	/**
	 * Coordinates, part document and page number each take 4 bytes in the block; they keep the
	 * meaning they have only when usePosition is true.
	 */
	protected long startX;
	protected long startY;
	protected long endX;
	protected long endY;
	protected long partDocNum;
	protected long pageNum;
	
	/**
	 * Written as a 2-byte flag of 1 or 0; on reading, any nonzero value counts as true.
	 */
	protected boolean usePosition;
	
	/**
	 * Their lengths sit in the header, while the bytes themselves follow RESERVE: the signature
	 * first, then the image.
	 */
	protected byte[] signature;
	protected byte[] image;
	
    private Date creationDate;
    private String subjectName;
    private String serialNumber;
    private String issuerName;
    private Date certificationValidFrom;
    private Date certificationValidTo;

    private String hashAlgorithm;
    private String signatureAlgorithm;
    private String signatureAlgorithmInfo;
	
	/**
	 * Builds a signature from given values. The image starts empty, so getRawData writes an image
	 * size of 0. usePosition and all coordinates stay false and 0, and the algorithm fields stay
	 * null until set.
	 */
	public Signature(long firstPartDoc, long partCount,
		byte[] signature, Date creationDate, String subjectName, String issuerName, 
		Date certificationValidFrom, Date certificationValidTo, String serialNumber) {
		super();
		this.firstPartDoc = firstPartDoc;
		this.partCount = partCount;
		this.signature = signature;
		this.creationDate = creationDate;
		this.subjectName = subjectName;
		this.issuerName = issuerName;
		this.certificationValidFrom = certificationValidFrom;
		this.certificationValidTo = certificationValidTo;
		this.image = new byte[0];
		this.serialNumber = serialNumber;
		this.setUp2Date(false);
	}
	
	/**
	 * Parses a block that starts at pos in data. The fixed fields before RESERVE take 50 bytes
	 * counted from the block start, so with pos 0 the signature bytes begin at 50 +
	 * RESERVE.length. The block length read from the block is not used. Certificate, date and
	 * algorithm fields stay null.
	 */
	public Signature(byte[] data, int pos) throws BlueLineException {
		super();
		// skip block length and object type
		pos += 6;
		this.setVersion(Tools.twoByteToInt(data, pos));
		pos += 2;
		this.setFirstPartDoc(Tools.bytesToLongIF(data, pos));
		pos += 4;
		this.setPartCount(Tools.bytesToLongIF(data, pos));
		pos += 4;
		// Both sizes are read here but used only after RESERVE, once the offset of the payload is
		// known.
		long dataSize = Tools.bytesToLongIF(data, pos);
		pos += 4;
		this.setUsePosition(Tools.twoByteToInt(data, pos) != 0);
		pos += 2;
		this.setStartX(Tools.bytesToLongIF(data, pos));
		pos += 4;
		this.setStartY(Tools.bytesToLongIF(data, pos));
		pos += 4;
		this.setEndX(Tools.bytesToLongIF(data, pos));
		pos += 4;
		this.setEndY(Tools.bytesToLongIF(data, pos));
		pos += 4;
		this.setPartDocNum(Tools.bytesToLongIF(data, pos));
		pos += 4;
		this.setPageNum(Tools.bytesToLongIF(data, pos));
		pos += 4;
		long imageSize = Tools.bytesToLongIF(data, pos);
		pos += 4;
    	pos += RESERVE.length;
		// Each size is checked against the bytes left in data before allocating. A negative or too
		// large value therefore throws InputException instead of a NegativeArraySizeException or
		// an out-of-bounds copy. Example: data of 200 bytes, payload at 60 and dataSize 150 gives
		// 150 > 140, so it is rejected.
		if (dataSize < 0 || dataSize > (long)data.length - pos) {
			throw new InputException("Invalid signature data size: " + dataSize);
		}
		this.signature = new byte[(int)dataSize];
		System.arraycopy(data, pos, this.signature, 0, (int)dataSize);
		pos += this.signature.length;
		// The image check uses the position after the signature bytes, so the two sizes together
		// must fit in what is left.
		if (imageSize < 0 || imageSize > (long)data.length - pos) {
			throw new InputException("Invalid signature image size: " + imageSize);
		}
		this.image = new byte[(int)imageSize];
		System.arraycopy(data, pos, this.image, 0, (int)imageSize);
	}
	
	/**
	 * Writes the body in the order the byte constructor reads it, then puts a 4-byte length in
	 * front. The fixed body before RESERVE is 46 bytes, so a 128-byte signature with an empty
	 * image gives a block length of 4 + 46 + RESERVE.length + 128. Returns null if a write throws
	 * IOException.
	 */
	public byte[] getRawData() {
		byte[] arrResult = null;
		ByteArrayOutputStream out = null;
		try {
			out = new ByteArrayOutputStream();
			out.write(Tools.getNBytes4IntIF(this.getObjectType(), 2));
			out.write(Tools.getNBytes4IntIF(this.getVersion(), 2));
			// The long fields are narrowed to int to fit their 4-byte slots.
			out.write(Tools.getNBytes4IntIF((int)this.getFirstPartDoc(), 4));
			out.write(Tools.getNBytes4IntIF((int)this.getPartCount(), 4));
			out.write(Tools.getNBytes4IntIF(this.signature.length, 4));
			out.write(Tools.getNBytes4IntIF(this.isUsePosition()?1:0, 2));
			out.write(Tools.getNBytes4IntIF((int)this.getStartX(), 4));
			out.write(Tools.getNBytes4IntIF((int)this.getStartY(), 4));
			out.write(Tools.getNBytes4IntIF((int)this.getEndX(), 4));
			out.write(Tools.getNBytes4IntIF((int)this.getEndY(), 4));
			out.write(Tools.getNBytes4IntIF((int)this.getPartDocNum(), 4));
			out.write(Tools.getNBytes4IntIF((int)this.getPageNum(), 4));
			out.write(Tools.getNBytes4IntIF(this.image.length, 4));
			out.write(RESERVE);
			out.write(this.signature);
			out.write(this.image);
			out.close();
			byte[] tmp = out.toByteArray();
			// The length prefix counts its own 4 bytes as well as the body.
			byte[] result = new byte[4+tmp.length];
			byte[] block = Tools.getNBytes4IntIF(4+tmp.length, 4);
			System.arraycopy(block, 0, result, 0, block.length);
			System.arraycopy(tmp, 0, result, block.length, tmp.length);
			arrResult = result; 
		} catch (IOException e) {
			// The error is only printed, so the caller gets null.
			System.err.println(e);
		}
		return arrResult;
	}
	
	public byte[] getSignature() {
		return this.signature;
	}

	/* (non-Javadoc)
	 * @see com.sytavia.blueline.signature.ISignature#setSignature(byte[])
	 */
	public void setSignature(byte[] signature) throws BLSecurityException {
		// Stores the given array itself; getRawData later writes its length and its bytes.
		this.signature = signature;
		this.setUp2Date(false);
	}

	public byte[] getImage() {
		return this.image;
	}

	public void setImage(byte[] image) {
		this.image = image;
		this.setUp2Date(false);
	}

	public long getPartDocNum() {
		return this.partDocNum;
	}

	public void setPartDocNum(long partDocNum) {
		this.partDocNum = partDocNum;
		this.setUp2Date(false);
	}

	public long getPageNum() {
		return this.pageNum;
	}

	public void setPageNum(long pageNum) {
		this.pageNum = pageNum;
		this.setUp2Date(false);
	}

	public long getStartX() {
		return this.startX;
	}

	public void setStartX(long startX) {
		this.startX = startX;
		this.setUp2Date(false);
	}

	public long getStartY() {
		return this.startY;
	}

	public void setStartY(long startY) {
		this.startY = startY;
		this.setUp2Date(false);
	}

	public long getEndX() {
		return this.endX;
	}

	public void setEndX(long endX) {
		this.endX = endX;
		this.setUp2Date(false);
	}

	public long getEndY() {
		return this.endY;
	}

	public void setEndY(long endY) {
		this.endY = endY;
		this.setUp2Date(false);
	}

	public boolean isUsePosition() {
		return this.usePosition;
	}

	public void setUsePosition(boolean usePosition) {
		this.usePosition = usePosition;
	}

	public long getPartCount() {
		return this.partCount;
	}

	public void setPartCount(long partCount) {
		this.partCount = partCount;
		this.setUp2Date(false);
	}

	public long getFirstPartDoc() {
		return this.firstPartDoc;
	}

	public void setFirstPartDoc(long firstPartDoc) {
		this.firstPartDoc = firstPartDoc;
		this.setUp2Date(false);
	}

	/**
	 * Reports valid without looking at any field.
	 */
	public boolean isValid() {
		return(true);
	}

	/**
	 * Written as the 2-byte type field after the block length; the byte constructor skips it and
	 * does not check it.
	 */
	public int getObjectType() {
		return(7);
	}

	/* (non-Javadoc)
	 * @see com.sytavia.blueline.signature.ISignature#getCreationDate()
	 */
	public Date getCreationDate() {
		return(this.creationDate);
	}

	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
		this.setUp2Date(false);
	}

	/* (non-Javadoc)
	 * @see com.sytavia.blueline.signature.ISignature#getSubjectName()
	 */
	public String getSubjectName() {
		return(this.subjectName);
	}

	public void setSubjectName(String subjectName) {
		this.subjectName = subjectName;
		this.setUp2Date(false);
	}

	/* (non-Javadoc)
	 * @see com.sytavia.blueline.signature.ISignature#getSerialNumber()
	 */
	public String getSerialNumber() {
		return(this.serialNumber);
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
		this.setUp2Date(false);
	}
	
	/* (non-Javadoc)
	 * @see com.sytavia.blueline.signature.ISignature#getIssuerName()
	 */
	public String getIssuerName() {
		return(this.issuerName);
	}

	public void setIssuerName(String issuerName) {
		this.issuerName = issuerName;
		this.setUp2Date(false);
	}

	/* (non-Javadoc)
	 * @see com.sytavia.blueline.signature.ISignature#getCertificationValidFrom()
	 */
	public Date getCertificationValidFrom() {
		return(this.certificationValidFrom);
	}

	public void setCertificationValidFrom(Date certificationValidFrom) {
		this.certificationValidFrom = certificationValidFrom;
		this.setUp2Date(false);
	}

	/* (non-Javadoc)
	 * @see com.sytavia.blueline.signature.ISignature#getCertificationValidTo()
	 */
	public Date getCertificationValidTo() {
		return(this.certificationValidTo);
	}
	
	public void setCertificationValidTo(Date certificationValidTo) {
		this.certificationValidTo = certificationValidTo;
		this.setUp2Date(false);
	}

    /* (non-Javadoc)
     * @see com.sytavia.blueline.signature.ISignature#getHashAlgorithm()
     */
    public String getHashAlgorithm() {
		return(this.hashAlgorithm);
    }

    /**
     * Like the other certificate and algorithm fields, this value is not written by getRawData.
     */
    public void setHashAlgorithm(String hashAlgorithm) {
		this.hashAlgorithm = hashAlgorithm;
		this.setUp2Date(false);
    }
    
    /* (non-Javadoc)
     * @see com.sytavia.blueline.signature.ISignature#getSignatureAlgorithm()
     */
    public String getSignatureAlgorithm() {
		return(this.signatureAlgorithm);
    }

    /**
     * @param signatureAlgorithm
     */
    public void setSignatureAlgorithm(String signatureAlgorithm) {
		this.signatureAlgorithm = signatureAlgorithm;
		this.setUp2Date(false);
    }

    /* (non-Javadoc)
     * @see com.sytavia.blueline.signature.ISignature#getSignatureAlgorithmInfo()
     */
    public String getSignatureAlgorithmInfo() {
		return(this.signatureAlgorithmInfo);
    }

    /**
     * @param signatureAlgorithmInfo
     */
    public void setSignatureAlgorithmInfo(String signatureAlgorithmInfo) {
		this.signatureAlgorithmInfo = signatureAlgorithmInfo;
		this.setUp2Date(false);
    }

}
