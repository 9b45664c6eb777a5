/*
 * Turns the broadcast from a tapped chat notice into a launch of IMDetailActivity, passing on the
 * serialized message and nickname extras unchanged.
 */
package com.norvenex.zhongchou.xgtalk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 点了聊天消息的通知（DemoUtil.showNotifation 发出的 com.xiaoshuid.zhongchou.SHOWIM）：打开和发消息的人的聊天
 */
public class ShowIMReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent in = new Intent(context, IMDetailActivity.class);
		in.putExtra("immsg", intent.getSerializableExtra("immsg"));
		in.putExtra("nickname", intent.getStringExtra("nickname"));
		// A receiver's context is not an Activity, so starting one needs a new task.
		in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(in);
	}
}
