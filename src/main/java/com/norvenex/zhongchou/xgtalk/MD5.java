/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the 16-byte digest as 32 lower-case hex
 * characters; a null input returns an empty string instead of throwing.
 */
package com.norvenex.zhongchou.xgtalk;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

	/** The MD5 of the text's UTF-8 bytes, 32 lower-case hex digits ("" for null). */
	public static String MD5Encode(String text) {
		if (text == null) {
			return "";
		}
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking turns the signed byte into 0..255, so %02x always writes exactly two
				// digits; for example byte -1 becomes 255 and prints as ff.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
