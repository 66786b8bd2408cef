/*
 * Mutable IRenderObjectInfo implementation that records how a content object is rendered: its ID,
 * handle, page count and page-count progress, render library name, storage locator URL and whether
 * it is a raster image. Setters store values as given and getters return them unchanged.
 */
package de.ralvilor.bluelineimpl.imagingservice;

import com.sytavia.blueline.imagingservice.IRenderObjectInfo;
import com.sytavia.blueline.imagingservice.PageCountProgress;

public class RenderObjectInformation implements IRenderObjectInfo {

	private String contentObjectID;
	private String handle;
	/**
	 * pageCount and pageCountProgress are independent fields, and neither setter updates the
	 * other; pageCount reads 0 until it is set.
	 */
	private long pageCount;
	private PageCountProgress pageCountProgress;
	private String renderLibrary;
	private String storageLocatorURL;
	/**
	 * Reads false until setRasterImage is called.
	 */
	private boolean rasterImage;

	@Override
	public String getContentObjectID() {
		return this.contentObjectID;
	}

	@Override
	public void setContentObjectID(String contentObjectID) {
		this.contentObjectID = contentObjectID;

	}

	@Override
	public String getHandle() {
		return this.handle;
	}

	@Override
	public void setHandle(String handle) {
		this.handle = handle;
	}

	@Override
	public long getPageCount() {
		return this.pageCount;
	}

	@Override
	public void setPageCount(long pageCount) {
		this.pageCount = pageCount;

	}

	@Override
	public PageCountProgress getPageCountProgress() {
		return this.pageCountProgress;
	}

	@Override
	public void setPageCountProgress(PageCountProgress pageCountProgress) {
		this.pageCountProgress = pageCountProgress;

	}

	@Override
	public String getRenderLibrary() {
		return this.renderLibrary;
	}

	@Override
	public void setRenderLibrary(String renderLibrary) {
		this.renderLibrary = renderLibrary;

	}

	@Override
	public String getStorageLocatorURL() {
		return this.storageLocatorURL;
	}

	@Override
	public void setStorageLocatorURL(String storageLocatorURL) {
		this.storageLocatorURL = storageLocatorURL;
	}

	@Override
	public boolean isRasterImage() {
		return this.rasterImage;
	}

	@Override
	public void setRasterImage(boolean rasterImage) {
		this.rasterImage = rasterImage;
	}

}
