/*
 * Tests the factory's watermark container and how it picks one watermark for a page when ranges
 * overlap. Type 1 gives a TextWatermark, while type 2 is refused with a BlueLineException.
 */
package de.ralvalix.watermark;

import static org.junit.Assert.*;

import com.sytavia.blueline.BlueLineException;
import com.sytavia.blueline.ISerClassFactory;
import com.sytavia.blueline.watermark.IWatermark;

import de.ralvilor.bluelineimpl.RALVILORClassFactory;

import org.junit.Test;

/**
 * Text watermarks of the factory in a container, by page range.
 */
public class WatermarkTest {

  private final ISerClassFactory factory = new RALVILORClassFactory();

  @Test
  public void textWatermarkIsFoundByPage() throws Exception {
    WatermarkContainer container = (WatermarkContainer) factory.getWatermarkContainerInstance();
    assertTrue(container.isEmpty());
    IWatermark watermark = factory.getWatermarkInstance(1);
    assertTrue(watermark instanceof TextWatermark);
    // The range 2..3 includes its end: page 3 finds the watermark and page 4 does not.
    container.addWatermark(watermark, 2, 3);
    assertSame(watermark, container.getWatermark(3));
    assertNull(container.getWatermark(4));
    try {
      factory.getWatermarkInstance(2);
      fail();
    } catch (BlueLineException e) {
    }
  }

  @Test
  public void pageRanges() throws Exception {
    WatermarkContainer container = (WatermarkContainer) factory.getWatermarkContainerInstance();
    IWatermark fromStart = factory.getWatermarkInstance(1);
    IWatermark fromThree = factory.getWatermarkInstance(1);
    IWatermark twoToFive = factory.getWatermarkInstance(1);
    IWatermark four = factory.getWatermarkInstance(1);
    container.addWatermark(fromStart, 0, -1);   // page 1 onwards
    // An end of 0, like -1, leaves the range open, as the page 7 lookup shows.
    container.addWatermark(fromThree, 3, 0);
    container.addWatermark(twoToFive, 2, 5);
    container.addWatermark(four, 4, 4);
    // Page 1 lies only in fromStart's range.
    assertSame(fromStart, container.getWatermark(1));
    assertSame(twoToFive, container.getWatermark(3));   // a bounded range before an open one
    assertSame(four, container.getWatermark(4));        // the shortest range
    assertSame(fromThree, container.getWatermark(7));   // the open range starting latest
    // Page 0 lies before every range, fromStart's included, so no watermark is found.
    assertNull(container.getWatermark(0));
  }
}
