/*
 * Dialog handler that opens AccountRemainActivity with pay true for a result, whichever button it
 * belongs to; the result comes back to the given activity's onActivityResult with request code 0.
 */
package com.norvenex.zhongchou.vip;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.norvenex.zhongchou.AccountRemainActivity;

/**
 * 余额不足时去充值；充值页以 "pay" 打开，成功后返回 RESULT_OK（请求码 0）
 */
public class RechargeClickListener implements DialogInterface.OnClickListener {
	private Activity activity;

	public RechargeClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent(activity, AccountRemainActivity.class);
		intent.putExtra("pay", true);
		activity.startActivityForResult(intent, 0);
	}
}
