/*
 * Sends keep-alive requests to IMCloudManager.keepAlive, either at once through sendEvent or later
 * through a Handler on the main thread. sendEvent only logs an event with any other name.
 */
package com.tencent.android.talk.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.android.talk.IMCloudManager;
import com.tencent.android.talk.log.LogUtil;

/** Wakes the IM connection: at once (sendEvent) or after a delay (schedule), e.g. when the network comes back. */
public class AlarmScheduler {
	public static final String KEEPALIVE_EVENT = "com.tencent.android.talk.action.keepalive_event";
	private static final String TAG = AlarmScheduler.class.getSimpleName();

	public static void schedule(final Context context, long delayMillis) {
		// The delayed runnable holds the application context where one exists, not the caller's
		// context. A negative delay is clamped to 0, so the event runs on the next pass of the
		// main looper.
		final Context app = context.getApplicationContext() == null ? context : context.getApplicationContext();
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				sendEvent(app, KEEPALIVE_EVENT);
			}
		}, Math.max(0, delayMillis));
	}

	public static void sendEvent(Context context, String event) {
		LogUtil.info(TAG, "event " + event);
		if (KEEPALIVE_EVENT.equals(event)) {
			IMCloudManager.keepAlive(context);
		}
	}
}
