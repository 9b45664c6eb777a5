/*
 * Creates and opens the SQLite file "XGExample.db" through SQLiteOpenHelper. The string constants
 * name its tables and columns for use by other classes. onCreate creates five tables in one pass:
 * a notification table written as raw SQL, plus contact, message, unread-count and notification-id
 * tables built from the constants. onUpgrade leaves the schema as it is.
 */
package com.norvenex.zhongchou.xgtalk;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBOpenHelper extends SQLiteOpenHelper {
	/**
	 * Passed to the superclass at construction. SQLiteOpenHelper compares it with the version
	 * stored in the file to decide whether onCreate or onUpgrade runs.
	 */
	public static int DB_VERSION = 1;

	public final static String TABLE_ID = "_id";
	public final static String MY_ID = "my_id";
	public final static String CONTACT_ID = "contact_id";
	public final static String MESSAGE_SUCCESS = "msg_success";
	/*
	 * 
	 * 文本类型，int值=0
	 * 
	 * 图片类型，int值=1
	 */
	public final static String MESSAGE_CONTENT_TYPE = "msg_content_type";
	/*
	 * 
	 * 联系人标识
	 * 
	 * int值=0
	 * 
	 * 收到的消息, int值 =1
	 * 
	 * 发送的消息，int值=2;
	 */
	public final static String MESSAGE_TYPE = "msg_type";/*
														 * 
														 * 消息内容，区分消息类型
														 */
	public final static String MESSAGE_CONTENT = "msg_content";/*
																 * 
																 * 消息的发送时间
																 */
	public final static String MESSAGE_UTIME = "msg_utime";/*
															 * 
															 * 消息发送方的id，区分发送给我的消息和我发送的消息
															 */
	public final static String MESSAGE_FROM_USER = "msg_from_user";
	/**
	 * Together with MESSAGE_FROM_USER and MY_ID, names the column that stores who received a
	 * message.
	 */
	public final static String MESSAGE_TO_USER = "msg_to_user";

	/**
	 * The three image columns store a local path and a small and a large image reference for image
	 * messages (content type 1).
	 */
	public final static String MESSAGE_LOCAL_IMG = "msg_local_img";
	public final static String MESSAGE_SMALL_IMG = "msg_small_img";
	public final static String MESSAGE_BIG_IMG = "msg_big_img";

	/**
	 * Voice messages store a local path, a remote path and an integer time, each in its own
	 * message-table column.
	 */
	public final static String MESSAGE_VOICE_LOCALPATH = "msg_voice_localpath";
	public final static String MESSAGE_VOICE_REMOTEPATH = "msg_voice_remotepath";
	public final static String MESSAGE_VOICE_TIME = "msg_voice_time";

	public final static String CONTACT_NAME = "contact_name";
	public final static String LAST_OUT_TIME = "last_out_time";
	public final static String LAST_IN_TIME = "last_in_time";
	public final static String CONTACT_TABLE = "msg_contact_table";
	public final static String MESSAGE_TABLE = "msg_table";
	public final static String UNREAD_MSG_TABLE = "unread_msg_table";
	public final static String UNREAD_MSG_NUMBER = "unread_msg_number";
	public final static String NOTIFICATION_ID = "notification_id";
	public final static String NOTIFICATION＿TABLE = "notification_table";

	public DBOpenHelper(Context context) {
		// onCreate runs only when this file does not exist yet, so changes to its SQL reach
		// existing installs only through onUpgrade.
		super(context, "XGExample.db", null, DB_VERSION);

	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// The only table whose columns are not built from the class constants. Its id uses
		// autoincrement, so deleted ids are not reused; the other tables use a plain integer
		// primary key.
		String noti_sql = "CREATE TABLE notification (id integer primary key autoincrement,msg_id varchar(64),"
				+ "title varchar(128),activity varchar(256),notificationActionType varchar(512),content text,"
				+ "update_time varchar(16))";
		// Stores one row per pair of MY_ID and CONTACT_ID, with last incoming and outgoing times
		// as text.
		String contact_sql = "Create table " + CONTACT_TABLE + "(" + TABLE_ID
				+ " integer primary key," + MY_ID + " text," + CONTACT_ID + " text,"
				+ LAST_IN_TIME + " text," + LAST_OUT_TIME + " text," + CONTACT_NAME
				+ " text" + ");";
		// Times are kept as text and message and content types as integers, so any ordering done
		// in SQL on MESSAGE_UTIME compares text.
		String msg_sql = "Create table " + MESSAGE_TABLE + "(" + TABLE_ID
				+ " integer primary key," + MY_ID + " text," + CONTACT_ID + " text,"
				+ MESSAGE_SUCCESS + " text," + MESSAGE_TYPE + " integer,"
				+ MESSAGE_CONTENT + " text," + MESSAGE_CONTENT_TYPE + " integer,"
				+ MESSAGE_UTIME + " text," + MESSAGE_FROM_USER + " text,"
				+ MESSAGE_LOCAL_IMG + " text," + MESSAGE_SMALL_IMG + " text,"
				+ MESSAGE_BIG_IMG + " text," + MESSAGE_VOICE_LOCALPATH + " text,"
				+ MESSAGE_VOICE_TIME + " integer," + MESSAGE_VOICE_REMOTEPATH + " text,"
				+ MESSAGE_TO_USER + " text" + ");";
		// The unread count defaults to 0, so a row inserted without a count starts at zero.
		String unread_sql = "Create table " + UNREAD_MSG_TABLE + "(" + TABLE_ID
				+ " integer primary key," + MY_ID + " text," + CONTACT_ID + " text,"
				+ UNREAD_MSG_NUMBER + " integer default 0" + ");";
		String notification_sql = "Create table " + NOTIFICATION＿TABLE + "("
				+ TABLE_ID + " integer primary key," + MY_ID + " text,"
				+ CONTACT_ID + " text," + NOTIFICATION_ID + " integer"
				+ ");";

		
		// Runs inside the transaction SQLiteOpenHelper opens for onCreate, so an exception from
		// any statement leaves none of the tables created.
		db.execSQL(noti_sql);
		db.execSQL(contact_sql);
		db.execSQL(msg_sql);
		db.execSQL(unread_sql);
		db.execSQL(notification_sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
