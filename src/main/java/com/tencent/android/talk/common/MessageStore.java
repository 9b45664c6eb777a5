/*
 * Keeps a local SQLite table of IM messages: saveMessage inserts one row per message,
 * removeMessage deletes rows by seqId, and getMessages returns one two-way conversation a page at
 * a time, newest first. Each public method is synchronized on the class and reaches the database
 * through db(), so setting up the helper and running queries never overlap. Failures are logged
 * and swallowed: a save or removal just does nothing, and a read returns the rows gathered before
 * the error, which may be none.
 */
package com.tencent.android.talk.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tencent.android.talk.IMMessage;
import com.tencent.android.talk.log.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The IM client's own history of messages sent and received (a small SQLite database, im_history.db),
 * read back by IMCloudManager.getHistoryMessagesOfUserId.
 */
public class MessageStore {
	private static final String TAG = MessageStore.class.getSimpleName();
	private static final String TABLE = "im_history";

	/**
	 * Shared by every call, and rebuilt in db() whenever a different application context arrives;
	 * helperContext records which context built it.
	 */
	private static Helper helper;
	private static Context helperContext;

	static class Helper extends SQLiteOpenHelper {
		Helper(Context context) {
			super(context, "im_history.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Only IMMessage's common fields have columns. Subclass fields such as an image's URLs
			// or a voice clip's length are not stored, so getMessages gives every row back as a
			// plain IMMessage.
			db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, status INTEGER, seq_id INTEGER,"
					+ " msg_id INTEGER, from_user TEXT, to_user TEXT, content TEXT, utime INTEGER, type INTEGER,"
					+ " msg_type INTEGER, content_type INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	private static synchronized SQLiteDatabase db(Context context) {
		// Keying on the application context lets Activity contexts from different callers share
		// one helper instead of each building its own.
		Context app = context.getApplicationContext() == null ? context : context.getApplicationContext();
		if (helper == null || helperContext != app) {
			helper = new Helper(app);
			helperContext = app;
		}
		return helper.getWritableDatabase();
	}

	public static synchronized void saveMessage(Context context, IMMessage im) {
		if (context == null || im == null) {
			return;
		}
		try {
			ContentValues v = new ContentValues();
			v.put("status", im.status);
			v.put("seq_id", im.seqId);
			v.put("msg_id", im.msgId);
			v.put("from_user", im.fromUser);
			v.put("to_user", im.toUser);
			v.put("content", im.content);
			v.put("utime", im.utime);
			v.put("type", im.type);
			v.put("msg_type", im.msgType);
			v.put("content_type", im.contentType);
			db(context).insert(TABLE, null, v);
		} catch (Exception e) {
			LogUtil.error(TAG, "save message failed", e);
		}
	}

	/** Removes the stored failed copy of a sent message, by the id of the publish that carried it. */
	public static synchronized void removeMessage(Context context, long seqId) {
		try {
			// Only rows whose type and status are both 1 are deleted, so any other row with the
			// same seqId stays.
			db(context).delete(TABLE, "seq_id = ? AND type = 1 AND status = 1", new String[] { String.valueOf(seqId) });
		} catch (Exception e) {
			LogUtil.error(TAG, "remove message failed", e);
		}
	}

	/** Messages between localUser and peer, newest first, skipping start and giving at most count. */
	public static synchronized List<IMMessage> getMessages(Context context, String localUser, String peer, int start,
			int count) {
		List<IMMessage> list = new ArrayList<IMMessage>();
		if (context == null || localUser == null || peer == null) {
			return list;
		}
		Cursor c = null;
		try {
			// The OR matches both directions of the conversation. The limit string uses SQLite's
			// "offset,count" form: start 20 and count 10 give "20,10", which is rows 21 to 30 of
			// the newest-first order. Negative arguments are clamped to 0, so a count of 0 returns
			// an empty list.
			c = db(context).query(TABLE, null,
					"(from_user = ? AND to_user = ?) OR (from_user = ? AND to_user = ?)",
					new String[] { localUser, peer, peer, localUser }, null, null, "utime DESC, _id DESC",
					Math.max(0, start) + "," + Math.max(0, count));
			while (c.moveToNext()) {
				IMMessage im = new IMMessage(c.getInt(c.getColumnIndex("status")), c.getLong(c.getColumnIndex("seq_id")),
						c.getLong(c.getColumnIndex("msg_id")), c.getString(c.getColumnIndex("from_user")),
						c.getString(c.getColumnIndex("to_user")), c.getString(c.getColumnIndex("content")),
						c.getLong(c.getColumnIndex("utime")), c.getInt(c.getColumnIndex("type")),
						c.getInt(c.getColumnIndex("msg_type")));
				// contentType is not a constructor parameter, so it is set after the object is
				// built.
				im.contentType = c.getInt(c.getColumnIndex("content_type"));
				list.add(im);
			}
		} catch (Exception e) {
			LogUtil.error(TAG, "read history failed", e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return list;
	}
}
