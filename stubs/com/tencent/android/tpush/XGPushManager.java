/* Stand-in for the XG (Tencent) push SDK (not served): only the members this app calls. */
package com.tencent.android.tpush;

import java.util.UUID;

import android.content.Context;

/**
 * The push cloud can't be had here: registration answers at once with a token made on the device
 * (a random UUID, kept and given again on later registrations), and nothing is ever pushed.
 */
public class XGPushManager {
	public static void registerPush(Context context, XGIOperateCallback callback) {
		String token = XGPushConfig.getToken(context);
		if (token.length() == 0) {
			token = UUID.randomUUID().toString();
			XGPushConfig.prefs(context).edit().putString(XGPushConfig.KEY_TOKEN, token).commit();
		}
		if (callback != null) {
			callback.onSuccess(token, 0);
		}
	}
}
