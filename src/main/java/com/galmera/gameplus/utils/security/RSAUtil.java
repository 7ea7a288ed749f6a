package com.galmera.gameplus.utils.security;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA公钥加密(RSA/ECB/PKCS1Padding)，公钥为Base64编码的X.509格式
 */
public class RSAUtil {

    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    private static RSAPublicKey getPublicKey(String key) throws Exception {
        byte[] btKey = Base64.decode(key, Base64.DEFAULT);
        X509EncodedKeySpec x509EncodedKeySpec = new X509EncodedKeySpec(btKey);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        return (RSAPublicKey) keyFactory.generatePublic(x509EncodedKeySpec);
    }

    /**
     * 超出单块长度的数据分块加密后拼接，返回Base64；失败时返回空字符串
     */
    public static String rsaEncrypt(String data, String publicKey) {
        try {
            RSAPublicKey key = getPublicKey(publicKey);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            int blockSize = key.getModulus().bitLength() / 8 - 11;
            byte[] bytes = data.getBytes("UTF-8");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int offset = 0; offset < bytes.length; offset += blockSize) {
                int length = Math.min(blockSize, bytes.length - offset);
                out.write(cipher.doFinal(bytes, offset, length));
            }
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
