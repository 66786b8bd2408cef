package de.ralvalix.ita.util;

/**
 * simple password encryption for acl.
 */
public class PasswordEncrypter {

    private static int hashValue(String text, int offset) {
        int length = text.length();
        short hash = 0;
        for (int i = 0; i < length; i++) {
            hash ^= i + offset + text.charAt(i);
            if ((hash & 0x8000) > 0) {
                hash = (short) ((hash << 1) | 1);
            } else {
                hash = (short) (hash << 1);
            }
        }
        int retval = hash;
        if (retval < 0) {
            retval = hash + 65536;
        }
        return retval;
    }

    /**
     * Expects the username and password, generates the encrypted password hash
     * 
     * @param user
     *            username
     * @param password
     *            password
     * @return the encrypted password, or null if the password is null or empty
     */
    public static String encryptPassword(String user, String password) {
        String retval = null;
        if (password != null && password.length() >= 1) {
            String composite = password + user;
            retval = Integer.toString(hashValue(composite, password.length()));
        }
        return retval;
    }

}
