package com.quanefen.sight.common.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC 暗号化・復号クラス
 * 鍵とIVは設定（aes.cbc.key / aes.cbc.iv、16文字）、暗号文はBase64で表す
 */
public class AESCBCUtil {
    private static final String ALGORITHM = "AES";
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    /**
     * 暗号化
     *
     * @param data 平文
     * @return Base64の暗号文
     */
    public static String encrypt(String data) throws GeneralSecurityException {
        Cipher cipher = getCipher(Cipher.ENCRYPT_MODE);
        byte[] encrypted = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

    /**
     * 復号
     *
     * @param data Base64の暗号文（改行を含んでもよい）
     * @return 平文
     */
    public static String decrypt(String data) throws GeneralSecurityException {
        Cipher cipher = getCipher(Cipher.DECRYPT_MODE);
        byte[] decrypted = cipher.doFinal(Base64.decode(data, Base64.DEFAULT));
        return new String(decrypted, StandardCharsets.UTF_8);
    }

    private static Cipher getCipher(int mode) throws GeneralSecurityException {
        SecretKeySpec key = new SecretKeySpec(
                ConfigUtil.getProperty("aes.cbc.key").getBytes(StandardCharsets.UTF_8), ALGORITHM);
        IvParameterSpec iv = new IvParameterSpec(
                ConfigUtil.getProperty("aes.cbc.iv").getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, key, iv);
        return cipher;
    }
}
