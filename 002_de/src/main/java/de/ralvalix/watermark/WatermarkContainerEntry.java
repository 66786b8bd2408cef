package de.ralvalix.watermark;

import com.sytavia.blueline.watermark.IWatermark;

/**
 * One entry of a WatermarkContainer: a watermark and the pages it is meant for.
 */
public class WatermarkContainerEntry {
    private IWatermark watermark;

    /**
     * First page, counted from 1.
     */
    private int minPage;

    /**
     * Last page; 0 means no upper bound.
     */
    private int maxPage;

    public WatermarkContainerEntry(IWatermark watermark, int minPage, int maxPage) {
        this.watermark = watermark;
        this.minPage = minPage;
        this.maxPage = maxPage;
    }

    public int getMinPage() {
        return minPage;
    }

    public int getMaxPage() {
        return maxPage;
    }

    public IWatermark getWatermark() {
        return watermark;
    }
}
