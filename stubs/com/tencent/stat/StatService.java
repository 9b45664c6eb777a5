/* Stand-in for the Tencent MTA statistics SDK (not served): only the members this app calls; it records and sends nothing. */
package com.tencent.stat;

import android.content.Context;

public class StatService {
	/** Starts nothing: no statistics are gathered or sent. */
	public static boolean startStatService(Context context, String appKey, String sdkVersion)
			throws MtaSDkException {
		return true;
	}
}
