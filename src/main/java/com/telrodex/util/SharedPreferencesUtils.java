/*
 * Reads and writes typed settings in one private preferences file. The runtime class of the value,
 * or of the default, picks the typed put or get. Every write commits before returning, and
 * clearData empties the whole file.
 */
package com.telrodex.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存/读取应用设置。值的类型由所给的值或默认值决定（String、Integer、Boolean、Float、Long）。
 */
public class SharedPreferencesUtils {
	/** 保存在手机里面的文件名 */
	private static final String FILE_NAME = "share_data";

	public static void setParam(Context context, String key, Object object) {
		SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
		if (object instanceof Integer) {
			editor.putInt(key, (Integer) object);
		} else if (object instanceof Boolean) {
			editor.putBoolean(key, (Boolean) object);
		} else if (object instanceof Float) {
			editor.putFloat(key, (Float) object);
		} else if (object instanceof Long) {
			editor.putLong(key, (Long) object);
		} else {
			// Other types, such as Double, are stored as their toString text, so reading them
			// needs a String default. A null value removes the key, as putString with null does.
			editor.putString(key, object == null ? null : object.toString());
		}
		editor.commit();
	}

	/**
	 * 按默认值的类型读取；所存的值类型不同时返回默认值。
	 */
	public static Object getParam(Context context, String key, Object defaultObject) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		try {
			if (defaultObject instanceof Integer) {
				return sp.getInt(key, (Integer) defaultObject);
			} else if (defaultObject instanceof Boolean) {
				return sp.getBoolean(key, (Boolean) defaultObject);
			} else if (defaultObject instanceof Float) {
				return sp.getFloat(key, (Float) defaultObject);
			} else if (defaultObject instanceof Long) {
				return sp.getLong(key, (Long) defaultObject);
			}
			// A default of any other type, or null, is read as a String.
			return sp.getString(key, defaultObject == null ? null : defaultObject.toString());
		} catch (ClassCastException e) {
			return defaultObject;
		}
	}

	/** 清除所有数据 */
	public static void clearData(Context context) {
		context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().clear().commit();
	}
}
