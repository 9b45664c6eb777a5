package com.tencent.android.talk.service.util;

public class StringUtil {

	/** null, "" and blanks count as empty. */
	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}
}
