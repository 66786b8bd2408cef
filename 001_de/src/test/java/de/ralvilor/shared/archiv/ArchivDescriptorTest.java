package de.ralvilor.shared.archiv;

import static org.junit.Assert.*;

import de.ralvilor.bluelineimpl.descValTrans.DescriptorValueTransformator_OEM850;
import de.ralvilor.bluelineimpl.interfaces.IDescriptorValueTransformator;
import de.ralvilor.shared.archiv.util.Tools;

import org.junit.Test;

/**
 * Descriptors as the archive gets them ([length][key value]) and back, and the page keys.
 */
public class ArchivDescriptorTest {

  @Test
  public void descriptorEncodingAndParsing() throws Exception {
    IDescriptorValueTransformator t = new DescriptorValueTransformator_OEM850(null);
    // key, value, text sent
    String[][] forms = {{"K1000", "Müller", "K1000Müller"}, {"A1000", "a", "A1000a"}, {"I1000", "f", "I1000f"},
        {"+1000", "p", "+1000p"}, {"T1000", "n", "T1000n"}, {"D0120", "SYSTEM", "D0120SYSTEM"},
        {"K$&", "I0001", "K$&I0001"}, {"A$#", "00001", "A$#00001"}, {"M", "0001", "M0001"},
        {"!", "1027:005", "!1027:005"}, {"Z", "2020010120200102", "Z2020010120200102"},
        {"P", "DB000", "PDB000                         000"}};
    for (String[] form : forms) {
      byte[] buffer = new ArchivDescriptor(form[0], form[1]).getItaClassicBuffer(0, t);
      assertEquals(form[2].length(), buffer[0]);
      assertEquals(form[2], new String(buffer, 1, buffer.length - 1, "Cp850"));
      ArchivDescriptor back = new ArchivDescriptor(buffer, t);
      assertEquals(form[0], back.getClassicID());
      assertArrayEquals(new String[] {form[1]}, back.getStringValues());
    }
    // a blank value is not sent with an order
    assertNull(new ArchivDescriptor("K1000", " ").getItaClassicBufferForOrder(0, t));
  }

  @Test
  public void pageKeys() throws Exception {
    DocumentID id = new DocumentID();
    id.init("INTUITIV");
    String pkey = id.getPrimaryKey();
    assertEquals(32, pkey.length());
    assertEquals("1027:005", id.getPageKeyString());
    // later parts are sent with mode 9; the id always shows mode 1
    id.setPageKey(9, id.getPartCounterPos(), id.getPartCounterLen());
    assertEquals("9027:005", id.getPageKey().getStringValues()[0]);
    assertEquals("008INTUITIV032" + pkey + "008" + id.getDocumentDateString() + "0081027:005", id.getID());
    assertEquals(pkey.substring(0, 27) + "00012", Tools.getPKey4Page(id, 12));
    assertEquals(pkey.substring(0, 27) + "123456", Tools.getPKey4Page(id, 123456));
    DocumentID parsed = new DocumentID(id.getID());
    assertEquals(id.getID(), parsed.getID());
    assertEquals(27, parsed.getPartCounterPos());
    assertEquals(5, parsed.getPartCounterLen());
    // a date part in the doubled form: its first 8 characters are the date
    String date = id.getDocumentDateString();
    assertEquals(id.getID(), new DocumentID("008INTUITIV032" + pkey + "016" + date + date + "0081027:005").getID());
    // no page counting with a counter length 0 or a page key not of 8 characters
    id.setPageKey(1, 27, 0);
    assertEquals(pkey, Tools.getPKey4Page(id, 12));
    id.setPageKey(new ArchivDescriptor("!", "1027"));
    assertEquals(pkey, Tools.getPKey4Page(id, 12));
  }
}
