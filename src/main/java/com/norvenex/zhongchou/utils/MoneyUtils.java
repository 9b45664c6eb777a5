/*
 * Forwards money formatting and elapsed-time formatting to StringUtils.
 */
package com.norvenex.zhongchou.utils;

/**
 * 金额与时间的显示
 */
public class MoneyUtils {

	/** 保留两位小数 */
	public static String format(float money) {
		return StringUtils.doubleFormat(money);
	}

	public static String formatTime(long curTime, long pastTime) {
		return StringUtils.formatTime(curTime, pastTime);
	}
}
