/* Stand-in for the NIM UIKit screen helper (not served): dp to pixels. */
package com.netease.nim.uikit.common.util.sys;

import android.content.res.Resources;

public class ScreenUtil {

	public static int dip2px(float dipValue) {
		return (int) (dipValue * Resources.getSystem().getDisplayMetrics().density + 0.5f);
	}
}
