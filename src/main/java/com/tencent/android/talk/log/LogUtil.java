/*
 * Static wrappers over android.util.Log, one per level, with trace logging at verbose.
 * String.valueOf turns a null message into the text "null", so Log never receives a null message.
 */
package com.tencent.android.talk.log;

import android.util.Log;

/** The IM client's log, over android.util.Log. */
public class LogUtil {

	public static void debug(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void info(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void info(String tag, String msg, Throwable t) {
		Log.i(tag, String.valueOf(msg), t);
	}

	public static void warn(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public static void error(String tag, String msg, Throwable t) {
		Log.e(tag, String.valueOf(msg), t);
	}

	public static void trace(String tag, String msg, Throwable t) {
		Log.v(tag, String.valueOf(msg), t);
	}
}
