/*
 * Encrypts or hashes strings and returns the result as Base64 text. j and a prefix the input with
 * its length as a 4-byte big-endian value, written by h. They then encrypt it with a padded block
 * cipher under KEY. i encrypts the raw bytes under KEY_FIXED instead. b hashes the text with a
 * chosen MessageDigest algorithm. In every cipher method, a failure while building the cipher
 * throws CipherException, while a failure during encryption is only logged and the method returns
 * null.
 */
package de.ralvalix.ita.util;

import java.security.MessageDigest;

import org.apache.log4j.Logger;
import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.engines.BlowfishEngine;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;

public class HashConverter {

  private static Logger LOGGER = Logger.getLogger("blueline.ita");

  // Schlüssel hier eintragen (32 Byte)
  private static byte[] KEY = new byte[32];

  // Schlüssel hier eintragen (16 Byte)
  private static byte[] KEY_SECOND_HALF = new byte[16];

  // Schlüssel hier eintragen (16 Byte)
  private static byte[] KEY_FIRST_HALF = new byte[16];

  private static byte[] ALGORITHM_NAME_BYTES =
                                              {
                                               (byte) 0x42, (byte) 0x6C, (byte) 0x6F, (byte) 0x77, (byte) 0x66, (byte) 0x69,
                                               (byte) 0x73, (byte) 0x68 };

  // Schlüssel hier eintragen (32 Byte)
  private static byte[] KEY_FIXED = new byte[32];


  private static String ALGORITHM_NAME = new String(ALGORITHM_NAME_BYTES);

  /**
   * Encrypts raw bytes. For example, 8 input bytes plus the 4-byte prefix make 12 bytes, which are
   * padded to 16 cipher bytes before the Base64 encoding.
   */
  public static String j(byte[] bString) throws CipherException {
    String out = null;
    int length = bString.length;

    BufferedBlockCipher bbc;
    try {
      bbc = new PaddedBufferedBlockCipher(new BlowfishEngine());
      bbc.init(true, new KeyParameter(KEY));
    } catch (Throwable t) {
      throw new CipherException(t);
    }
    try {
      byte[] temp = new byte[bString.length + 4];
      h(length, temp, 0);
      System.arraycopy(bString, 0, temp, 4, bString.length);
      // getOutputSize already includes the padding block, so doFinal can write the final block at
      // offset decrypt without a second buffer.
      byte[] transform = new byte[bbc.getOutputSize(temp.length)];
      int decrypt = bbc.processBytes(temp, 0, temp.length, transform, 0);
      bbc.doFinal(transform, decrypt);
      out = Base64.base64Encode(transform);
    } catch (Throwable t) {
      LOGGER.error("Catched throwable during a()", t);
    }
    return out;
  }

  /**
   * Same scheme as j, but the prefix holds password.length(), which counts chars. The payload is
   * the platform-default encoding of those chars, so for non-ASCII text the prefix and the byte
   * count can differ.
   */
  public static String a(String password) throws CipherException {
    String out = null;
    int length = password.length();

    BufferedBlockCipher bbc;
    try {
      bbc = new PaddedBufferedBlockCipher(new BlowfishEngine());
      bbc.init(true, new KeyParameter(KEY));
    } catch (Throwable t) {
      throw new CipherException(t);
    }
    try {
      byte[] plainPasswordBytes = password.getBytes();

      byte[] temp = new byte[plainPasswordBytes.length + 4];
      h(length, temp, 0);
      System.arraycopy(plainPasswordBytes, 0, temp, 4, plainPasswordBytes.length);
      byte[] transform = new byte[bbc.getOutputSize(temp.length)];
      int decrypt = bbc.processBytes(temp, 0, temp.length, transform, 0);
      bbc.doFinal(transform, decrypt);
      out = Base64.base64Encode(transform);
    } catch (Throwable t) {
      LOGGER.error("Catched throwable during a()", t);
    }
    return out;
  }

  /**
   * Returns null when the algorithm name is unknown, because the NoSuchAlgorithmException is
   * caught by the outer handler.
   */
  public static String b(String text, String algorithm) {
    String out = null;
    try {

      byte[] result = null;

      MessageDigest md = MessageDigest.getInstance(algorithm);

      try {
        // Hashing uses windows-1252 bytes where that charset is available. If it is not, the
        // method logs the problem and falls back to the platform default, so the hash can depend
        // on the machine.
        result = md.digest(text.getBytes("windows-1252"));
      } catch (Throwable t) {
        LOGGER.error("Password cannot be converted using windows-1252 character set due to: " + t.getMessage() + " / " + t.getClass().getName());
        result = md.digest(text.getBytes());
      }

      out = Base64.base64Encode(result);

    } catch (Throwable t) {
      LOGGER.error("Catched throwable during b()", t);
    }

    return out;
  }

  /**
   * Schreibt value als 4 Byte (big-endian) ab Position off in stream.
   */
  public static void h(int value, byte[] stream, int off) {
    // Example: value 300 gives 0, 0, 1, 44. The masks keep a negative value's sign bits from
    // spilling into the higher bytes.
    stream[off] = (byte) ((value >> 24) & 0x000000FF);
    stream[off + 1] = (byte) ((value >> 16) & 0x000000FF);
    stream[off + 2] = (byte) ((value >> 8) & 0x000000FF);
    stream[off + 3] = (byte) ((value >> 0) & 0x000000FF);
  }

  /**
   * Uses KEY_FIXED and no length prefix, so the output is not interchangeable with a or j.
   */
  public static String i(String plainPassword) throws CipherException {
    String out = null;

    BufferedBlockCipher bbc;
    try {
      bbc = new PaddedBufferedBlockCipher(new BlowfishEngine());
      bbc.init(true, new KeyParameter(KEY_FIXED));
    } catch (Throwable t) {
      throw new CipherException(t);
    }
    try {
      byte[] plainPasswordBytes = plainPassword.getBytes();
      // Only one zero byte is appended. For example, 5 bytes become 6, and the cipher's own
      // padding then fills up to 8. Input that is already a multiple of 8 is left unchanged.
      if (plainPasswordBytes.length % 8 != 0) {
        byte[] temp = new byte[plainPasswordBytes.length + 1];
        System.arraycopy(plainPasswordBytes, 0, temp, 0, plainPasswordBytes.length);
        temp[temp.length - 1] = 0;
        plainPasswordBytes = temp;
      }
      byte[] transform = new byte[bbc.getOutputSize(plainPasswordBytes.length)];
      int decrypt = bbc.processBytes(plainPasswordBytes, 0, plainPasswordBytes.length, transform, 0);
      bbc.doFinal(transform, decrypt);
      out = Base64.base64Encode(transform);
    } catch (Throwable t) {
      LOGGER.error("Catched throwable during i()", t);
    }

    return out;
  }

  /**
   * Prints the three outputs for a sample input as a manual check.
   */
  public static void main(String[] args) throws Throwable {
    String input = "12345678";

    System.out.println("i() : " + i(input));

    System.out.println("a() : " + a(input));

    System.out.println("b() : " + b(input, "SHA1"));

  }

}
