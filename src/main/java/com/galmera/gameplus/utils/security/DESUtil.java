package com.galmera.gameplus.utils.security;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/**
 * 3DES加解密(DESede/ECB/PKCS5Padding)，密钥取字符串UTF-8编码的前24字节，密文为Base64
 */
public class DESUtil {

    private static final String ALGORITHM = "DESede";
    private static final String TRANSFORMATION = "DESede/ECB/PKCS5Padding";

    private static SecretKey getKey(String key) throws Exception {
        DESedeKeySpec spec = new DESedeKeySpec(key.getBytes("UTF-8"));
        return SecretKeyFactory.getInstance(ALGORITHM).generateSecret(spec);
    }

    public static String des3encrypt(String data, String key) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, getKey(key));
        byte[] encrypted = cipher.doFinal(data.getBytes("UTF-8"));
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

    public static String des3decrypt(String data, String key) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, getKey(key));
        byte[] decrypted = cipher.doFinal(Base64.decode(data, Base64.DEFAULT));
        return new String(decrypted, "UTF-8");
    }
}
