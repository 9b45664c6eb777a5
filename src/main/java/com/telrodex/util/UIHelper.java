/*
 * Shows toasts. Both short overloads end in the three-argument one, which returns early on a null
 * context or a null or empty message.
 */
package com.telrodex.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 界面提示
 */
public class UIHelper {

	public static void ToastMessage(Context cont, String msg) {
		ToastMessage(cont, msg, Toast.LENGTH_SHORT);
	}

	public static void ToastMessage(Context cont, int msg) {
		// The int is a string resource id, turned into text through the context before showing.
		ToastMessage(cont, cont.getString(msg), Toast.LENGTH_SHORT);
	}

	public static void ToastMessage(Context cont, String msg, int time) {
		if (cont == null || msg == null || msg.length() == 0) {
			return;
		}
		Toast.makeText(cont, msg, time).show();
	}
}
