/*
 * Holds the top bar colour and two null checks; listNotNull returns false for an empty list as
 * well as for null.
 */
package com.norvenex.zhongchou.utils;

import java.util.List;

public class MyConstans {
	/** 顶栏颜色 */
	public static final int bgTopBar = 0xFF1E88E5;

	public static boolean objectNotNull(Object object) {
		return object != null;
	}

	public static boolean listNotNull(List<?> list) {
		return list != null && list.size() > 0;
	}
}
