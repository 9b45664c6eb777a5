/*
 * Lazily loads the app id and app key from ConfigStore on first request and caches them in static
 * fields. Both getters are static synchronized, so they share the class lock.
 */
package com.tencent.android.talk;

import android.content.Context;

import com.tencent.android.talk.common.ConfigStore;
import com.tencent.android.talk.log.LogUtil;
import com.tencent.android.talk.service.util.StringUtil;

public class ImConfig
{

	private static final String TAG = ImConfig.class.getSimpleName();

	private static String _jreDir = "";

	private static String _key = "";

	private static int _appId = -1;

	private static String _appKey = "";

	public static synchronized int getAppId(Context context)
	{
		// -1 marks "not loaded", so the store is read again on every call until a value arrives; a
		// stored non-Integer value fails the cast, is logged, and leaves -1.
		if (_appId == -1)
		{
			Object value = ConfigStore.getValue(context, "IM_APP_ID", null);
			if (value != null)
			{
				try
				{
					_appId = (Integer) value;
				}
				catch (Exception e)
				{
					LogUtil.error(TAG, "get appid error", e);
				}
			}
		}
		return _appId;
	}

	public static synchronized String getAppKey(Context context)
	{
		// An empty key counts as not loaded; any non-null stored value is converted with
		// String.valueOf.
		if (StringUtil.isEmpty(_appKey))
		{
			Object value = ConfigStore.getValue(context, "IM_APP_KEY", null);
			if (value != null)
			{
				try
				{
					_appKey = String.valueOf(value);
				}
				catch (Exception e)
				{
					LogUtil.error(TAG, "get appid error", e);
				}
			}
		}
		return _appKey;
	}
}
