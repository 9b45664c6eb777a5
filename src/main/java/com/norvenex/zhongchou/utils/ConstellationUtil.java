/*
 * Maps a birthday string to a zodiac sign name; only the month and day are read, and the year is
 * ignored.
 */
package com.norvenex.zhongchou.utils;

/**
 * 由生日算星座
 */
public class ConstellationUtil {
	/**
	 * DAYS[m-1] is the cutoff day in month m: earlier days get the sign at NAMES[m-1], that day
	 * and later get NAMES[m].
	 */
	private static final int[] DAYS = { 20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22 };
	private static final String[] NAMES = { "摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座",
			"狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座" };

	/**
	 * date 为 "年-月-日"（年可为两位，月日可不补零），如 "90-05-01"、"1990-5-1"；格式不对时抛出异常
	 */
	public static String calculateConstellation(String date) {
		String[] parts = date.split("-");
		int month = Integer.parseInt(parts[1]);
		int day = Integer.parseInt(parts[2]);
		// NAMES has one more entry than there are months, so December after its cutoff reaches the
		// last entry. For example, "1990-5-1" has day 1 < DAYS[4] = 21, giving NAMES[4].
		return day < DAYS[month - 1] ? NAMES[month - 1] : NAMES[month];
	}
}
