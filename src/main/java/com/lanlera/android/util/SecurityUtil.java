package com.lanlera.android.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SecurityUtil {

	private static final String CHARSET = "UTF-8";
	private static final String HMAC_SHA1 = "HmacSHA1";
	private static final String AES = "AES";
	private static final String AES_TRANSFORMATION = "AES/ECB/PKCS5Padding";

	/**
	 * MD5 of the UTF-8 bytes, as 32 lowercase hex digits.
	 */
	public static String md5(String src) {
		try {
			return md5(src.getBytes(CHARSET));
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * MD5 of the bytes, as 32 lowercase hex digits.
	 */
	public static String md5(byte[] src) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			return toHex(digest.digest(src));
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * HMAC-SHA1 of data under key.
	 */
	public static byte[] hmac_sha1(byte[] data, byte[] key) throws InvalidKeyException, NoSuchAlgorithmException {
		Mac mac = Mac.getInstance(HMAC_SHA1);
		mac.init(new SecretKeySpec(key, HMAC_SHA1));
		return mac.doFinal(data);
	}

	/**
	 * AES (ECB, PKCS5 padding) of the UTF-8 content with the UTF-8 bytes of key, which must be
	 * 16, 24 or 32 bytes long; the result is Base64 without line breaks.
	 */
	public static String aesEncrypt(String content, String key) throws Exception {
		Cipher cipher = Cipher.getInstance(AES_TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(CHARSET), AES));
		byte[] encrypted = cipher.doFinal(content.getBytes(CHARSET));
		return Base64.encodeToString(encrypted, Base64.NO_WRAP);
	}

	/**
	 * The password is sent as its md5 hex.
	 */
	public static String encryptPassword(String password) {
		return md5(password);
	}

	private static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			sb.append(Character.forDigit((b >> 4) & 0xf, 16));
			sb.append(Character.forDigit(b & 0xf, 16));
		}
		return sb.toString();
	}
}
