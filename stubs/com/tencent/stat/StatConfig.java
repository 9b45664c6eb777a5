/* Stand-in for the Tencent MTA statistics SDK (not served): only the members this app calls; it records and sends nothing. */
package com.tencent.stat;

/** Settings of a statistics service that does not run: they change nothing. */
public class StatConfig {
	public static void setDebugEnable(boolean enable) {
	}

	public static void setAutoExceptionCaught(boolean caught) {
	}

	public static void setStatSendStrategy(StatReportStrategy strategy) {
	}
}
