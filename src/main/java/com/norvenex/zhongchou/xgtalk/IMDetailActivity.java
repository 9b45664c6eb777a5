package com.norvenex.zhongchou.xgtalk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norvenex.zhongchou.BaseActivity;
import com.norvenex.zhongchou.ChoujiangListActivity;
import com.norvenex.zhongchou.MyApplication;
import com.norvenex.zhongchou.R;
import com.norvenex.zhongchou.WebViewActivity;
import com.norvenex.zhongchou.entity.URLs;
import com.dranenor.zhongchou.picturechoose.ChoosePicActivity;
import com.telrodex.util.SharedPreferencesUtils;
import com.telrodex.util.UIHelper;
import com.tencent.android.talk.IMCloudCallback;
import com.tencent.android.talk.IMCloudManager;
import com.tencent.android.talk.IMMessage;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The one-to-one chat. Opened with the extra "immsg" (an IMMessage whose fromUser is the other user and toUser
 * the current one) and "nickname". Shows the chat's messages from the local database (newest at the bottom),
 * sends text through IMCloudManager, and shows incoming messages as IMReceiver stores them (broadcast IM_LISTVIEW).
 * The picture chooser, the lottery-gift page and the web page hand back their results through the static setters;
 * they are sent when this screen comes back (manifest: launchMode singleTask, so the chooser returns here).
 */
public class IMDetailActivity extends BaseActivity implements IMDetailAdapter.ReSendListener {
	public static final String GIFT_PREFIX = "NORVENEX*#*#:SEND_GIFT";
	/** How many of the newest messages of the chat are shown. */
	private static final int SHOWN = 200;

	private static List<String> imagePathList;
	private static String giftResultUrl;
	private static String webResultUrl;
	/** The other user of the chat on screen, or null. */
	private static String chattingUserId;
	/** The chat last opened, for a start without "immsg" (the picture chooser's). */
	private static IMMessage lastChat;
	private static long lastUtime;

	private String myId;
	private String userId;
	private String nickname;
	private MyDBAdapter db;
	private IMDetailAdapter adapter;
	private ListView listView;
	private EditText input;
	private TextView title;
	private BroadcastReceiver refreshReceiver;

	public static void setImagePathList(List<String> list) {
		imagePathList = list == null ? null : new ArrayList<String>(list);
	}

	/** The reply of a lottery gift sent to this chat's user (JSON {code, msg, data{thumb, title, url}}). */
	public static void setGiftResultUrl(String result) {
		giftResultUrl = result;
	}

	public static void setWebResultUrl(String url) {
		webResultUrl = url;
	}

	/** The other user of the chat on screen, or null when no chat is on screen. */
	public static String getChattingUserId() {
		return chattingUserId;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_im_detail);
		db = MyDBAdapter.getInstance(this);
		title = (TextView) findViewById(R.id.im_detail_title);
		listView = (ListView) findViewById(R.id.im_detail_list);
		input = (EditText) findViewById(R.id.im_detail_input);
		Button send = (Button) findViewById(R.id.im_detail_send);
		setOnClick(findViewById(R.id.im_detail_back), send, findViewById(R.id.im_detail_picture),
				findViewById(R.id.im_detail_gift), findViewById(R.id.im_detail_web));
		openChat(getIntent());

		refreshReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				reload();
			}
		};
		IntentFilter filter = new IntentFilter(IMReceiver.ACTION_IM_LISTVIEW);
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(refreshReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(refreshReceiver, filter);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent.getSerializableExtra("immsg") instanceof IMMessage) {
			setIntent(intent);
			openChat(intent);
		}
	}

	/** Takes the chat of the intent (or the last one) and shows it. */
	private void openChat(Intent intent) {
		Object extra = intent.getSerializableExtra("immsg");
		IMMessage chat = extra instanceof IMMessage ? (IMMessage) extra : lastChat;
		if (chat == null || TextUtils.isEmpty(chat.fromUser)) {
			UIHelper.ToastMessage(this, "聊天对象不存在");
			finish();
			return;
		}
		lastChat = chat;
		userId = chat.fromUser;
		myId = !TextUtils.isEmpty(chat.toUser) ? chat.toUser : MyApplication.getId();
		String name = intent.getStringExtra("nickname");
		if (!TextUtils.isEmpty(name)) {
			nickname = name;
			if (!db.isExistID(myId, userId)) {
				db.insert(myId, userId, name);
			} else {
				db.updateName(myId, userId, name);
			}
		} else {
			nickname = db.getNameById(myId, userId);
		}
		title.setText(nickname);
		adapter = new IMDetailAdapter(this, userId, new ArrayList<MyIMMessage>(),
				getResources().getDisplayMetrics().widthPixels);
		adapter.setReSendListener(this);
		listView.setAdapter(adapter);
		reload();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (userId == null) {
			return;
		}
		chattingUserId = userId;
		SharedPreferencesUtils.setParam(this, "last_userid", userId);
		db.clearUnread(myId, userId);
		sendBroadcast(new Intent(IMReceiver.ACTION_UNREAD_CHANGE));
		sendSignal(IMReceiver.IN_THE_ROOM);

		if (imagePathList != null) {
			List<String> paths = imagePathList;
			imagePathList = null;
			for (String path : paths) {
				sendPicture(path);
			}
		}
		if (giftResultUrl != null) {
			String gift = giftResultUrl;
			giftResultUrl = null;
			sendText(GIFT_PREFIX + gift);
		}
		if (webResultUrl != null) {
			String url = webResultUrl;
			webResultUrl = null;
			if (!TextUtils.isEmpty(url)) {
				sendText(url);
			}
		}
		reload();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (userId != null) {
			chattingUserId = null;
			sendSignal(IMReceiver.OUT_THE_ROOM);
		}
	}

	@Override
	protected void onDestroy() {
		if (refreshReceiver != null) {
			unregisterReceiver(refreshReceiver);
		}
		VoicePlayClickListener.stop();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.im_detail_back) {
			finish();
		} else if (id == R.id.im_detail_send) {
			String text = input.getText().toString();
			if (TextUtils.isEmpty(text.trim())) {
				UIHelper.ToastMessage(this, "不能发送空消息");
				return;
			}
			input.setText("");
			sendText(text);
		} else if (id == R.id.im_detail_picture) {
			Intent intent = new Intent(this, ChoosePicActivity.class);
			intent.putExtra("choose_pic_by", 0);
			startActivity(intent);
		} else if (id == R.id.im_detail_gift) {
			Intent intent = new Intent(this, ChoujiangListActivity.class);
			intent.putExtra(ChoujiangListActivity.CHOUJIANG_FLAG, 0);
			intent.putExtra("from_talk_choujiang", true);
			intent.putExtra("toid", userId);
			startActivity(intent);
		} else if (id == R.id.im_detail_web) {
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("title", "浏览");
			intent.putExtra("url", URLs.HOST);
			intent.putExtra("from_im", true);
			startActivity(intent);
		}
	}

	/** Shows the newest messages of the chat from the database. */
	private void reload() {
		if (userId == null) {
			return;
		}
		adapter.refresh(db.getMessages(myId, userId, SHOWN));
		if (adapter.getCount() > 0) {
			listView.setSelection(adapter.getCount() - 1);
		}
	}

	/** Sends a text: shown at once as "sending", then as sent or failed. */
	public void sendText(String text) {
		final MyIMMessage row = newRow(0, text);
		IMCloudManager.sendMsgToUserId(getApplicationContext(), userId, text, new SendCallback(row));
	}

	/** Sends a picture from this phone. */
	public void sendPicture(String path) {
		String content;
		try {
			content = new JSONObject().put("local", path).toString();
		} catch (JSONException e) {
			content = "";
		}
		final MyIMMessage row = newRow(1, content);
		IMCloudManager.sendImageToUserId(getApplicationContext(), userId, path, 100, new SendCallback(row));
	}

	/** Stores a message of mine in the "sending" state and shows it. */
	private MyIMMessage newRow(int contentType, String content) {
		MyIMMessage row = new MyIMMessage();
		IMMessage m = row.message;
		m.type = 1;
		m.msgType = 0;
		m.contentType = contentType;
		m.content = content;
		m.fromUser = myId;
		m.toUser = userId;
		m.utime = nextUtime();
		row.myId = myId;
		row.userId = userId;
		row.isSuccessed = -1;
		if (contentType == 1) {
			try {
				row.localImageUrl = new JSONObject(content).optString("local");
			} catch (JSONException e) {
				row.localImageUrl = "";
			}
		}
		db.insertMsg(row);
		DataHelper.updateConversation(getApplicationContext(), myId, userId, m);
		reload();
		return row;
	}

	/** Times of my messages are their keys in the database: never two the same. */
	private static synchronized long nextUtime() {
		lastUtime = Math.max(System.currentTimeMillis(), lastUtime + 1);
		return lastUtime;
	}

	private class SendCallback implements IMCloudCallback {
		private final MyIMMessage row;

		SendCallback(MyIMMessage row) {
			this.row = row;
		}

		@Override
		public void onSuccess(Object data, int code) {
			done(0);
		}

		@Override
		public void onFail(Object data, int code, String msg) {
			done(1);
			if (!isFinishing()) {
				UIHelper.ToastMessage(IMDetailActivity.this, row.message.contentType == 1 ? "图片发送失败" : "发送失败");
			}
		}

		private void done(int state) {
			row.isSuccessed = state;
			db.updateMessageWithTime(String.valueOf(row.message.utime), state);
			sendBroadcast(new Intent(IMReceiver.ACTION_IM_LISTVIEW));
		}
	}

	/** Tells the other user that I entered or left the chat (marks read); only while logged in to IM. */
	private void sendSignal(String signal) {
		if (!TextUtils.isEmpty(IMCloudManager.getLocalUseId(this))) {
			IMCloudManager.sendMsgToUserId(getApplicationContext(), userId, signal, null);
		}
	}

	/** A failed message again: its row goes, and it is sent anew. */
	@Override
	public void reSend(MyIMMessage msg) {
		db.deleteMessageWithTime(String.valueOf(msg.message.utime));
		if (msg.message.contentType == 1 && !TextUtils.isEmpty(msg.localImageUrl)) {
			sendPicture(msg.localImageUrl);
		} else {
			sendText(msg.message.content);
		}
	}
}
