/*
 * Packs strings into a length-prefixed format: each token is a three-digit zero-padded decimal
 * length followed by that many chars. decode walks the concatenated tokens from the left until no
 * valid prefix remains.
 */
package de.ralvalix.ita.util;

import java.util.Vector;

public class ProtocolStringEncoder {
  private ProtocolStringEncoder() {
  }

  public static String[] decode(String in) {
    if (in == null) return null;
    Vector ret = new Vector();

    String rest = in;
    while (true) {
      // An unparsable prefix, or input shorter than 3 chars, leaves ilen at -1 and ends the loop.
      // For this reason an empty string decodes to an empty array.
      int ilen = -1;
      try {
        String len = rest.substring(0, 3);
        ilen = Integer.parseInt(len);
      } catch (Throwable t) {
      }

      if (ilen < 0) {
        break;
      }

      // A prefix that promises more chars than remain throws StringIndexOutOfBoundsException,
      // which the method does not catch.
      String token = rest.substring(3, 3 + ilen);
      ret.add(token);

      if (!((3 + ilen) < rest.length())) break;

      rest = rest.substring(3 + ilen);
    }

    String[] retval = new String[ret.size()];
    ret.copyInto(retval);
    return retval;
  }

  public static String encode(String in) {
    int length = in.length();
    // Longer strings would not fit three digits, so they return null instead of a prefix.
    if (length > 999) {
      return null;
    }

    String len = Integer.toString(length);
    if (len.length() < 3) {
      // Example: "SomeKey" has length 7, so "000".substring(1) gives "00" and the result is
      // "007SomeKey".
      len = ("000".substring(len.length())) + len;
    }

    return len + in;
  }

  public static void main(String[] args) {
    String key = encode("SomeKey");
    String ref = encode("REFERENZ817349872348298r7394857932857032875213245o18743501438");
    String mal = encode("SCUBASCREWDRIVER007");

    String all = key + mal + ref + mal + key + key + mal;
    System.out.println("All = " + all);

    String[] dec = decode(all);

    for (int i = 0; i < dec.length; i++) {
      System.out.println("Found : " + dec[i]);
    }
  }
}
