package com.norvenex.zhongchou.utils;

/**
 * 新版界面对 DateUtils 的叫法。
 */
public class DateUtil extends DateUtils {

	/** 距 pastTime 过去多久，同 StringUtils.formatTime */
	public static String getDateStr(long curTime, long pastTime) {
		return StringUtils.formatTime(curTime, pastTime);
	}
}
