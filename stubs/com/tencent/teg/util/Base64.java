/* Stand-in for com.tencent.teg.util of the XG/IM SDK (not served): only the members this app calls. */
package com.tencent.teg.util;

/** The shape of android.util.Base64, which does the work. */
public class Base64 {
	public static byte[] decode(String str, int flags) {
		return android.util.Base64.decode(str, flags);
	}
}
