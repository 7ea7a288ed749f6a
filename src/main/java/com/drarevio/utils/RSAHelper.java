/*
 * Encrypts and decrypts strings with RSA and PKCS#1 v1.5 padding, taking every key as Base64 text.
 * Public keys are in X.509 form and private keys in PKCS#8 form. encrypt turns UTF-8 text into
 * Base64 ciphertext, and decrypt reverses that, so output from encrypt with a public key reads
 * back through decrypt with the matching private key.
 */
package com.drarevio.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RSAHelper {

	/**
	 * Decodes the Base64 text into DER bytes and parses them as an X.509 RSA public key; bytes
	 * that do not form such a key raise InvalidKeySpecException.
	 */
	private static PublicKey getPublicKey(String key) throws NoSuchAlgorithmException, InvalidKeySpecException {
		byte[] btKey = Base64.decode(key, Base64.DEFAULT);
		X509EncodedKeySpec x509EncodedKeySpec = new X509EncodedKeySpec(btKey);
		KeyFactory keyFactory = KeyFactory.getInstance("RSA");
		PublicKey publicKey = keyFactory.generatePublic(x509EncodedKeySpec);
		return publicKey;
	}
	
	/**
	 * Same steps as getPublicKey, but parses the decoded bytes as a PKCS#8 RSA private key.
	 */
	private static PrivateKey getPrivateKey(String key) throws NoSuchAlgorithmException, InvalidKeySpecException {
		byte[] btKey = Base64.decode(key, Base64.DEFAULT);
		PKCS8EncodedKeySpec pkcs8EncodedKeySpec = new PKCS8EncodedKeySpec(btKey);
		KeyFactory keyFactory = KeyFactory.getInstance("RSA");
		PrivateKey privateKey = keyFactory.generatePrivate(pkcs8EncodedKeySpec);
		return privateKey;
	}
	
	public static String encrypt(String key,String src)
			throws NoSuchAlgorithmException, InvalidKeySpecException,
			NoSuchPaddingException, UnsupportedEncodingException,
			InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
		// PKCS#1 v1.5 padding takes 11 bytes of each block, so the UTF-8 input may be at most the
		// key size minus 11 bytes (245 for a 2048-bit key); longer input makes doFinal fail rather
		// than be split.
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		byte[] toCrypt = src.getBytes("UTF-8");
		cipher.init(Cipher.ENCRYPT_MODE, getPublicKey(key));
		// DEFAULT flags wrap the output with line breaks, which Base64.decode in decrypt accepts.
		return Base64.encodeToString(cipher.doFinal(toCrypt), Base64.DEFAULT);
	}

	public static String decrypt(String key,String dst)
			throws NoSuchAlgorithmException, InvalidKeySpecException,
			NoSuchPaddingException, UnsupportedEncodingException,
			InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		// A wrong key or altered ciphertext usually shows up as BadPaddingException from doFinal.
		byte[] toDecrypt = Base64.decode(dst, Base64.DEFAULT);
		cipher.init(Cipher.DECRYPT_MODE, getPrivateKey(key));
		return new String(cipher.doFinal(toDecrypt), "utf-8");
	}
}
