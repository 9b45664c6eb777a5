/*
 * Another name for Base64.decode, the first step in reading a server reply.
 */
package com.norvenex.zhongchou.utils;

/**
 * 新版界面解回复的第一步，与 Base64.decode 相同。
 */
public class ResponseDecoder {

	public static String decode(String s) {
		return Base64.decode(s);
	}
}
