/*
 * Wraps formatTime for timestamps kept as text, returning "" when the text is not a number.
 */
package com.telrodex.util;

/**
 * 字符串工具
 */
public class StringUtils {

	/** 毫秒时间（文本）显示为 "刚刚"、"5分钟前"…… */
	public static String friendly_time(String millis) {
		try {
			// The stored milliseconds are divided by 1000 to get seconds, while the current time
			// is passed in milliseconds.
			return com.norvenex.zhongchou.utils.StringUtils.formatTime(System.currentTimeMillis(),
					Long.parseLong(millis) / 1000);
		} catch (NumberFormatException e) {
			return "";
		}
	}
}
