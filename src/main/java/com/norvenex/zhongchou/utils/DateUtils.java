/*
 * Turns a birthday timestamp in seconds into year, month and day strings.
 */
package com.norvenex.zhongchou.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具。生日是以秒计的时间戳（同 StringUtils.formatBirthday）。
 */
public class DateUtils {

	/** 生日的年、月、日，如 {"1990", "05", "01"}；生日为 0 时返回 null */
	public static String[] getBirthdayByLongTime(long birthday) {
		if (birthday == 0) {
			return null;
		}
		// Seconds are scaled to milliseconds, and the date is formatted in the device's default
		// time zone.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(birthday * 1000L)).split("-");
	}
}
