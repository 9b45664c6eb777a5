package com.norvenex.zhongchou.utils;

/**
 * 新版界面的判空，与 MyConstans.objectNotNull 相同。
 */
public class ValidUtils {
	/** 技能列表是否需要重新加载 */
	public static boolean needRefresh = false;

	public static boolean isValid(Object object) {
		return MyConstans.objectNotNull(object);
	}

	public static boolean isNotNull(Object object) {
		return MyConstans.objectNotNull(object);
	}
}
