package com.tencent.android.talk.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

import com.tencent.android.talk.log.LogUtil;

/** Keeps the IM connection's receivers; the connection itself lives in the push service of this process. */
public class KeepAliveHelper {
	private static final String TAG = KeepAliveHelper.class.getSimpleName();

	/**
	 * The pid of another process that holds the IM connection for this app and so handles its messages,
	 * or 0 when this process does (always here: the push service runs in-process).
	 */
	public static int getPid(Context context) {
		return 0;
	}

	public static void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= 33) {
			// only this app's own broadcasts
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, filter);
		}
		ReceiverRegistry.getInstance().add(receiver);
	}

	/** Unregisters a receiver; one that is not registered is let be. */
	public static void unregisterReceiver(Context context, BroadcastReceiver receiver) {
		if (context == null || receiver == null) {
			return;
		}
		ReceiverRegistry.getInstance().remove(receiver);
		try {
			context.unregisterReceiver(receiver);
		} catch (IllegalArgumentException e) {
			LogUtil.debug(TAG, "receiver was not registered");
		}
	}
}
