package de.ralvilor.shared.seratio;

/**
 * Passes both arguments unchanged to checksum and returns its result.
 */
public class Crypt {

    public static String cryptPassword(String userName, String pwd) {

        return new com.sytavia.shared.seratio.Crypt().checksum(userName, pwd);
    }

}
