/*
 * Turns a username and password into a 16-bit checksum written as a decimal string, with no cipher
 * involved.
 */
package de.ralvalix.ita.util;

public class PasswordEncrypter {
  /**
   * Folds each char, together with its index and the password length, into c with XOR, then
   * rotates c left by one bit within 16 bits. The result is mapped to the range 0 to 65535.
   */
  private static int hashValue(String inputValue, int length) {
    short c = 0;

    int inputLength = inputValue.length();
    for (int i = 0; i < inputLength; i++) {
      c ^= i + length + inputValue.charAt(i);
      if ((c & 0x8000) > 0) {
        c = (short) ((c << 1) | 1);
      } else {
        c = (short) (c << 1);
      }
    }
    int retval = (int) c;
    if (retval < 0) {
      retval += 0x10000;
    }
    int ivzret = retval;
    return ivzret;
  }

  /**
   * Gibt Hashwert für einen Benutzernamen zurück.
   * 
   * @param username des Benutzers
   * @param password des Benutzers
   * @return String Hash-Wert
   */
  public static String encryptPassword(String username, String password) {
    String cryptedPassword = null;
    // A null or empty password yields null, and the username is not checked.
    if (password != null && password.length() >= 1) {
      String tpasswort = password + username;
      cryptedPassword = Integer.toString(hashValue(tpasswort, password.length()));
    }
    return cryptedPassword;
  }
}
