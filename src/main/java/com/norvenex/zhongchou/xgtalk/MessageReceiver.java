package com.norvenex.zhongchou.xgtalk;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.norvenex.zhongchou.ExitActivity;
import com.norvenex.zhongchou.MainActivity;
import com.norvenex.zhongchou.R;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushTextMessage;

import org.json.JSONObject;

/**
 * The app's XG push handler: every push is kept (NotificationService) and shown as a notice that opens the app. A
 * "forced offline" push (custom content {"type":"relogin","key":...}: the account signed in on another phone)
 * also sets the ExitActivity.RE_LOGIN_* preferences, so the main screen shows the offline notice and may sign in
 * again with the key; the notice is shown at once when the app is in front.
 */
public class MessageReceiver extends XGPushBaseReceiver {
	public static final String CHANNEL_ID = "xg_push";
	/** Ids of push notices, clear of the chat notices' small ids. */
	public static final int RELOGIN_NOTIFY_ID = 10000;
	private static int nextNotifyId = RELOGIN_NOTIFY_ID + 1;

	@Override
	public void onTextMessage(Context context, XGPushTextMessage message) {
		Log.d("MessageReceiver", "push " + message);
		String type = "";
		String key = "";
		try {
			if (!TextUtils.isEmpty(message.getCustomContent())) {
				JSONObject custom = new JSONObject(message.getCustomContent());
				type = custom.optString("type");
				key = custom.optString("key");
			}
		} catch (Exception e) {
			Log.w("MessageReceiver", "custom content is not JSON: " + message.getCustomContent());
		}
		NotificationService.getInstance(context).save("", message.getTitle(), message.getContent(),
				MainActivity.class.getName(), type);
		if ("relogin".equals(type)) {
			SharedPreferences.Editor editor = context.getSharedPreferences(ExitActivity.RE_LOGIN_NAME,
					Context.MODE_PRIVATE).edit();
			editor.putBoolean(ExitActivity.RE_LOGIN_KEY, true);
			editor.putString(ExitActivity.RE_LOGIN_POST_KEY, key);
			if (!TextUtils.isEmpty(message.getContent())) {
				editor.putString(ExitActivity.RE_LOGIN_CONTENT, message.getContent());
			}
			editor.putInt(ExitActivity.RE_LOGIN_NOTIFIYID, RELOGIN_NOTIFY_ID);
			editor.commit();
			show(context, RELOGIN_NOTIFY_ID, message);
			if (DemoUtil.isAppOnForeground(context)) {
				Intent intent = new Intent(context, ExitActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		} else {
			show(context, nextNotifyId++, message);
		}
	}

	private static void show(Context context, int id, XGPushTextMessage message) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= 26) {
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "推送消息",
					NotificationManager.IMPORTANCE_DEFAULT));
		}
		Intent open = new Intent(context, MainActivity.class);
		open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pi = PendingIntent.getActivity(context, id, open,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		String title = TextUtils.isEmpty(message.getTitle()) ? context.getString(R.string.app_name) : message.getTitle();
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
				.setSmallIcon(R.drawable.ic_launcher).setContentTitle(title).setContentText(message.getContent())
				.setAutoCancel(true).setContentIntent(pi);
		nm.notify(id, builder.build());
	}
}
