package com.dranenor.zhongchou.picturechoose;

import android.app.Activity;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Screen size in pixels, read from an activity by initScreen (before that, from the system).
 */
public class ScreenUtils {

	private static int screenW;
	private static int screenH;

	public static void initScreen(Activity activity) {
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		screenW = dm.widthPixels;
		screenH = dm.heightPixels;
	}

	public static int getScreenW() {
		if (screenW <= 0) {
			return Resources.getSystem().getDisplayMetrics().widthPixels;
		}
		return screenW;
	}
}
