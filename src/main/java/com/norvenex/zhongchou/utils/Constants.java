package com.norvenex.zhongchou.utils;

/**
 * 界面之间传递结果用的常量
 */
public class Constants {

	/** 分类选择界面返回的结果码 */
	public static final int CATEGORY_RESULT_CODE = 1;
}
