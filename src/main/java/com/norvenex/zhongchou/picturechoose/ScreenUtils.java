package com.norvenex.zhongchou.picturechoose;

import android.app.Activity;

/**
 * The dranenor picker's ScreenUtils under this package's names.
 */
public class ScreenUtils extends com.dranenor.zhongchou.picturechoose.ScreenUtils {

	/** Reads the screen size from activity (the status bar itself is set by the caller's window flags). */
	public static void setStatusBar(Activity activity) {
		initScreen(activity);
	}

	public static int getScreenWidth() {
		return getScreenW();
	}
}
