/*
 * Bean-style get/set pairs describe one page in two forms. The first is as stored, with an
 * original size and DPI. The second is as requested, with a target format, MIME type, size and
 * DPI. The pairs also record where the page's stream lives and how large it is. Sizes, DPI values
 * and both indexes are long, while the format and the rotation use their own classes.
 */
package com.sytavia.blueline.imagingservice;

/**
 * Imaging data of one page: original and target size, resolution and format, stream and rotation.
 */
public interface IPageInfo {

	public void setOriginalDPI(long originalDPI);

	public long getOriginalDPI();

	public long getOriginalHeight();

	public long getOriginalWidth();

	public long getPageIndex();

	public long getStreamSize();

	public String getStreamPath();

	public TargetFormat getTargetFormat();

	public String getTargetMimeType();

	public long getTargetDPI();

	public long getTargetHeight();

	public long getTargetWidth();

	public PageRotation getPageRotation();

	/**
	 * This is a second index, distinct from getPageIndex; both are plain long values with no
	 * declared range.
	 */
	public long getIndexOnPage();

	public void setOriginalHeight(long originalHeight);

	public void setOriginalWidth(long originalWidth);

	public void setPageIndex(long pageIndex);

	public void setStreamSize(long streamSize);

	public void setStreamPath(String streamPath);

	public void setTargetFormat(TargetFormat targetFormat);

	public void setTargetMimeType(String targetMimeType);

	public void setTargetDPI(long targetDPI);

	public void setTargetHeight(long targetHeight);

	public void setTargetWidth(long targetWidth);

	public void setPageRotation(PageRotation pageRotation);

	public void setIndexOnPage(long indexOnPage);
}
