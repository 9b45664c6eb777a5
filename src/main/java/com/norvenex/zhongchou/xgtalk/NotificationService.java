/*
 * Stores each received push notice as a row of the notification table and counts those rows,
 * through one shared instance bound to the application context. It holds no database field and
 * asks DBOpenHelper for the writable database on each call, and both methods are synchronized on
 * the instance.
 */
package com.norvenex.zhongchou.xgtalk;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norvenex.zhongchou.MyApplication;

/** The push notices this device received (table "notification" of XGExample.db). */
public class NotificationService {
	private static NotificationService instance;

	private final Context context;
	private final DBOpenHelper helper;

	private NotificationService(Context context) {
		this.context = context;
		helper = new DBOpenHelper(context);
	}

	public static synchronized NotificationService getInstance(Context context) {
		// A null context uses the application singleton; otherwise the application context, or the
		// given one when there is none.
		Context app = context == null ? MyApplication.getInstance()
				: (context.getApplicationContext() == null ? context : context.getApplicationContext());
		// Unlike MyDBAdapter, any change of context, even to null, builds a new instance.
		if (instance == null || instance.context != app) {
			instance = new NotificationService(app);
		}
		return instance;
	}

	/** Keeps one notice; update_time is the time it came, in milliseconds. */
	public synchronized void save(String msgId, String title, String content, String activity, String actionType) {
		ContentValues v = new ContentValues();
		v.put("msg_id", msgId);
		v.put("title", title);
		v.put("content", content);
		v.put("activity", activity);
		v.put("notificationActionType", actionType);
		// Stored as decimal millisecond text, e.g. 1500 ms is kept as "1500".
		v.put("update_time", String.valueOf(System.currentTimeMillis()));
		helper.getWritableDatabase().insert("notification", null, v);
	}

	public synchronized int getCount() {
		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor c = db.rawQuery("SELECT COUNT(*) FROM notification", null);
		try {
			// COUNT(*) without grouping returns exactly one row, so the 0 branch is only a
			// fallback.
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}
}
