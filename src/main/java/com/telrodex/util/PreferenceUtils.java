/*
 * Writes one setting through SharedPreferencesUtils.setParam, so it uses the same file and the
 * same type rules.
 */
package com.telrodex.util;

import android.content.Context;

/**
 * 偏好设置（与 SharedPreferencesUtils 同一份）
 */
public class PreferenceUtils {

	public static void put(Context context, String key, Object value) {
		SharedPreferencesUtils.setParam(context, key, value);
	}
}
