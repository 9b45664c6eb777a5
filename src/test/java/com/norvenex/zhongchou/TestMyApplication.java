package com.norvenex.zhongchou;

import com.norvenex.standin.StandInServer;

/**
 * Robolectric creates this instead of MyApplication (the "Test" prefix): the stand-in server is started, and
 * URLs.HOST pointed at it, before the app's code runs; the static state a previous test left is cleared.
 */
public class TestMyApplication extends MyApplication {
	static {
		try {
			StandInServer.start();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onCreate() {
		userId = null;
		userInfo = null;
		accountRemain = -1;
		accountScore = -1;
		com.norvenex.zhongchou.xgtalk.DataHelper.USER_ID = "";
		BaseActivity.swipeBackLayout.enabled = true;
		BaseActivity.swipeBackLayout.sliding = true;
		BaseActivity.swipeBackLayout.swipeEnabled = true;
		super.onCreate();
	}
}
