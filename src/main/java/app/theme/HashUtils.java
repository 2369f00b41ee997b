/*
 * Turns strings into lowercase hex MD5 digests.
 */
package app.theme;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtils {

    public static String md5(String input) {
        // getBytes uses the platform default charset, so the same non-ASCII input can hash
        // differently on devices with a different default.
        return digest("MD5", input.getBytes());
    }

    private static String digest(String algorithm, byte[] buf) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance(algorithm);
            digest.reset();
            digest.update(buf);
            byte[] output = digest.digest();
            return toHex(output);

        } catch (NoSuchAlgorithmException e) {
            // Falls back to the array's identity hash code, which is decimal rather than hex and
            // differs between runs.
            return String.valueOf(buf.hashCode());
        }
    }

    public static String toHex(byte[] b) {
        StringBuffer hexString = new StringBuffer();
        for (int i = 0; i < b.length; i++) {
            // Masking gives a value from 0 to 255. Values below 0x10 get a leading zero so every
            // byte becomes two hex digits; for example, 0x0a becomes "0a" and byte -1 becomes
            // "ff".
            int x = b[i] & 0xff;
            if (x < 0x10) {
                hexString.append("0" + Integer.toHexString(x));
            } else if (x >= 0x10) {
                hexString.append(Integer.toHexString(x));
            }
        }
        return hexString.toString();
    }
}
