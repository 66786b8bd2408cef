/*
 * Mutable holder for one page's imaging metadata, implementing IPageInfo: the source page's DPI
 * and size, the requested target format, MIME type, DPI and size, the rotation, two indexes and
 * where the page stream lives (path, size, URL). Each setter stores its argument in the matching
 * field and each getter returns it. The object holds no logic and keeps no field consistent with
 * another. Numeric fields read as 0 and reference fields as null until they are set. Nothing is
 * synchronized, so an instance written from several threads needs external coordination.
 */
package de.ralvilor.bluelineimpl.imagingservice;

import com.sytavia.blueline.imagingservice.IPageInfo;
import com.sytavia.blueline.imagingservice.PageRotation;
import com.sytavia.blueline.imagingservice.TargetFormat;

public class PageInfoObject implements IPageInfo {

	/**
	 * The original* fields describe the source page and the target* fields the requested output,
	 * and nothing links the two sets. For example, a 300 DPI source rendered at 100 DPI needs both
	 * setOriginalDPI(300) and setTargetDPI(100) to be called.
	 */
	private long originalDPI;
	private long originalHeight;
	private long originalWidth;
	private long pageIndex;
	private long streamSize;
	/**
	 * streamPath, streamSize and streamURL are stored independently, and setting one never updates
	 * the others.
	 */
	private String streamPath;
	private TargetFormat targetFormat;
	private String targetMimeType;
	private long targetDPI;
	private long targetHeight;
	private long targetWidth;
	private PageRotation pageRotation;
	private long indexOnPage;
	private String streamURL;

	@Override
	public void setOriginalDPI(long originalDPI) {
		this.originalDPI = originalDPI;

	}

	@Override
	public long getOriginalDPI() {
		return this.originalDPI;
	}

	@Override
	public long getOriginalHeight() {
		return this.originalHeight;
	}

	@Override
	public long getOriginalWidth() {
		return this.originalWidth;
	}

	@Override
	public long getPageIndex() {
		return this.pageIndex;
	}

	@Override
	public long getStreamSize() {
		return this.streamSize;
	}

	@Override
	public String getStreamPath() {
		return this.streamPath;
	}

	@Override
	public TargetFormat getTargetFormat() {
		return this.targetFormat;
	}

	@Override
	public String getTargetMimeType() {
		return this.targetMimeType;
	}

	@Override
	public long getTargetDPI() {
		return this.targetDPI;
	}

	@Override
	public long getTargetHeight() {
		return this.targetHeight;
	}

	@Override
	public long getTargetWidth() {
		return this.targetWidth;
	}

	@Override
	public PageRotation getPageRotation() {
		return this.pageRotation;
	}

	@Override
	public long getIndexOnPage() {
		return this.indexOnPage;
	}

	@Override
	public void setOriginalHeight(long originalHeight) {
		this.originalHeight = originalHeight;

	}

	@Override
	public void setOriginalWidth(long originalWidth) {
		this.originalWidth = originalWidth;

	}

	@Override
	public void setPageIndex(long pageIndex) {
		this.pageIndex = pageIndex;

	}

	@Override
	public void setStreamSize(long streamSize) {
		this.streamSize = streamSize;

	}

	@Override
	public void setStreamPath(String streamPath) {
		this.streamPath = streamPath;
	}

	@Override
	public void setTargetFormat(TargetFormat targetFormat) {
		this.targetFormat = targetFormat;

	}

	@Override
	public void setTargetMimeType(String targetMimeType) {
		this.targetMimeType = targetMimeType;

	}

	@Override
	public void setTargetDPI(long targetDPI) {
		this.targetDPI = targetDPI;

	}

	@Override
	public void setTargetHeight(long targetHeight) {
		this.targetHeight = targetHeight;

	}

	@Override
	public void setTargetWidth(long targetWidth) {
		this.targetWidth = targetWidth;

	}

	@Override
	public void setPageRotation(PageRotation pageRotation) {
		this.pageRotation = pageRotation;

	}

	@Override
	public void setIndexOnPage(long indexOnPage) {
		this.indexOnPage = indexOnPage;

	}

	public String getStreamURL() {
		return streamURL;
	}

	/**
	 * Set the URL for the page stream (document content).
	 */
	public void setStreamURL(String streamURL) {
		this.streamURL = streamURL;
	}

}
