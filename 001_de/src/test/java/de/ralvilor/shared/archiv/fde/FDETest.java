/*
 * Checks the raw byte form of the FDE kinds made by the factory: two leading bytes per type, an
 * empty form for type 5 and an UnknownTypeException for type 4. AsciiFDE and FileFDE are then
 * written with an OEM850 transformer and parsed back, including a FileFDE cut short after its
 * first field.
 */
package de.ralvilor.shared.archiv.fde;

import static org.junit.Assert.*;

import com.sytavia.blueline.UnknownTypeException;

import de.ralvilor.bluelineimpl.RALVILORClassFactory;
import de.ralvilor.bluelineimpl.descValTrans.DescriptorValueTransformator_OEM850;
import de.ralvilor.bluelineimpl.interfaces.IDescriptorValueTransformator;

import java.text.SimpleDateFormat;
import java.util.Arrays;

import org.junit.Test;

/**
 * The FDE kinds: the first bytes that mark each kind, and the fields read back from the bytes.
 */
public class FDETest {

  @Test
  public void fdeKinds() throws Exception {
    RALVILORClassFactory factory = new RALVILORClassFactory();
    IDescriptorValueTransformator t = new DescriptorValueTransformator_OEM850(null);
    // type -> first two bytes; the empty FDE has none
    int[][] kinds = {{1, 0x01, 0x00}, {2, '0', '1'}, {3, 0x03, 0x00}, {6, '0', '5'}};
    for (int[] kind : kinds) {
      byte[] raw = ((FDE) factory.getFDEInstance(kind[0])).getRawFDE(t);
      assertEquals(kind[0], factory.getFDEInstance(kind[0]).getFDEType());
      assertArrayEquals(new byte[] {(byte) kind[1], (byte) kind[2]}, Arrays.copyOf(raw, 2));
    }
    assertEquals(0, ((FDE) factory.getFDEInstance(5)).getRawFDE(t).length);
    try {
      factory.getFDEInstance(4);
      fail();
    } catch (UnknownTypeException e) {
    }

    AsciiFDE ascii = new AsciiFDE();
    ascii.setFormularID("Formular");
    assertEquals("Formular", new AsciiFDE(ascii.getRawFDE(t), t).getFormularID());
    FileFDE file = new FileFDE();
    file.setLongFileName("Bericht über 2023.docx");
    file.setFileDate(new SimpleDateFormat("yyyyMMdd").parse("20230405"));
    file.setFileSize(70000);
    // Given the long name, the call answers true and fills the short format, which reads back as
    // DOCX; a FileFDE without a name answers false.
    assertTrue(file.fillShortFormatDescWithPossibleValue());
    byte[] raw = file.getRawFDE(t);
    FileFDE back = new FileFDE(raw, t);
    assertEquals("Bericht über 2023.docx", back.getLongFileName());
    assertEquals("DOCX", back.getShortFormatDescription());
    assertEquals(file.getFileDate(), back.getFileDate());
    assertEquals(70000, back.getFileSize());
    // No short file name was set, so it reads back as null.
    assertNull(back.getShortFileName());
    // fields missing at the end stay empty
    back = new FileFDE(Arrays.copyOf(raw, 2 + 1 + raw[2]), t);
    assertEquals("Bericht über 2023.docx", back.getLongFileName());
    assertNull(back.getFileDate());
    assertEquals(0, back.getFileSize());
    assertFalse(new FileFDE().fillShortFormatDescWithPossibleValue());
  }
}
