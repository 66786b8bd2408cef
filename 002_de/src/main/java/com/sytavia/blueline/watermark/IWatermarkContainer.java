package com.sytavia.blueline.watermark;

/**
 * Holds watermarks for page ranges.
 */
public interface IWatermarkContainer {

	public IWatermark getWatermark(int pagenr);
}
