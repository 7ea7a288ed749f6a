package com.quanefen.sight.common.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * セキュリティ処理共通クラス
 */
public class SecurityUtil {
    // PBKDF2 のアルゴリズム・反復回数・鍵長(bit)
    private static final String PBKDF2_ALGORITHM = "PBKDF2WithHmacSHA1";
    private static final int PBKDF2_ITERATIONS = 10000;
    private static final int PBKDF2_KEY_LENGTH = 256;

    /**
     * MD5ハッシュを取得
     *
     * @param text 文字列
     * @return MD5ハッシュ（16進数大文字）
     */
    public static String getMD5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            return toHex(digest.digest(text.getBytes(StandardCharsets.UTF_8))).toUpperCase();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 文字列を暗号化（AES/CBC）
     *
     * @param text 平文
     * @return Base64の暗号文
     */
    public static String encrypt(String text) {
        try {
            return AESCBCUtil.encrypt(text);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 文字列を復号（AES/CBC）
     *
     * @param text Base64の暗号文
     * @return 平文
     */
    public static String decrypt(String text) {
        try {
            return AESCBCUtil.decrypt(text);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * PBKDF2 でハッシュ化
     *
     * @param password パスワード
     * @param salt     ソルト
     * @return ハッシュ（16進数小文字）
     */
    public static String pbkdf2(char[] password, byte[] salt) {
        try {
            PBEKeySpec spec = new PBEKeySpec(password, salt, PBKDF2_ITERATIONS, PBKDF2_KEY_LENGTH);
            SecretKeyFactory factory = SecretKeyFactory.getInstance(PBKDF2_ALGORITHM);
            return toHex(factory.generateSecret(spec).getEncoded());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            builder.append(String.format("%02x", b & 0xff));
        }
        return builder.toString();
    }
}
