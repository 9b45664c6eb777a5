package com.norvenex.zhongchou.utils;

/**
 * MD5 摘要（与 xgtalk.MD5 同一个东西）：32 位小写十六进制
 */
public class MD5 {

	public static String GetMD5Code(String text) {
		return com.norvenex.zhongchou.xgtalk.MD5.MD5Encode(text);
	}
}
