/*
 * Share action for an order: passes the content, URL and title to the app's Umeng share panel,
 * using the activity's share controller.
 */
package com.norvenex.zhongchou.skill;

import android.app.Activity;
import android.graphics.Bitmap;

import com.norvenex.zhongchou.MyApplication;
import com.norvenex.zhongchou.utils.ShareUtils;

/**
 * 订单的"更多"：分享订单合同
 */
public class MarketItemTaskOpertaion {
	private Activity activity;

	public MarketItemTaskOpertaion(Activity activity) {
		this.activity = activity;
	}

	public void showShareBottomPanel(Bitmap image, String url, String title, String content) {
		ShareUtils.openUmengShare(content, url, title, MyApplication.getUmentControl(activity), activity);
	}
}
