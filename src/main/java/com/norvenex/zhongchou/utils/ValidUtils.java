package com.norvenex.zhongchou.utils;

/**
 * 新版界面的判空，与 MyConstans.objectNotNull 相同。
 */
public class ValidUtils {
	/** 技能列表是否需要重新加载 */
	public static boolean needRefresh = false;

	/** 技能标签的字色和底色，同一下标配成一对 */
	public static int[] TEXT_COLORS = { com.norvenex.zhongchou.R.color.skill_tag_text_0, com.norvenex.zhongchou.R.color.skill_tag_text_1,
			com.norvenex.zhongchou.R.color.skill_tag_text_2, com.norvenex.zhongchou.R.color.skill_tag_text_3 };
	public static int[] BACKGROUND_RESOURCES = { com.norvenex.zhongchou.R.drawable.skill_tag_bg_0, com.norvenex.zhongchou.R.drawable.skill_tag_bg_1,
			com.norvenex.zhongchou.R.drawable.skill_tag_bg_2, com.norvenex.zhongchou.R.drawable.skill_tag_bg_3 };

	public static boolean isValid(Object object) {
		return MyConstans.objectNotNull(object);
	}

	public static boolean isNotNull(Object object) {
		return MyConstans.objectNotNull(object);
	}
}
