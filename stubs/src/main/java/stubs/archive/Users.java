/*
 * Stand-in for the archive server, written for tests of the client library. It is NOT the real
 * archive server.
 *
 * Users: the users file and the password forms the client sends at login:
 *  - HASH: the 16-bit rotate-xor hash of password + user name, as a decimal number;
 *  - SHA1: Base64 of SHA-1 over the password's windows-1252 bytes;
 *  - BLOWFISH: Base64 of Blowfish (ECB, PKCS#7 padding) over a 4-byte big-endian length and the
 *    bytes; the key is the client's: 32 zero bytes.
 *
 * File format, one user a line, blanks between the fields, # starts a comment:
 *   name  password  HASH|SHA1  [system]
 * The third field is the hash method recorded for the user (what the real server keeps in its
 * table 1500); the optional fourth is the system (mandant) the user belongs to.
 */
package stubs.archive;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

final class Users {

    static final class User {
        String name;
        String password;
        String method;       // HASH or SHA1
        String system;       // may be null
    }

    private static final byte[] BLOWFISH_KEY = new byte[32];

    final Map<String, User> users = new LinkedHashMap<String, User>();

    static Users load(InputStream in) throws IOException {
        Users u = new Users();
        if (in == null) {
            return u;
        }
        BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        try {
            String line;
            while ((line = r.readLine()) != null) {
                int hash = line.indexOf('#');
                if (hash >= 0) {
                    line = line.substring(0, hash);
                }
                line = line.trim();
                if (line.isEmpty()) {
                    continue;
                }
                String[] f = line.split("\\s+");
                if (f.length < 2) {
                    continue;
                }
                User user = new User();
                user.name = f[0];
                user.password = f[1];
                user.method = f.length > 2 ? f[2].toUpperCase(Locale.ROOT) : "HASH";
                user.system = f.length > 3 ? f[3] : null;
                u.users.put(user.name.toLowerCase(Locale.ROOT), user);
            }
        } finally {
            r.close();
        }
        return u;
    }

    User get(String name) {
        return name == null ? null : users.get(name.toLowerCase(Locale.ROOT));
    }

    /** Does the sent value match the user's password in the given form (HASH or SHA1)? */
    static boolean matches(User u, String sentName, String value, String method) {
        if (value == null) {
            return false;
        }
        if (method.equals("SHA1")) {
            return value.trim().equals(sha1(u.password));
        }
        String v = value.trim();
        return v.equals(hash(sentName, u.password)) || v.equals(hashSigned(sentName, u.password));
    }

    /** 16-bit hash of password + user, seeded with the password length (as the client's). */
    static String hash(String user, String password) {
        if (password == null || password.length() == 0) {
            return null;
        }
        String text = password + user;
        int offset = password.length();
        short c = 0;
        for (int i = 0; i < text.length(); i++) {
            c ^= i + offset + text.charAt(i);
            if ((c & 0x8000) != 0) {
                c = (short) ((c << 1) | 1);
            } else {
                c = (short) (c << 1);
            }
        }
        return Integer.toString(c & 0xFFFF);
    }

    /** The same hash with characters above 127 taken as signed bytes (the Seratio variant). */
    static String hashSigned(String user, String password) {
        if (password == null || password.length() == 0) {
            return null;
        }
        String text = password + user;
        long saltlen = password.length();
        short result = 0;
        for (int i = 0; i < text.length(); i++) {
            int ch = (short) text.charAt(i);
            if (ch > 127) {
                ch -= 256;
            }
            result = (short) (result ^ (short) (i + saltlen + ch));
            result = (short) ((result << 1) | ((result >> 15) & 1));
        }
        return Integer.toString(result & 0xFFFF);
    }

    static String sha1(String password) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA1");
            return Base64.getEncoder().encodeToString(md.digest(password.getBytes(Charset.forName("windows-1252"))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Undoes the client's Blowfish wrapping: Base64, decrypt, then drop the 4-byte big-endian
     * length (after the padding is gone the bytes that remain are the wrapped text; the length
     * the client writes counts characters for a password, bytes for the login block).
     */
    static byte[] unwrap(String base64) throws IOException {
        try {
            byte[] enc = Base64.getMimeDecoder().decode(base64.trim());
            Cipher c = Cipher.getInstance("Blowfish/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(BLOWFISH_KEY, "Blowfish"));
            byte[] plain = c.doFinal(enc);
            if (plain.length < 4) {
                throw new IOException("wrapped value too short");
            }
            byte[] out = new byte[plain.length - 4];
            System.arraycopy(plain, 4, out, 0, out.length);
            return out;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("cannot unwrap value: " + e);
        }
    }
}
