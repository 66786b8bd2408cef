package de.ralvalix.watermark;

import com.sytavia.blueline.watermark.IWatermark;
import com.sytavia.blueline.watermark.IWatermarkContainer;

import java.util.Iterator;
import java.util.Vector;

/**
 * An implementation for a watermark container.
 *
 */
public class WatermarkContainer implements IWatermarkContainer {
    /**
     * The container for the containing watermarks.
     */
    private Vector<WatermarkContainerEntry> container = new Vector<WatermarkContainerEntry>();

    /**
     * Add a watermark to the container.
     */
    public void addWatermark(IWatermark watermark, int minPage, int maxPage) {
        // Pages start at 1; maxPage 0 means no upper bound, so negative values also become
        // open-ended.
        if (minPage<=0) minPage=1;
        if (maxPage<0) maxPage = 0;
        // A nonzero maxPage below minPage gives an entry that matches no page.
        WatermarkContainerEntry entry = new WatermarkContainerEntry(watermark, minPage, maxPage);
        container.addElement(entry);
    }

    /**
     * Check if a entry is valid for the pagenr.
     * @param entry The WatermarkContainerEntry.
     * @param pagenr The page number.
     * @return true if the entry is valid for the page.
     */
    public boolean isValidForPage(WatermarkContainerEntry entry, int pagenr){
        boolean valid = false;

        // 0 marks an open-ended range, valid from minPage onwards.
        if (entry.getMaxPage() == 0) {
            if (pagenr >= entry.getMinPage())
                valid = true;
        } else if((pagenr >= entry.getMinPage()) && (pagenr <= entry.getMaxPage()))
            valid = true;

        return valid;
    }

    /* (non-Javadoc)
     * @see com.sytavia.blueline.watermark.IWatermarkContainer#getWatermark(int)
     *
     * Get the watermark for the page with the given pagenr.
     */
    public IWatermark getWatermark(int pagenr) {
        /*
         * Select the watermark with the most defined pages for display
         */
        WatermarkContainerEntry watermark = null;

        // Bounded ranges beat open ones, the shortest bounded range wins, and ties keep the
        // earlier entry. Example: entries 1-open, 3-open, 2-5 and 4-4 give 4-4 for page 4 and
        // 3-open for page 7.
        Iterator<WatermarkContainerEntry> it = container.iterator();

        while (it.hasNext()) {
            WatermarkContainerEntry entry = it.next();

            if (isValidForPage(entry, pagenr)) {
                if (watermark == null) {
                    watermark = entry;
                /*
                 * Compare new found result with current result
                 */
                } else if (entry.getMaxPage() == 0) {
                    if (watermark.getMaxPage() == 0) {
                        // if both have no endpage use the one with higher startpage
                        if (entry.getMinPage() > watermark.getMinPage())
                            watermark = entry;
                    }
                /*
                 * entry has maxpage watermark doesn't => entry wins
                 */
                } else if (watermark.getMaxPage() == 0)
                    watermark = entry;
                /*
                 * both have an end page
                 */
                else {
                    // if both have define range use the shorter one
                    if ((entry.getMaxPage()-entry.getMinPage()) < (watermark.getMaxPage()-watermark.getMinPage()))
                        watermark = entry;
                }
            }
        }

        // Null when no entry covers the page, including when the container is empty.
        if (watermark != null)
            return watermark.getWatermark();
        else
            return null;
    }

    public boolean isEmpty() {
        return container.isEmpty();
    }
}
