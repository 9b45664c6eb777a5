/*
 * Shows one of two prompt dialogs that send the user elsewhere: binding a phone number, or topping
 * up the account balance. Each dialog has a confirm button that opens the matching screen and a
 * cancel button.
 */
package com.norvenex.zhongchou.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.norvenex.zhongchou.AccountRemainActivity;
import com.norvenex.zhongchou.BindPhoneActivity;

/**
 * 两个关卡提示：未绑定手机号（去绑定），余额不足（去充值）。
 */
public class DialogUtils {

	public static void showBindDialog(final Activity activity) {
		// A null listener on the cancel button makes it just close the dialog.
		new AlertDialog.Builder(activity).setTitle("提示").setMessage("请先绑定手机号")
				.setPositiveButton("去绑定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The dialog closes by itself on the button press, and the current screen
						// stays underneath the new one.
						activity.startActivity(new Intent(activity, BindPhoneActivity.class));
					}
				}).setNegativeButton("取消", null).show();
	}

	/**
	 * Only the title varies per caller; the message is fixed.
	 */
	public static void showPayDialog(final Activity activity, String title) {
		new AlertDialog.Builder(activity).setTitle(title).setMessage("账户余额不足，请先充值")
				.setPositiveButton("去充值", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.startActivity(new Intent(activity, AccountRemainActivity.class));
					}
				}).setNegativeButton("取消", null).show();
	}
}
