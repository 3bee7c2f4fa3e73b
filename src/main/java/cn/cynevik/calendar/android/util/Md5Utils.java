/*
 * Computes MD5 over a string or a byte array and returns the 16-byte digest as 32 lowercase hex
 * characters, or null after printing the error. md5 encodes the string with the platform default
 * charset.
 */
package cn.cynevik.calendar.android.util;

import java.security.MessageDigest;

public class Md5Utils {

    private static final char HEX_DIGITS[] = {'0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * MD5
     */
    public static String md5(String string) {
        String result = null;
        try {
            result = md5Hex(string.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String md5Hex(byte[] bytes) {
        String result = null;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(bytes);
            byte[] digest = md5.digest();
            char chars[] = new char[32];
            int j = 0;
            // Writes the high nibble first. Shifting a byte sign-extends it, so the mask keeps
            // exactly 4 bits: the byte 0xA3 becomes "a3".
            for (int i = 0; i < 16; i++) {
                byte b = digest[i];
                chars[j++] = HEX_DIGITS[(b >>> 4) & 0x0f];
                chars[j++] = HEX_DIGITS[b & 0x0f];
            }
            result = new String(chars);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
