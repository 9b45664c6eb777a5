/*
 * Wraps the system NotificationManager for posting and cancelling notifications by id. Posting
 * again with the same id replaces the notification already shown.
 */
package com.norvenex.zhongchou.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

/**
 * 通知栏：显示和取消通知
 */
public class MyNotificationUtil {
	private NotificationManager manager;

	public MyNotificationUtil(Context context) {
		manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public void notify(int id, Notification notification) {
		manager.notify(id, notification);
	}

	public void cancelNotify(int id) {
		manager.cancel(id);
	}
}
