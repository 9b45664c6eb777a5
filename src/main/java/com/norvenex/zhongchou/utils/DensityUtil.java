/*
 * Converts dp to pixels for the current screen density and reports the screen size in pixels.
 */
package com.norvenex.zhongchou.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

public class DensityUtil {

	/** dp 转为像素 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to the nearest pixel: 3dp at density 1.5 is 4.5,
		// giving 5 rather than 4.
		return (int) (dpValue * scale + 0.5f);
	}

	/** 屏幕宽高（像素） */
	public static int[] getScreenWidthHeight(Activity activity) {
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		return new int[] { dm.widthPixels, dm.heightPixels };
	}
}
