/*
 * Finishes the activity it holds when clicked, so nothing is shared.
 */
package com.norvenex.zhongchou;

import android.app.Activity;
import android.view.View;

/**
 * 分享网址界面的取消按钮：不分享，关闭界面
 */
class RemoveButtonListener implements View.OnClickListener {
	private final Activity activity;

	RemoveButtonListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
