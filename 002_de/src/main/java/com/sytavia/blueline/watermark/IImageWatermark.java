package com.sytavia.blueline.watermark;

/**
 * A watermark made of an image.
 */
public interface IImageWatermark extends IWatermark {
}
