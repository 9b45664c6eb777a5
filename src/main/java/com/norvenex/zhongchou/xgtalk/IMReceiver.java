package com.norvenex.zhongchou.xgtalk;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.norvenex.zhongchou.MyApplication;
import com.norvenex.zhongchou.entity.URLs;
import com.norvenex.zhongchou.entity.UserInfoResult;
import com.norvenex.zhongchou.utils.Base64;
import com.norvenex.zhongchou.utils.Tools;
import com.tencent.android.talk.IMCloudBaseReceiver;
import com.tencent.android.talk.IMMessage;
import com.tencent.android.talk.ImageMessage;
import com.tencent.android.talk.VoiceMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's handler of incoming IM messages (action com.tencent.android.talk.action.IM_PUSH_MESSAGE): stores the
 * message in the chat database and the conversation list, counts it unread unless its chat is open, shows a
 * notice, and broadcasts IM_LISTVIEW (conversation list, open chat) and UNREADCOUNT_CHANGE_FOR_MAIN (badge). The
 * other user's "entered / left the chat" signals only update the read marks.
 */
public class IMReceiver extends IMCloudBaseReceiver {
	public static final String ACTION_IM_LISTVIEW = "com.qq.xgdemo.activity.IM_LISTVIEW";
	public static final String ACTION_UNREAD_CHANGE = "com.norvenex.zhongchou.UNREADCOUNT_CHANGE";
	public static final String ACTION_UNREAD_CHANGE_FOR_MAIN = "com.norvenex.zhongchou.UNREADCOUNT_CHANGE_FOR_MAIN";
	/** Sent when a user opens / leaves a chat, so the other side can mark its messages read. */
	public static final String IN_THE_ROOM = "norvenex*#:in_the_room";
	public static final String OUT_THE_ROOM = "norvenex*#:out_the_room";

	@Override
	public void onIMMessage(Context context, final IMMessage im) {
		final Context app = context.getApplicationContext() == null ? context : context.getApplicationContext();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				handle(app, im);
			}
		});
	}

	static void handle(Context context, IMMessage im) {
		String myId = im.toUser;
		String peer = im.fromUser;
		if (im.msgType != 0 || TextUtils.isEmpty(myId) || TextUtils.isEmpty(peer) || peer.equals(myId)) {
			Log.d("IMReceiver", "not a one-to-one message for this user: " + im);
			return;
		}
		MyDBAdapter db = MyDBAdapter.getInstance(context);
		boolean signal = IN_THE_ROOM.equals(im.content) || OUT_THE_ROOM.equals(im.content);
		boolean unnamed = peer.equals(db.getNameById(myId, peer));
		boolean open = peer.equals(IMDetailActivity.getChattingUserId());
		if (unnamed) { // a message's notice waits for the name
			fetchName(context, myId, peer, signal || open ? null : im);
		}
		if (signal) {
			if (IN_THE_ROOM.equals(im.content)) {
				db.updateInTime(myId, peer, im.utime);
			} else {
				db.updateOutTime(myId, peer, im.utime);
			}
			context.sendBroadcast(new Intent(ACTION_IM_LISTVIEW));
			return;
		}
		if (!db.isExistID(myId, peer)) {
			db.insert(myId, peer, peer);
		}
		im.type = 0;
		MyIMMessage row = new MyIMMessage();
		row.message = im;
		row.myId = myId;
		row.userId = peer;
		row.isSuccessed = 0;
		if (im instanceof ImageMessage) {
			ImageMessage image = (ImageMessage) im;
			row.smallImageUrl = image.smallUrl;
			row.bigImageUrl = image.bigUrl;
			row.localImageUrl = image.localPath;
		} else if (im instanceof VoiceMessage) {
			VoiceMessage voice = (VoiceMessage) im;
			row.voiceRemotePath = voice.remoteUrl;
			row.voiceLocalPath = voice.localPath;
			row.voiceTime = voice.timeLen;
		}
		db.insertMsg(row);
		if (!open) {
			db.addUnread(myId, peer);
		}
		DataHelper.updateConversation(context, myId, peer, im);
		context.sendBroadcast(new Intent(ACTION_IM_LISTVIEW));
		context.sendBroadcast(new Intent(ACTION_UNREAD_CHANGE_FOR_MAIN));
		if (!open && !unnamed) {
			new DemoUtil().showNotifation(context, im, db.getNameById(myId, peer));
		}
	}

	/**
	 * Asks the server for the nickname of a contact still named by its id and shows it in the lists, then posts the
	 * notice of the message (if any) under that name, or under the id when the lookup fails.
	 */
	private static void fetchName(final Context context, final String myId, final String peer, final IMMessage notice) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", peer);
		MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.GET, URLs.USERINFO,
				Tools.getParamsQueryNew(params, context), new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> info) {
						try {
							UserInfoResult r = UserInfoResult.parseToT(
									Tools.getString(MyApplication.getToken(), Base64.decode(info.result)),
									UserInfoResult.class);
							if (r != null && r.getCode() == 0 && r.data != null && !TextUtils.isEmpty(r.data.nickname)) {
								MyDBAdapter.getInstance(context).updateName(myId, peer, r.data.nickname);
								context.sendBroadcast(new Intent(ACTION_IM_LISTVIEW));
							}
						} catch (Exception e) {
							Log.w("IMReceiver", "user info of " + peer + ": " + e);
						}
						post();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.w("IMReceiver", "user info of " + peer + ": " + msg);
						post();
					}

					private void post() {
						if (notice != null) {
							new DemoUtil().showNotifation(context, notice, MyDBAdapter.getInstance(context).getNameById(myId, peer));
						}
					}
				});
	}
}
