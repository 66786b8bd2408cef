package de.ralvilor.shared.archiv.fde;

import com.sytavia.blueline.FormatException;
import com.sytavia.blueline.IFileFDE;

import de.ralvilor.bluelineimpl.interfaces.IDescriptorValueTransformator;
import de.ralvilor.shared.archiv.util.Tools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * FDE of a file part: 03 00, the long file name, the short file name, the format description and
 * the short format description as text fields (length byte and text), the file date as 8
 * characters yyyyMMdd (8 zero bytes without a date), the file size as 4 bytes low byte first and
 * the program name as a text field.
 */
public class FileFDE extends FDE implements IFileFDE {

	private String longFileName;

	private String shortFileName;

	private String formatDescription;

	private String shortFormatDescription;

	private Date fileDate;

	private long fileSize;

	private String programName;

	private transient SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");

	public FileFDE() {
	}

	/**
	 * Fields missing at the end of the FDE stay empty; a file date that is not a valid yyyyMMdd
	 * date stays null.
	 */
	public FileFDE(byte[] fde, IDescriptorValueTransformator transformator) throws FormatException {
		int pos = 2;
		longFileName = readText(fde, pos, transformator);
		pos = skipText(fde, pos);
		shortFileName = readText(fde, pos, transformator);
		pos = skipText(fde, pos);
		formatDescription = readText(fde, pos, transformator);
		pos = skipText(fde, pos);
		shortFormatDescription = readText(fde, pos, transformator);
		pos = skipText(fde, pos);
		if (pos + 8 <= fde.length) {
			if (fde[pos] != 0) {
				try {
					fileDate = getFormatter().parse(new String(fde, pos, 8));
				} catch (ParseException e) {
					fileDate = null;
				}
			}
			pos += 8;
		}
		if (pos + 4 <= fde.length) {
			fileSize = Tools.bytesToLongIF(fde, pos);
			pos += 4;
		}
		programName = readText(fde, pos, transformator);
	}

	public int getFDEType() {
		return 3;
	}

	public byte[] getRawFDE(IDescriptorValueTransformator transformator) throws FormatException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0x03);
		out.write(0x00);
		writeText(out, longFileName, transformator);
		writeText(out, shortFileName, transformator);
		writeText(out, formatDescription, transformator);
		writeText(out, shortFormatDescription, transformator);
		if (fileDate != null) {
			byte[] date = getFormatter().format(fileDate).getBytes();
			out.write(date, 0, date.length);
		} else {
			out.write(new byte[8], 0, 8);
		}
		out.write(Tools.getBytes4LongIF(fileSize, new byte[4], 0), 0, 4);
		writeText(out, programName, transformator);
		return out.toByteArray();
	}

	/**
	 * The formatter is transient, so it is created again after deserialization.
	 */
	private SimpleDateFormat getFormatter() {
		if (formatter == null)
			formatter = new SimpleDateFormat("yyyyMMdd");
		return formatter;
	}

	public String getLongFileName() {
		return longFileName;
	}

	public void setLongFileName(String longFileName) {
		this.longFileName = longFileName;
	}

	public String getShortFileName() {
		return shortFileName;
	}

	public String getFormatDescription() {
		return formatDescription;
	}

	public String getShortFormatDescription() {
		return shortFormatDescription;
	}

	public Date getFileDate() {
		return fileDate;
	}

	public void setFileDate(Date fileDate) {
		this.fileDate = fileDate;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public String getProgramName() {
		return programName;
	}

	/**
	 * True if there is no short format description or it holds only blanks.
	 */
	public boolean isShortFormatDescriptionEmpty() {
		return (shortFormatDescription == null) || (shortFormatDescription.trim().length() == 0);
	}

	/**
	 * Takes the extension of the short file name, or else of the long file name, in upper case
	 * as short format description, e.g. "Bericht.pdf" gives "PDF".
	 * 
	 * @return false if neither name has an extension; the description is then left as it is
	 */
	public boolean fillShortFormatDescWithPossibleValue() {
		String ext = "";
		if (shortFileName != null)
			ext = Tools.getExtension4File(new File(shortFileName.trim()));
		if ((ext.length() == 0) && (longFileName != null))
			ext = Tools.getExtension4File(new File(longFileName.trim()));
		if (ext.length() == 0)
			return false;
		shortFormatDescription = ext.toUpperCase();
		return true;
	}
}
