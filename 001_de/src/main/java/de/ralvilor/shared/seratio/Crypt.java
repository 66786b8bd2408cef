package de.ralvilor.shared.seratio;

/**
 * Passes both arguments unchanged to C and returns its result.
 */
public class Crypt {

    public static String cryptPassword(String userName, String pwd) {

        return new com.sytavia.shared.seratio.Crypt().C(userName, pwd);
    }

}
