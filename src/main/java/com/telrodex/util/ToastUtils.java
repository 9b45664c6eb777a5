/*
 * Both entry points pass the message to UIHelper.ToastMessage as a short toast, so null or empty
 * messages show nothing.
 */
package com.telrodex.util;

import android.app.Activity;
import android.content.Context;

/**
 * 新版界面的提示，与 UIHelper.ToastMessage 相同。
 */
public class ToastUtils {

	public static void show(Context context, String msg) {
		UIHelper.ToastMessage(context, msg);
	}

	public static void showToast(Activity activity, String msg) {
		UIHelper.ToastMessage(activity, msg);
	}
}
