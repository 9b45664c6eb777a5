/*
 * Gates actions behind login: when no one is logged in, it opens the login screen with a slide-in
 * animation and tells the caller to stop.
 */
package com.norvenex.zhongchou.utils;

import android.app.Activity;
import android.content.Intent;

import com.norvenex.zhongchou.LoginActivity;
import com.norvenex.zhongchou.MyApplication;
import com.norvenex.zhongchou.R;

/**
 * 登录关卡与界面切换动画。
 */
public class AnimUtils {

	/**
	 * 未登录时打开登录界面并返回 true；已登录返回 false，调用者继续自己的操作。
	 */
	public static boolean startActivityLogin(Activity activity) {
		if (MyApplication.getIsLogin()) {
			return false;
		}
		activity.startActivity(new Intent(activity, LoginActivity.class));
		// The transition override applies to the activity start just made, so it has to follow
		// startActivity directly.
		activity.overridePendingTransition(R.anim.search_in, R.anim.base_slide_remain);
		return true;
	}
}
