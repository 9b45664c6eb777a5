/* Stand-in for the XG (Tencent) push SDK (not served): only the members this app calls. */
package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;

/** The device token given by XGPushManager.registerPush, kept in the stand-in's own preferences. */
public class XGPushConfig {
	static final String PREFS = "xg_push_stand_in";
	static final String KEY_TOKEN = "token";

	static SharedPreferences prefs(Context context) {
		return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/** The token of this device, or "" before the first registration. */
	public static String getToken(Context context) {
		return prefs(context).getString(KEY_TOKEN, "");
	}
}
