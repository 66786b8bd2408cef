/*
 * Get/set pairs describe a rendered document part: its content object id, its handle, a page count
 * with a progress marker, the render library name, a storage locator URL and a raster-image flag.
 */
package com.sytavia.blueline.imagingservice;

/**
 * Information about the rendered object of a document part.
 */
public interface IRenderObjectInfo {

	public String getContentObjectID();

	public void setContentObjectID(String contentObjectID);

	public String getHandle();

	public void setHandle(String handle);

	public long getPageCount();

	public void setPageCount(long pageCount);

	/**
	 * Progress is a PageCountProgress object, held beside the plain long page count.
	 */
	public PageCountProgress getPageCountProgress();

	public void setPageCountProgress(PageCountProgress pageCountProgress);

	public String getRenderLibrary();

	public void setRenderLibrary(String renderLibrary);

	public String getStorageLocatorURL();

	public void setStorageLocatorURL(String storageLocatorURL);

	public boolean isRasterImage();

	public void setRasterImage(boolean rasterImage);
}
