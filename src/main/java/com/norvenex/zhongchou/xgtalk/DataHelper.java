package com.norvenex.zhongchou.xgtalk;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.tencent.android.talk.IMMessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Keeps Serializable objects (the conversation list, an IMListInfo) in shared preferences, Base64 of their Java
 * serialization, one per key.
 */
public class DataHelper {
	private static final String PREFS = "xgtalk_settings";
	private static final String DEFAULT_KEY = "conversation_list";

	/** The key of the logged-in user's conversation list: the user's id, set at login. */
	public static String USER_ID = "";

	/** The object stored under key, or null when there is none (or it can't be read back). */
	public static Object getSettings(Context context, String key) {
		String text = prefs(context).getString(key(key), null);
		if (text == null) {
			return null;
		}
		try {
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.DEFAULT)));
			try {
				return in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Log.w("DataHelper", "can't read " + key + ": " + e);
			return null;
		}
	}

	public static void putSettings(Context context, String key, Object value) {
		if (!(value instanceof Serializable)) {
			clearString(context, key);
			return;
		}
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(value);
			out.close();
			prefs(context).edit().putString(key(key), Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP))
					.commit();
		} catch (Exception e) {
			Log.w("DataHelper", "can't store " + key + ": " + e);
		}
	}

	public static void clearString(Context context, String key) {
		prefs(context).edit().remove(key(key)).commit();
	}

	/**
	 * Puts the newest message of the chat with peer into the conversation list kept under USER_ID: the chat's
	 * entry (fromUser = peer, toUser = me, type 0 received / 1 sent) takes its content and time, or is added.
	 */
	public static synchronized void updateConversation(Context context, String myId, String peer, IMMessage last) {
		if (TextUtils.isEmpty(USER_ID)) {
			USER_ID = myId;
		}
		Object stored = getSettings(context, USER_ID);
		IMListInfo info = stored instanceof IMListInfo ? (IMListInfo) stored : new IMListInfo();
		IMMessage entry = null;
		for (IMMessage key : info.getUserAll()) {
			if (key.msgType == last.msgType && peer.equals(key.fromUser)) {
				entry = key;
				break;
			}
		}
		if (entry == null) {
			entry = new IMMessage();
			entry.fromUser = peer;
			entry.toUser = myId;
			entry.msgType = last.msgType;
			info.getUserAll().add(entry);
		}
		entry.content = last.content;
		entry.contentType = last.contentType;
		entry.utime = last.utime;
		entry.type = last.type;
		entry.status = last.status;
		putSettings(context, USER_ID, info);
	}

	private static String key(String key) {
		return TextUtils.isEmpty(key) ? DEFAULT_KEY : key;
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
