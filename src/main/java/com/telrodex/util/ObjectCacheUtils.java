/*
 * Returns an object stored under the key, fetched through MyApplication's instance. The caller
 * must cast it.
 */
package com.telrodex.util;

import android.app.Activity;

import com.norvenex.zhongchou.MyApplication;

/**
 * 读 MyApplication.saveObject 存下的对象
 */
public class ObjectCacheUtils {

	public static Object readObject(Activity activity, String key) {
		return MyApplication.getInstance().readObject(key);
	}
}
