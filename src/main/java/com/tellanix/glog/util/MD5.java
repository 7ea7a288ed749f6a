/*
 * Hashes a string's default-charset bytes with MD5 into hex, returning an empty string if the
 * algorithm is unavailable.
 */
package com.tellanix.glog.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

    public static String digest(String content){
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(content.getBytes());
            StringBuilder sb = new StringBuilder();
            for (byte b : md5.digest()) {
                // Masking maps each signed byte into 0..255, so -1 becomes ff.
                sb.append(Integer.toHexString(b & 0xFF));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException err) {
            GLog.e("Md5","getMD5 error",err);
        }
        return "";
    }

}
