/* Stand-in for the UMeng social SDK (not served): only the members this app calls. */
package com.umeng.socialize.utils;

/** Writes to android.util.Log. */
public class Log {
	public static void d(String tag, String msg) {
		android.util.Log.d(tag, msg);
	}

	public static void v(String tag, String msg) {
		android.util.Log.v(tag, msg);
	}
}
