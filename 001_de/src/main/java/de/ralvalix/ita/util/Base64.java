package de.ralvalix.ita.util;

/**
 * Base64 (standard alphabet, with padding, no line breaks) for password hashes and user
 * attributes; hands on to java.util.Base64.
 */
public class Base64 {

  public static String base64Encode(byte[] data) {
    return java.util.Base64.getEncoder().encodeToString(data);
  }

  /**
   * Throws IllegalArgumentException when the text is not Base64.
   */
  public static byte[] base64Decode(String data) {
    return java.util.Base64.getDecoder().decode(data);
  }

  /**
   * True when base64Decode would accept the text.
   */
  public static boolean isBase64Encoded(String data) {
    try {
      java.util.Base64.getDecoder().decode(data);
      return true;
    } catch (IllegalArgumentException e) {
      return false;
    }
  }
}
