/*
 * Dialog handler that submits the purchase through the activity whichever button it is attached
 * to, since which is ignored; the activity must be a VipCenterActivity.
 */
package com.norvenex.zhongchou.vip;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * 确认购买（或赠送）会员
 */
public class ConfirmClickListener implements DialogInterface.OnClickListener {
	private VipCenterActivity activity;

	public ConfirmClickListener(Activity activity) {
		this.activity = (VipCenterActivity) activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.submitPurchase();
	}
}
