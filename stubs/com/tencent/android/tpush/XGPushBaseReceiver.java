/* Stand-in for the XG (Tencent) push SDK (not served): only the members this app calls. */
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Receives the pushes that the push service delivers to this app (action ACTION_PUSH_MESSAGE). */
public abstract class XGPushBaseReceiver extends BroadcastReceiver {
	public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (context == null || intent == null || !ACTION_PUSH_MESSAGE.equals(intent.getAction())) {
			return;
		}
		onTextMessage(context, new XGPushTextMessage(intent.getStringExtra("title"), intent.getStringExtra("content"),
				intent.getStringExtra("custom_content")));
	}

	/** A message pushed to this device: title, text and the sender's custom content (JSON text, or ""). */
	public abstract void onTextMessage(Context context, XGPushTextMessage message);
}
