/*
 * Hashes a string with MD5 and returns the digest as lowercase hex, or "" if MD5 is unavailable.
 */
package com.tellanix.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

    public static String digest(String str) {
        String result = "";

        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(str.getBytes());
            byte[] bytes = messageDigest.digest();
            StringBuilder stringBuilder = new StringBuilder();
            for (byte b:  bytes) {
                // Masking with 0xFF turns a signed byte into 0..255 first, so byte -1 becomes 255
                // and prints as "ff", not as a negative value.
                stringBuilder.append(Integer.toHexString(0xFF & b));
            }

            result = stringBuilder.toString();
        } catch (NoSuchAlgorithmException e) {
            GLog.e("Md5", "getMD5 error", e);
        }

        return result;
    }
}
