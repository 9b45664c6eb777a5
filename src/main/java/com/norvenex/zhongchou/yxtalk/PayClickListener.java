/*
 * Hands a tap on the pay button to the activity's submitPayment and ignores the tapped view.
 */
package com.norvenex.zhongchou.yxtalk;

import android.view.View;

/**
 * 红包照片的付款按钮
 */
class PayClickListener implements View.OnClickListener {
	private final RedPicPayActivity activity;

	PayClickListener(RedPicPayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.submitPayment();
	}
}
