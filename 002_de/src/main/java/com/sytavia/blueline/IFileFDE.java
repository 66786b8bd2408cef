/*
 * File part data: long and short names, format descriptions, file date, size in bytes and program
 * name.
 */
package com.sytavia.blueline;

import java.util.Date;

public interface IFileFDE {

	public String getLongFileName();

	public String getShortFileName();

	public String getFormatDescription();

	public String getShortFormatDescription();

	public Date getFileDate();

	public long getFileSize();

	public String getProgramName();
}
