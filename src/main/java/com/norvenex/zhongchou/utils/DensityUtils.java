/*
 * Adds dp2px as another name for dip2px; the results are identical.
 */
package com.norvenex.zhongchou.utils;

import android.content.Context;

/**
 * 新版界面使用的名字，与 DensityUtil 相同。
 */
public class DensityUtils extends DensityUtil {

	public static int dp2px(Context context, float dpValue) {
		return dip2px(context, dpValue);
	}
}
