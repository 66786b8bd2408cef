package de.ralvalix.watermark;

import com.sytavia.blueline.watermark.IWatermark;

/**
 * Text watermark, type 1 of RALVILORClassFactory.getWatermarkInstance.
 */
public class TextWatermark implements IWatermark {

    public TextWatermark() {
        super();
    }
}
