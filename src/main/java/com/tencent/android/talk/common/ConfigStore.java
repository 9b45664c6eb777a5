package com.tencent.android.talk.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/** The IM settings (IM_APP_ID, IM_APP_KEY ...) from the application's meta-data in the manifest. */
public class ConfigStore {

	/** The meta-data value of key, or def when there is none. */
	public static Object getValue(Context context, String key, Object def) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle meta = info.metaData;
			if (meta != null && meta.containsKey(key)) {
				return meta.get(key);
			}
		} catch (Exception e) {
			// no package info: the default
		}
		return def;
	}
}
