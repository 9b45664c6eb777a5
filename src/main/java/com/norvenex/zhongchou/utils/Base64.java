/*
 * First decoding step of a server reply, turning Base64 text into a string with one char per byte.
 */
package com.norvenex.zhongchou.utils;

import java.nio.charset.StandardCharsets;

/**
 * 服务器回复的第一层：Base64 解出的字节按 ISO-8859-1 放进字符串（一个字符一个字节），
 * 再交给 Tools.getString 用令牌还原成文本。
 */
public class Base64 {

	public static String decode(String s) {
		// Null input and malformed input both give "", and surrounding whitespace is trimmed
		// before decoding.
		if (s == null) {
			return "";
		}
		try {
			return new String(android.util.Base64.decode(s.trim(), android.util.Base64.DEFAULT), StandardCharsets.ISO_8859_1);
		} catch (IllegalArgumentException e) {
			return "";
		}
	}
}
