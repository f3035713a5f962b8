package com.oblerix.app_android.util;

import java.security.MessageDigest;

/**
 * Signing helpers: lower-case hex MD5 of the UTF-8 text, and the DES form that registration
 * sends for a password.
 */
public class SignUtil {

	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			// An MD5 digest is 16 bytes, so the result is 32 lower-case hex characters.
			return DesEncryptor.toHex(digest).toLowerCase();
		} catch (Exception e) {
			// Failure yields "" rather than an exception.
			return "";
		}
	}

	/**
	 * sign and encode both return exactly md5(text).
	 */
	public static String sign(String text) {
		return md5(text);
	}

	public static String encode(String text) {
		return md5(text);
	}

	public static String encrypt(String text) {
		try {
			// Uses the platform default charset, which on Android is UTF-8. Failure yields "".
			return DesEncryptor.encrypt(text.getBytes());
		} catch (Exception e) {
			return "";
		}
	}
}
