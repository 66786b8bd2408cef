/*
 * Tests ProtocolStringEncoder: each token is framed by a three-digit length, so "SomeKey" gives
 * "007SomeKey" and the empty string "000", and joined tokens decode back in order.
 */
package de.ralvalix.ita.util;

import static org.junit.Assert.*;

import org.junit.Test;

public class ProtocolStringEncoderTest {

  @Test
  public void encodedTokensDecodeInOrder() {
    String all = ProtocolStringEncoder.encode("SomeKey") + ProtocolStringEncoder.encode("")
        + ProtocolStringEncoder.encode("REF42");
    assertEquals("007SomeKey000005REF42", all);
    assertArrayEquals(new String[] {"SomeKey", "", "REF42"}, ProtocolStringEncoder.decode(all));
  }

  @Test
  public void tooLongAndBrokenInput() {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < 1000; i++) sb.append('x');
    // A 1000-character token is one more than three digits can state, and encode answers it with
    // null.
    assertNull(ProtocolStringEncoder.encode(sb.toString()));
    assertNull(ProtocolStringEncoder.decode(null));
    assertArrayEquals(new String[0], ProtocolStringEncoder.decode("abc"));
  }
}
