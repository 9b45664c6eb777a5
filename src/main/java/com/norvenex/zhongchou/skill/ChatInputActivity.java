/*
 * Opens an order's whiteboard URL in WebViewActivity, with tag 11 and a fixed title, through the
 * static start method; the class itself is not an Activity.
 */
package com.norvenex.zhongchou.skill;

import android.app.Activity;
import android.content.Intent;

import com.norvenex.zhongchou.WebViewActivity;

/**
 * 订单的白板：在网页里打开订单的白板地址
 */
public class ChatInputActivity {

	public static void start(Activity activity, String url) {
		Intent intent = new Intent(activity, WebViewActivity.class);
		intent.putExtra("tag", 11);
		intent.putExtra("title", "白板");
		intent.putExtra("url", url);
		activity.startActivity(intent);
	}
}
