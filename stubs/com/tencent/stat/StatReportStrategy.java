/* Stand-in for the Tencent MTA statistics SDK (not served): only the members this app calls; it records and sends nothing. */
package com.tencent.stat;

public enum StatReportStrategy {
	APP_LAUNCH
}
