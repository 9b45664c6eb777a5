package com.tencent.android.talk;

import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.tencent.android.talk.common.KeepAliveHelper;
import com.tencent.android.talk.common.MessageStore;
import com.tencent.android.talk.log.LogUtil;
import com.tencent.android.talk.service.util.StringUtil;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.im.XGIMChannel;
import com.tencent.android.tpush.im.protocol.wire.MqttPubAck;
import com.tencent.android.tpush.im.protocol.wire.MqttPublish;
import com.tencent.android.tpush.im.protocol.wire.MqttWireMessage;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The IM client: login and logout of the IM user, one-to-one messages and their history. Messages go out as
 * MqttPublish (topic = receiving user, payload = JSON {content, contentType, msgType}) through the push service's IM
 * channel; the receipts come back to IMCloudCallBackReceiver, which calls handleCallBackMsg. A message sent before the
 * service has started waits in a queue (sendQueMsgs). Callbacks run on the main thread.
 */
public class IMCloudManager {
	public static final String TAG = "IMCloudManager";

	/** A send gets no receipt within this time: it fails with "timeout". */
	public static long SEND_TIMEOUT_MILLIS = 15000;

	private static final String PREFS = "im_cloud_manager";
	private static final String KEY_USER = "user_id";
	private static final String KEY_TICKET = "ticket";
	private static final String KEY_TIME_OFFSET = "server_time_offset";

	/** Waiting for the push service to say it has started. */
	static volatile boolean startPending;
	static RegisterStartReceiver startReceiver;

	/** Publishes sent and not yet answered, by message id. */
	static final ConcurrentHashMap<Long, MqttWireMessage> localSendMsgs = new ConcurrentHashMap<Long, MqttWireMessage>();
	private static final ConcurrentHashMap<Long, IMCloudCallback> callBacks = new ConcurrentHashMap<Long, IMCloudCallback>();
	private static final ConcurrentHashMap<Long, TimeoutRunnable> timeouts = new ConcurrentHashMap<Long, TimeoutRunnable>();
	private static final List<MqttPublish> queue = new ArrayList<MqttPublish>();
	private static final AtomicLong lastMsgId = new AtomicLong();

	private static Context appContext;

	/** Starts the IM client with the application (again after a restart of the app). */
	public static synchronized void start(Context context) {
		if (context == null) {
			return;
		}
		Context app = context.getApplicationContext() == null ? context : context.getApplicationContext();
		boolean fresh = appContext != app;
		if (fresh) {
			if (startReceiver != null && appContext != null) {
				KeepAliveHelper.unregisterReceiver(appContext, startReceiver);
			}
			appContext = app;
			startReceiver = null;
			synchronized (queue) {
				queue.clear();
			}
		}
		if (startReceiver == null) {
			startPending = true;
			startReceiver = new RegisterStartReceiver(app);
			KeepAliveHelper.registerReceiver(app, startReceiver, new IntentFilter(XGIMChannel.ACTION_SERVICE_START));
		}
		XGIMChannel.start(app);
		if (fresh) {
			// the stored login of an earlier run is resumed
			String user = getLocalUseId(app);
			String ticket = prefs(app).getString(KEY_TICKET, "");
			if (!StringUtil.isEmpty(user) && !StringUtil.isEmpty(ticket)) {
				connect(app, user, ticket, null);
			}
		}
	}

	public static void login(Context context, final String userId, String ticket, final IMCloudCallback callback) {
		if (StringUtil.isEmpty(userId) || StringUtil.isEmpty(ticket)) {
			fail(callback, null, 2, "用户或票据为空");
			return;
		}
		if (appContext == null) {
			start(context);
		}
		connect(context, userId, ticket, callback);
	}

	private static void connect(Context context, final String userId, final String ticket,
			final IMCloudCallback callback) {
		final Context app = context.getApplicationContext() == null ? context : context.getApplicationContext();
		XGIMChannel.login(app, userId, ticket, new XGIOperateCallback() {
			@Override
			public void onSuccess(Object data, int flag) {
				SharedPreferences.Editor editor = prefs(app).edit().putString(KEY_USER, userId).putString(KEY_TICKET,
						ticket);
				try {
					long serverTime = new JSONObject(String.valueOf(data)).optLong("time", 0);
					if (serverTime > 0) {
						editor.putLong(KEY_TIME_OFFSET, serverTime - System.currentTimeMillis());
					}
				} catch (JSONException e) {
					// no server time
				}
				editor.commit();
				LogUtil.info(TAG, "login success " + userId);
				if (callback != null) {
					callback.onSuccess(userId, 0);
				}
			}

			@Override
			public void onFail(Object data, int errCode, String msg) {
				LogUtil.warn(TAG, "login failed " + errCode + " " + msg);
				if (callback != null) {
					callback.onFail(data, errCode, msg);
				}
			}
		});
	}

	public static void unLogin(Context context, String ticket, IMCloudCallback callback) {
		unLogin(context, getLocalUseId(context), ticket, callback);
	}

	public static void unLogin(Context context, String userId, String ticket, final IMCloudCallback callback) {
		prefs(context).edit().remove(KEY_USER).remove(KEY_TICKET).commit();
		XGIMChannel.logout(context, new XGIOperateCallback() {
			@Override
			public void onSuccess(Object data, int flag) {
				if (callback != null) {
					callback.onSuccess(data, 0);
				}
			}

			@Override
			public void onFail(Object data, int errCode, String msg) {
				if (callback != null) {
					callback.onFail(data, errCode, msg);
				}
			}
		});
	}

	/** The logged-in IM user, or "". */
	public static String getLocalUseId(Context context) {
		if (context == null) {
			context = appContext;
		}
		return context == null ? "" : prefs(context).getString(KEY_USER, "");
	}

	/** Now by the server's clock, as learnt at login. */
	public static long getServerTime(Context context) {
		long offset = context == null ? 0 : prefs(context).getLong(KEY_TIME_OFFSET, 0);
		return System.currentTimeMillis() + offset;
	}

	public static void sendMsgToUserId(Context context, String toUserId, String content, IMCloudCallback callback) {
		sendMsg(context, toUserId, content, 0, 0, callback);
	}

	/** Sends text (contentType 0) or a content of another type to one user (msgType 0) or a group (1). */
	public static void sendMsg(Context context, String toUserId, String content, int contentType, int msgType,
			IMCloudCallback callback) {
		Context app = context.getApplicationContext() == null ? context : context.getApplicationContext();
		JSONObject payload = new JSONObject();
		try {
			payload.put("content", content == null ? "" : content);
			payload.put("contentType", contentType);
			payload.put("msgType", msgType);
		} catch (JSONException e) {
			// cannot happen with these values
		}
		MqttPublish publish = new MqttPublish(newMsgId(), toUserId == null ? "" : toUserId,
				payload.toString().getBytes(StandardCharsets.UTF_8));
		if (StringUtil.isEmpty(toUserId) || StringUtil.isEmpty(getLocalUseId(app))) {
			IMMessage error = getErrorMsg(app, publish);
			MessageStore.saveMessage(app, error);
			fail(callback, error, 2, StringUtil.isEmpty(toUserId) ? "没有接收人" : "未登录");
			return;
		}
		if (callback != null) {
			callBacks.put(publish.getMessageId(), callback);
		}
		localSendMsgs.put(publish.getMessageId(), publish);
		if (startPending) {
			synchronized (queue) {
				queue.add(publish);
			}
			LogUtil.info(TAG, "queued until the service starts: " + publish);
		} else {
			send(app, publish);
		}
	}

	/** Error code of a picture that could not be uploaded: the IM cloud's file store can't be had here. */
	public static final int ERROR_UPLOAD_UNAVAILABLE = -1;

	/**
	 * Sends a picture: it is uploaded to the IM cloud's file store first, then published. That store can't be had
	 * here, so the upload fails (ERROR_UPLOAD_UNAVAILABLE): the failed picture is kept in the history and the
	 * callback's onFail gets it.
	 */
	public static void sendImageToUserId(Context context, String toUserId, String localPath, int compressPercent,
			IMCloudCallback callback) {
		Context app = context.getApplicationContext() == null ? context : context.getApplicationContext();
		JSONObject payload = new JSONObject();
		try {
			payload.put("content", new JSONObject().put("local", localPath).toString());
			payload.put("contentType", 1);
			payload.put("msgType", 0);
		} catch (JSONException e) {
			// cannot happen with these values
		}
		MqttPublish publish = new MqttPublish(newMsgId(), toUserId == null ? "" : toUserId,
				payload.toString().getBytes(StandardCharsets.UTF_8));
		new ImageUploadCallback(publish, app, 0, localPath, toUserId, 0, compressPercent, null, callback, false)
				.onFail(ERROR_UPLOAD_UNAVAILABLE);
	}

	/** Sends the messages queued while the service was starting. */
	public static void sendQueMsgs(Context context) {
		List<MqttPublish> pending;
		synchronized (queue) {
			pending = new ArrayList<MqttPublish>(queue);
			queue.clear();
		}
		for (MqttPublish publish : pending) {
			send(context, publish);
		}
	}

	private static void send(Context context, MqttPublish publish) {
		Context app = context.getApplicationContext() == null ? context : context.getApplicationContext();
		TimeoutRunnable timeout = new TimeoutRunnable(app, publish.getMessageId());
		timeouts.put(publish.getMessageId(), timeout);
		new Handler(Looper.getMainLooper()).postDelayed(timeout, SEND_TIMEOUT_MILLIS);
		XGIMChannel.publish(app, publish);
	}

	/** A receipt from the push service: a MqttPubAck for a delivered publish, the publish itself for a failed one. */
	public static void handleCallBackMsg(Context context, MqttWireMessage msg) {
		if (msg == null) {
			return;
		}
		long msgId = msg.getMessageId();
		TimeoutRunnable timeout = timeouts.remove(msgId);
		if (timeout != null) {
			new Handler(Looper.getMainLooper()).removeCallbacks(timeout);
		}
		MqttWireMessage sent = localSendMsgs.remove(msgId);
		IMCloudCallback callback = getCallBacks(msgId);
		if (msg instanceof MqttPubAck) {
			if (!(sent instanceof MqttPublish)) {
				LogUtil.debug(TAG, "receipt of an unknown message " + msgId);
				return;
			}
			MqttPublish publish = (MqttPublish) sent;
			if (publish.isResent) {
				MessageStore.removeMessage(context, msgId);
			}
			IMMessage im = toMessage(context, publish);
			im.msgId = msgId;
			im.utime = ((MqttPubAck) msg).msgTime;
			MessageStore.saveMessage(context, im);
			LogUtil.info(TAG, "sent " + im);
			if (callback != null) {
				callback.onSuccess(publish, 0);
			}
		} else if (msg instanceof MqttPublish) {
			IMMessage error = getErrorMsg(context, (MqttPublish) msg);
			MessageStore.saveMessage(context, error);
			LogUtil.info(TAG, "send failed " + error);
			if (callback != null) {
				callback.onFail(error, 1, "发送失败");
			}
		}
	}

	/** Takes the callback of a message (once). */
	public static IMCloudCallback getCallBacks(long msgId) {
		return callBacks.remove(msgId);
	}

	/** The failed copy of a sent publish: status 1, seqId = the publish's id. */
	public static IMMessage getErrorMsg(Context context, MqttPublish publish) {
		IMMessage im = toMessage(context, publish);
		im.status = 1;
		im.seqId = publish.getMessageId();
		im.msgId = -1;
		im.utime = getServerTime(context);
		return im;
	}

	public static List<IMMessage> getHistoryMessagesOfUserId(Context context, String userId, int start, int count) {
		return MessageStore.getMessages(context, getLocalUseId(context), userId, start, count);
	}

	/** The network came back or the keep-alive alarm rang: pull at once. */
	public static void keepAlive(Context context) {
		XGIMChannel.pollNow();
	}

	private static IMMessage toMessage(Context context, MqttPublish publish) {
		String content = "";
		int contentType = 0;
		int msgType = 0;
		try {
			JSONObject payload = new JSONObject(new String(publish.getPayload(), StandardCharsets.UTF_8));
			content = payload.optString("content");
			contentType = payload.optInt("contentType");
			msgType = payload.optInt("msgType");
		} catch (JSONException e) {
			LogUtil.info(TAG, "bad payload", e);
		}
		IMMessage im = new IMMessage(0, -1, publish.getMessageId(), getLocalUseId(context), publish.getTopic(), content,
				getServerTime(context), 1, msgType);
		im.contentType = contentType;
		return im;
	}

	/** Ids of this client's publishes: increasing, from the clock. */
	private static long newMsgId() {
		long now = System.currentTimeMillis();
		while (true) {
			long last = lastMsgId.get();
			long next = Math.max(now, last + 1);
			if (lastMsgId.compareAndSet(last, next)) {
				return next;
			}
		}
	}

	private static void fail(final IMCloudCallback callback, final Object data, final int code, final String msg) {
		if (callback != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					callback.onFail(data, code, msg);
				}
			});
		}
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
