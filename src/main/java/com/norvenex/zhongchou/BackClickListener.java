/*
 * Closes the activity it was built with when the view it is set on is clicked.
 */
package com.norvenex.zhongchou;

import android.app.Activity;
import android.view.View;

/**
 * 返回按钮：关闭所在界面
 */
public class BackClickListener implements View.OnClickListener {

	private Activity activity;

	public BackClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
