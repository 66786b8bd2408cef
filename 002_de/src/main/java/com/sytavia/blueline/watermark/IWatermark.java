package com.sytavia.blueline.watermark;

/**
 * A watermark shown on the pages of a document.
 */
public interface IWatermark {
}
