/*
 * Static helpers that read the screen width from display metrics, a device id from
 * Settings.Secure, and the installed version name from the package manager.
 */
package com.telrodex.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

/**
 * 设备与应用信息
 */
public class CommonUtil {

	/** 屏幕宽度（像素） */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * 设备标识：不能读取电话信息时用 ANDROID_ID；都没有时为空串。
	 */
	public static String getIMEI(Activity activity) {
		String id = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		// A null id becomes "", so callers always get a string.
		return id == null ? "" : id;
	}

	/** 软件版本名 */
	public static String getSoftCode(Activity activity) {
		try {
			return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// "" is returned when the lookup of the app's own package throws.
			return "";
		}
	}
}
