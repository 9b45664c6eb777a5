/*
 * Reads and writes the chat data through one lazily opened writable SQLite handle that every
 * method reaches through db(). Contact, unread and notification rows are found with the same PAIR
 * selection of my id and contact id, while single messages are found, updated and deleted by their
 * utime text. Times, send states and utimes are stored as decimal text, and toLong parses them
 * back, treating anything unreadable as 0. Each public method is synchronized on the shared
 * instance, so a read followed by a write, as in addUnread or updateContactTime, cannot interleave
 * with another call.
 */
package com.norvenex.zhongchou.xgtalk;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.norvenex.zhongchou.MyApplication;
import com.tencent.android.talk.IMMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * The local chat database (XGExample.db through DBOpenHelper), one instance for the app: contacts with their names
 * and the times the other user last entered / left the chat with us, the messages of each chat, unread counts and
 * the notification id of each chat. Rows are keyed by (my id, contact id).
 */
public class MyDBAdapter {
	/**
	 * Shared adapter; getInstance replaces it when a different non-null context arrives.
	 */
	private static MyDBAdapter instance;

	private final Context context;
	/**
	 * Kept so db() can reopen the database after closeDB().
	 */
	private final DBOpenHelper helper;
	/**
	 * Null until first use and after closeDB(); read through db() so a closed handle is reopened.
	 */
	private SQLiteDatabase db;

	private MyDBAdapter(Context context) {
		this.context = context;
		helper = new DBOpenHelper(context);
	}

	/** The app's instance (a null context means the application's). */
	public static synchronized MyDBAdapter getInstance(Context context) {
		// A null context falls back to the application singleton; otherwise the application
		// context is preferred, and the given context is used only when it has none.
		Context app = context == null ? MyApplication.getInstance()
				: (context.getApplicationContext() == null ? context : context.getApplicationContext());
		// A new adapter is built when none exists or when a non-null context differs from the
		// stored one; a null app keeps the current instance.
		if (instance == null || (app != null && instance.context != app)) {
			instance = new MyDBAdapter(app);
		}
		return instance;
	}

	/**
	 * Only forces the lazy open early; every other method opens on demand anyway.
	 */
	public synchronized void openDB() {
		db();
	}

	/** Closes the database; the next call opens it again. */
	public synchronized void closeDB() {
		if (db != null && db.isOpen()) {
			db.close();
		}
		// Cleared even when the handle was already closed, so the next db() call opens a fresh
		// one.
		db = null;
	}

	private SQLiteDatabase db() {
		// Covers both the first call and a handle closed by closeDB().
		if (db == null || !db.isOpen()) {
			db = helper.getWritableDatabase();
		}
		return db;
	}

	/**
	 * Android rejects null selection arguments, so each null becomes an empty string; a null id
	 * therefore matches rows whose id is the empty string.
	 */
	private static String[] args(String... values) {
		String[] out = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			out[i] = values[i] == null ? "" : values[i];
		}
		return out;
	}

	/**
	 * Used with args(myId, contactId) in that order by every per-chat lookup, update and delete.
	 */
	private static final String PAIR = DBOpenHelper.MY_ID + " = ? AND " + DBOpenHelper.CONTACT_ID + " = ?";

	// ---- contacts

	public synchronized boolean isExistID(String myId, String contactId) {
		// Fetches only the row id; any matching row means the pair exists.
		Cursor c = db().query(DBOpenHelper.CONTACT_TABLE, new String[] { DBOpenHelper.TABLE_ID }, PAIR,
				args(myId, contactId), null, null, null);
		try {
			return c.moveToFirst();
		} finally {
			c.close();
		}
	}

	/** Adds a contact (once per pair) with its display name. */
	public synchronized void insert(String myId, String contactId, String name) {
		// An existing pair only has its name refreshed, so calls through this method keep one
		// contact row per pair.
		if (isExistID(myId, contactId)) {
			updateName(myId, contactId, name);
			return;
		}
		ContentValues v = new ContentValues();
		v.put(DBOpenHelper.MY_ID, myId);
		v.put(DBOpenHelper.CONTACT_ID, contactId);
		v.put(DBOpenHelper.CONTACT_NAME, name);
		// Times start as the text 0, which the time getters read back as never.
		v.put(DBOpenHelper.LAST_IN_TIME, "0");
		v.put(DBOpenHelper.LAST_OUT_TIME, "0");
		db().insert(DBOpenHelper.CONTACT_TABLE, null, v);
	}

	public synchronized void updateName(String myId, String contactId, String name) {
		// An empty name leaves the stored one, so a blank name cannot wipe a known one.
		if (TextUtils.isEmpty(name)) {
			return;
		}
		ContentValues v = new ContentValues();
		v.put(DBOpenHelper.CONTACT_NAME, name);
		db().update(DBOpenHelper.CONTACT_TABLE, v, PAIR, args(myId, contactId));
	}

	/** The contact's name, or its id when no name is known. */
	public synchronized String getNameById(String myId, String contactId) {
		String name = contactString(myId, contactId, DBOpenHelper.CONTACT_NAME);
		// Falls back to the contact id, and to an empty string when that id is null; e.g. contact
		// u1 with no stored name yields u1.
		return TextUtils.isEmpty(name) ? (contactId == null ? "" : contactId) : name;
	}

	/** When the contact last entered the chat with me (0 never). */
	public synchronized long getInTimeById(String myId, String contactId) {
		return toLong(contactString(myId, contactId, DBOpenHelper.LAST_IN_TIME));
	}

	/** When the contact last left the chat with me (0 never). */
	public synchronized long getOutTimeById(String myId, String contactId) {
		return toLong(contactString(myId, contactId, DBOpenHelper.LAST_OUT_TIME));
	}

	public synchronized void updateInTime(String myId, String contactId, long time) {
		updateContactTime(myId, contactId, DBOpenHelper.LAST_IN_TIME, time);
	}

	public synchronized void updateOutTime(String myId, String contactId, long time) {
		updateContactTime(myId, contactId, DBOpenHelper.LAST_OUT_TIME, time);
	}

	private void updateContactTime(String myId, String contactId, String column, long time) {
		// Without a contact row the update below would change nothing, so the contact is first
		// created with its id as its name.
		if (!isExistID(myId, contactId)) {
			insert(myId, contactId, contactId);
		}
		ContentValues v = new ContentValues();
		// Kept as text like the defaults in insert; e.g. time 12345 is stored as "12345".
		v.put(column, String.valueOf(time));
		db().update(DBOpenHelper.CONTACT_TABLE, v, PAIR, args(myId, contactId));
	}

	private String contactString(String myId, String contactId, String column) {
		Cursor c = db().query(DBOpenHelper.CONTACT_TABLE, new String[] { column }, PAIR, args(myId, contactId), null,
				null, null);
		try {
			// Null when the pair has no row; callers turn it into the contact id or 0.
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	private static long toLong(String s) {
		try {
			// Null, empty or non-numeric text gives 0; e.g. "42" gives 42 and "abc" gives 0.
			return s == null ? 0 : Long.parseLong(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	// ---- messages

	/** Stores one chat row; message.type says whether it was received (0) or sent (1). */
	public synchronized void insertMsg(MyIMMessage msg) {
		IMMessage m = msg.message;
		ContentValues v = new ContentValues();
		v.put(DBOpenHelper.MY_ID, msg.myId);
		v.put(DBOpenHelper.CONTACT_ID, msg.userId);
		// The state is stored as text, e.g. -1 as "-1", and read() parses it back through toLong.
		v.put(DBOpenHelper.MESSAGE_SUCCESS, String.valueOf(msg.isSuccessed));
		v.put(DBOpenHelper.MESSAGE_TYPE, m.type);
		v.put(DBOpenHelper.MESSAGE_CONTENT, m.content);
		v.put(DBOpenHelper.MESSAGE_CONTENT_TYPE, m.contentType);
		// This utime text is the key that the update, delete and lookup-by-time methods match on.
		v.put(DBOpenHelper.MESSAGE_UTIME, String.valueOf(m.utime));
		v.put(DBOpenHelper.MESSAGE_FROM_USER, m.fromUser);
		v.put(DBOpenHelper.MESSAGE_TO_USER, m.toUser);
		v.put(DBOpenHelper.MESSAGE_LOCAL_IMG, msg.localImageUrl);
		v.put(DBOpenHelper.MESSAGE_SMALL_IMG, msg.smallImageUrl);
		v.put(DBOpenHelper.MESSAGE_BIG_IMG, msg.bigImageUrl);
		v.put(DBOpenHelper.MESSAGE_VOICE_LOCALPATH, msg.voiceLocalPath);
		v.put(DBOpenHelper.MESSAGE_VOICE_REMOTEPATH, msg.voiceRemotePath);
		v.put(DBOpenHelper.MESSAGE_VOICE_TIME, msg.voiceTime);
		db().insert(DBOpenHelper.MESSAGE_TABLE, null, v);
	}

	/** Sets the send state (0 sent, 1 failed, -1 sending) of the message written at utime. */
	public synchronized void updateMessageWithTime(String utime, int isSuccessed) {
		ContentValues v = new ContentValues();
		v.put(DBOpenHelper.MESSAGE_SUCCESS, String.valueOf(isSuccessed));
		// Matches on the time text alone, so rows with that utime in any chat are all updated.
		db().update(DBOpenHelper.MESSAGE_TABLE, v, DBOpenHelper.MESSAGE_UTIME + " = ?", args(utime));
	}

	public synchronized void deleteMessageWithTime(String utime) {
		// Removes rows whose utime text equals the argument, in any chat.
		db().delete(DBOpenHelper.MESSAGE_TABLE, DBOpenHelper.MESSAGE_UTIME + " = ?", args(utime));
	}

	/** The message written at utime; an empty one (sent, state 0) when there is none. */
	public synchronized MyIMMessage getMessageByTime(String utime) {
		Cursor c = db().query(DBOpenHelper.MESSAGE_TABLE, null, DBOpenHelper.MESSAGE_UTIME + " = ?", args(utime), null,
				null, DBOpenHelper.TABLE_ID + " DESC", "1");
		try {
			// Callers get a blank message instead of null.
			return c.moveToFirst() ? read(c) : new MyIMMessage();
		} finally {
			c.close();
		}
	}

	/** The newest count messages of a chat, newest first. */
	public synchronized List<MyIMMessage> getMessages(String myId, String contactId, int count) {
		List<MyIMMessage> list = new ArrayList<MyIMMessage>();
		// Casting sorts times as numbers, so 100 comes after 99 rather than before it as text
		// would; equal times fall back to the newest row id first.
		Cursor c = db().query(DBOpenHelper.MESSAGE_TABLE, null, PAIR, args(myId, contactId), null, null,
				"CAST(" + DBOpenHelper.MESSAGE_UTIME + " AS INTEGER) DESC, " + DBOpenHelper.TABLE_ID + " DESC",
				String.valueOf(Math.max(1, count)));
		try {
			while (c.moveToNext()) {
				list.add(read(c));
			}
		} finally {
			c.close();
		}
		return list;
	}

	/** The addresses of the big pictures of a chat, oldest first (the local file for one sent from here). */
	public synchronized ArrayList<String> getAllImage(String myId, String contactId) {
		ArrayList<String> list = new ArrayList<String>();
		// Only rows of content type 1 are read; their picture addresses are collected below, in
		// ascending numeric time.
		Cursor c = db().query(DBOpenHelper.MESSAGE_TABLE, null, PAIR + " AND " + DBOpenHelper.MESSAGE_CONTENT_TYPE + " = 1",
				args(myId, contactId), null, null, "CAST(" + DBOpenHelper.MESSAGE_UTIME + " AS INTEGER) ASC");
		try {
			while (c.moveToNext()) {
				MyIMMessage m = read(c);
				// Prefers the big picture address and falls back to the local file; rows with
				// neither are skipped, so the list can be shorter than the number of rows.
				String url = !TextUtils.isEmpty(m.bigImageUrl) ? m.bigImageUrl : m.localImageUrl;
				if (!TextUtils.isEmpty(url)) {
					list.add(url);
				}
			}
		} finally {
			c.close();
		}
		return list;
	}

	/**
	 * Queries pass null as the column list, so every column is present; each one is located by
	 * name with getColumnIndex.
	 */
	private MyIMMessage read(Cursor c) {
		MyIMMessage msg = new MyIMMessage();
		msg.myId = c.getString(c.getColumnIndex(DBOpenHelper.MY_ID));
		msg.userId = c.getString(c.getColumnIndex(DBOpenHelper.CONTACT_ID));
		// An unreadable stored state parses to 0, the sent state.
		msg.isSuccessed = (int) toLong(c.getString(c.getColumnIndex(DBOpenHelper.MESSAGE_SUCCESS)));
		msg.localImageUrl = c.getString(c.getColumnIndex(DBOpenHelper.MESSAGE_LOCAL_IMG));
		msg.smallImageUrl = c.getString(c.getColumnIndex(DBOpenHelper.MESSAGE_SMALL_IMG));
		msg.bigImageUrl = c.getString(c.getColumnIndex(DBOpenHelper.MESSAGE_BIG_IMG));
		msg.voiceLocalPath = c.getString(c.getColumnIndex(DBOpenHelper.MESSAGE_VOICE_LOCALPATH));
		msg.voiceRemotePath = c.getString(c.getColumnIndex(DBOpenHelper.MESSAGE_VOICE_REMOTEPATH));
		msg.voiceTime = c.getInt(c.getColumnIndex(DBOpenHelper.MESSAGE_VOICE_TIME));
		IMMessage m = msg.message;
		m.type = c.getInt(c.getColumnIndex(DBOpenHelper.MESSAGE_TYPE));
		String content = c.getString(c.getColumnIndex(DBOpenHelper.MESSAGE_CONTENT));
		// Null content becomes an empty string so callers can use it directly.
		m.content = content == null ? "" : content;
		m.contentType = c.getInt(c.getColumnIndex(DBOpenHelper.MESSAGE_CONTENT_TYPE));
		m.utime = toLong(c.getString(c.getColumnIndex(DBOpenHelper.MESSAGE_UTIME)));
		m.fromUser = c.getString(c.getColumnIndex(DBOpenHelper.MESSAGE_FROM_USER));
		m.toUser = c.getString(c.getColumnIndex(DBOpenHelper.MESSAGE_TO_USER));
		// Only a failed send (1) gives status 1; sent (0) and sending (-1) both give 0.
		m.status = msg.isSuccessed == 1 ? 1 : 0;
		return msg;
	}

	// ---- unread counts

	public synchronized int getUnreadCountOfId(String myId, String contactId) {
		Cursor c = db().query(DBOpenHelper.UNREAD_MSG_TABLE, new String[] { DBOpenHelper.UNREAD_MSG_NUMBER }, PAIR,
				args(myId, contactId), null, null, null);
		try {
			// No row for the pair means no unread messages.
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	public synchronized int getAllUnreadCount(String myId) {
		Cursor c = db().rawQuery("SELECT SUM(" + DBOpenHelper.UNREAD_MSG_NUMBER + ") FROM "
				+ DBOpenHelper.UNREAD_MSG_TABLE + " WHERE " + DBOpenHelper.MY_ID + " = ?", args(myId));
		try {
			// SUM over no rows is NULL, which getInt reads as 0; rows holding 2 and 3 give 5.
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	/** One more unread message in the chat with contactId. */
	public synchronized void addUnread(String myId, String contactId) {
		// The count is read and then written under the instance lock, so two calls cannot both
		// read the same old value.
		int count = getUnreadCountOfId(myId, contactId);
		ContentValues v = new ContentValues();
		v.put(DBOpenHelper.UNREAD_MSG_NUMBER, count + 1);
		// Update first; when no row changed the pair has no counter yet, so one is inserted. The
		// first message reads 0 and inserts 1, and the second updates it to 2.
		if (db().update(DBOpenHelper.UNREAD_MSG_TABLE, v, PAIR, args(myId, contactId)) == 0) {
			v.put(DBOpenHelper.MY_ID, myId);
			v.put(DBOpenHelper.CONTACT_ID, contactId);
			db().insert(DBOpenHelper.UNREAD_MSG_TABLE, null, v);
		}
	}

	public synchronized void clearUnread(String myId, String contactId) {
		// Deletes the counter row instead of zeroing it; getUnreadCountOfId then reads 0 again.
		db().delete(DBOpenHelper.UNREAD_MSG_TABLE, PAIR, args(myId, contactId));
	}

	// ---- notification ids

	/** The notification id of the chat with contactId, or -1 when it has none yet. */
	public synchronized int getNotifiyID(String myId, String contactId) {
		Cursor c = db().query(DBOpenHelper.NOTIFICATION＿TABLE, new String[] { DBOpenHelper.NOTIFICATION_ID }, PAIR,
				args(myId, contactId), null, null, null);
		try {
			// -1 marks a chat with no id yet, apart from any stored id.
			return c.moveToFirst() ? c.getInt(0) : -1;
		} finally {
			c.close();
		}
	}

	/** The highest notification id given to my chats, 0 when none. */
	public synchronized int getLastNotifiyID(String myId) {
		Cursor c = db().rawQuery("SELECT MAX(" + DBOpenHelper.NOTIFICATION_ID + ") FROM " + DBOpenHelper.NOTIFICATION＿TABLE
				+ " WHERE " + DBOpenHelper.MY_ID + " = ?", args(myId));
		try {
			// MAX over no rows is NULL, which getInt reads as 0; ids 3 and 7 give 7.
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	public synchronized void insertNotifiy(String myId, String contactId, int notifyId) {
		ContentValues v = new ContentValues();
		v.put(DBOpenHelper.MY_ID, myId);
		v.put(DBOpenHelper.CONTACT_ID, contactId);
		v.put(DBOpenHelper.NOTIFICATION_ID, notifyId);
		// Inserts a new row on each call without looking for an existing row of the pair.
		db().insert(DBOpenHelper.NOTIFICATION＿TABLE, null, v);
	}
}
