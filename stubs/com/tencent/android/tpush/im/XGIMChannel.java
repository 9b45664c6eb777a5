/* Stand-in for the XG (Tencent) push SDK (not served): its IM channel, the MQTT connection of the push service to the IM cloud. */
package com.tencent.android.tpush.im;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.norvenex.zhongchou.MyApplication;
import com.norvenex.zhongchou.entity.URLs;
import com.norvenex.zhongchou.utils.Base64;
import com.norvenex.zhongchou.utils.Tools;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.im.protocol.wire.MqttPubAck;
import com.tencent.android.tpush.im.protocol.wire.MqttPublish;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The IM cloud can't be had: this channel relays through the stand-in server's /im/... routes (URLs.HOST, read at
 * each call) in the app's request protocol. A publish goes to /im/send; the server's receipt comes back as a
 * MqttPubAck, a failed one as the publish itself, both in the broadcast
 * com.tencent.android.talk.action.INTERNAL_MQTT_CALLBACKMESSAGE (extra "msg"). While a user is logged in, a daemon
 * thread pulls /im/pull every pollIntervalMillis: each message is broadcast to this package as
 * "<package>.IM_PUSH_MESSAGE" (extras seq_id, msg_id, from_user, to_user, content, utime, msg_type, content_type), each
 * push for this device as XGPushBaseReceiver.ACTION_PUSH_MESSAGE. Broadcasts and callbacks run on the main looper.
 * The publish's payload is a JSON object whose fields (content, contentType, msgType) go to the relay as they are.
 */
public class XGIMChannel {
	public static final String ACTION_CALLBACK = "com.tencent.android.talk.action.INTERNAL_MQTT_CALLBACKMESSAGE";
	public static final String ACTION_SERVICE_START = "com.tencent.android.talk.action.SERVICE_START";
	private static final String TAG = "XGIMChannel";

	/** Time between two pulls while logged in. */
	public static long pollIntervalMillis = 3000;

	private static Context appContext;
	private static String userId;
	private static String ticket;
	/** Bumped by start, login and logout: a poller of an older generation stops. */
	private static int generation;
	private static final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "xg-im-channel");
		t.setDaemon(true);
		return t;
	});

	/**
	 * Starts the channel for this app and says so by broadcast. Starting it for another application object (a new
	 * process) ends the session of the earlier one; starting it again for the same one keeps the session.
	 */
	public static void start(Context context) {
		final Context app = app(context);
		synchronized (XGIMChannel.class) {
			if (appContext != app) {
				appContext = app;
				userId = null;
				ticket = null;
				generation++;
			}
		}
		Intent intent = new Intent(ACTION_SERVICE_START);
		intent.putExtra("pkg", app.getPackageName());
		intent.setPackage(app.getPackageName());
		broadcast(app, intent);
	}

	public static void login(Context context, final String uid, final String tkt, final XGIOperateCallback callback) {
		final Context app = app(context);
		worker.execute(() -> {
			Map<String, String> params = new HashMap<String, String>();
			params.put("userid", uid == null ? "" : uid);
			params.put("ticket", tkt == null ? "" : tkt);
			params.put("alias", XGPushConfig.getToken(app));
			try {
				JSONObject reply = request(app, "POST", "/im/login", params);
				if (reply.optInt("code", -1) == 0) {
					int gen;
					synchronized (XGIMChannel.class) {
						appContext = app;
						userId = uid;
						ticket = tkt;
						gen = ++generation;
					}
					startPoller(gen);
					JSONObject data = reply.optJSONObject("data");
					succeed(callback, data == null ? null : data.toString());
				} else {
					fail(callback, reply.optInt("code", -1), reply.optString("msg"));
				}
			} catch (Exception e) {
				Log.w(TAG, "login failed: " + e);
				fail(callback, -1, "网络不可用");
			}
		});
	}

	/** Ends the session here at once and tells the server. */
	public static void logout(Context context, final XGIOperateCallback callback) {
		final Context app = app(context);
		final String uid;
		final String tkt;
		synchronized (XGIMChannel.class) {
			uid = userId;
			tkt = ticket;
			userId = null;
			ticket = null;
			generation++;
		}
		worker.execute(() -> {
			if (uid != null) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("userid", uid);
				params.put("ticket", tkt == null ? "" : tkt);
				try {
					request(app, "POST", "/im/logout", params);
				} catch (Exception e) {
					Log.w(TAG, "logout: " + e);
				}
			}
			succeed(callback, null);
		});
	}

	/** Ends the session here without telling the server (and so stops the poller): for tests' clean-up. */
	public static synchronized void stop() {
		userId = null;
		ticket = null;
		generation++;
	}

	public static synchronized boolean isLoggedIn() {
		return userId != null;
	}

	/** Sends a publish to its topic (the receiving user); the outcome comes back by broadcast. */
	public static void publish(Context context, final MqttPublish publish) {
		final Context app = app(context);
		worker.execute(() -> {
			boolean delivered = false;
			long time = System.currentTimeMillis();
			String uid;
			String tkt;
			synchronized (XGIMChannel.class) {
				uid = userId;
				tkt = ticket;
			}
			if (uid != null) {
				try {
					Map<String, String> params = new HashMap<String, String>();
					JSONObject payload = new JSONObject(new String(publish.getPayload(), StandardCharsets.UTF_8));
					for (Iterator<String> it = payload.keys(); it.hasNext();) {
						String key = it.next();
						params.put(key, payload.optString(key));
					}
					params.put("userid", uid);
					params.put("ticket", tkt);
					params.put("to", publish.getTopic());
					params.put("msgId", String.valueOf(publish.getMessageId()));
					JSONObject reply = request(app, "POST", "/im/send", params);
					if (reply.optInt("code", -1) == 0) {
						delivered = true;
						JSONObject data = reply.optJSONObject("data");
						if (data != null) {
							time = data.optLong("time", time);
						}
					} else {
						Log.w(TAG, "send refused: " + reply.optString("msg"));
					}
				} catch (Exception e) {
					Log.w(TAG, "send failed: " + e);
				}
			}
			Intent intent = new Intent(ACTION_CALLBACK);
			intent.putExtra("msg", delivered ? new MqttPubAck(publish.getMessageId(), time) : publish);
			intent.setPackage(app.getPackageName());
			broadcast(app, intent);
		});
	}

	/** Asks for a pull now, off the poller's rhythm (e.g. when the network comes back). */
	public static void pollNow() {
		final int gen;
		synchronized (XGIMChannel.class) {
			if (userId == null) {
				return;
			}
			gen = generation;
		}
		worker.execute(() -> pullOnce(gen));
	}

	/** One pull for the logged-in user of session gen, on the calling thread; false when the session has ended. */
	private static boolean pullOnce(int gen) {
		Context app;
		String uid;
		String tkt;
		synchronized (XGIMChannel.class) {
			if (gen != generation || userId == null) {
				return false;
			}
			app = appContext;
			uid = userId;
			tkt = ticket;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", uid);
		params.put("ticket", tkt);
		params.put("alias", XGPushConfig.getToken(app));
		JSONObject data;
		try {
			JSONObject reply = request(app, "GET", "/im/pull", params);
			data = reply.optJSONObject("data");
			if (reply.optInt("code", -1) != 0 || data == null) {
				return true;
			}
		} catch (Exception e) {
			Log.w(TAG, "pull failed: " + e);
			return true;
		}
		String pkg = app.getPackageName();
		JSONArray messages = data.optJSONArray("messages");
		for (int i = 0; messages != null && i < messages.length(); i++) {
			JSONObject m = messages.optJSONObject(i);
			Intent intent = new Intent(pkg + ".IM_PUSH_MESSAGE");
			intent.setPackage(pkg);
			intent.putExtra("seq_id", m.optLong("seq", -1));
			intent.putExtra("msg_id", m.optLong("msgId", -1));
			intent.putExtra("from_user", m.optString("from"));
			intent.putExtra("to_user", m.optString("to"));
			intent.putExtra("content", m.optString("content"));
			intent.putExtra("utime", m.optLong("time", System.currentTimeMillis()));
			intent.putExtra("msg_type", m.optInt("msgType", 0));
			intent.putExtra("content_type", m.optInt("contentType", 0));
			broadcast(app, intent);
		}
		JSONArray pushes = data.optJSONArray("pushes");
		for (int i = 0; pushes != null && i < pushes.length(); i++) {
			JSONObject p = pushes.optJSONObject(i);
			Intent intent = new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE);
			intent.setPackage(pkg);
			intent.putExtra("title", p.optString("title"));
			intent.putExtra("content", p.optString("content"));
			intent.putExtra("custom_content", p.optString("custom"));
			broadcast(app, intent);
		}
		if (!data.optBoolean("online", true)) {
			synchronized (XGIMChannel.class) {
				if (gen == generation) {
					userId = null;
					ticket = null;
					generation++;
				}
			}
			return false;
		}
		return true;
	}

	private static void startPoller(final int gen) {
		Thread t = new Thread(() -> {
			while (pullOnce(gen)) {
				try {
					Thread.sleep(pollIntervalMillis);
				} catch (InterruptedException e) {
					return;
				}
			}
		}, "xg-im-poll");
		t.setDaemon(true);
		t.start();
	}

	/** One request in the app's protocol; the decoded reply {code, msg, data}. */
	private static JSONObject request(Context context, String method, String path, Map<String, String> params)
			throws Exception {
		String token = MyApplication.getToken();
		String url = Tools.getParamsUrl(params, context, URLs.HOST + path);
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		try {
			c.setConnectTimeout(10000);
			c.setReadTimeout(10000);
			c.setRequestMethod(method);
			if ("POST".equals(method)) {
				c.setDoOutput(true);
				c.setFixedLengthStreamingMode(0);
				c.getOutputStream().close();
			}
			int status = c.getResponseCode();
			if (status != 200) {
				throw new java.io.IOException("HTTP " + status + " for " + path);
			}
			InputStream in = c.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				bos.write(buf, 0, n);
			}
			in.close();
			String body = new String(bos.toByteArray(), StandardCharsets.UTF_8);
			return new JSONObject(Tools.getString(token, Base64.decode(body)));
		} finally {
			c.disconnect();
		}
	}

	private static Context app(Context context) {
		return context.getApplicationContext() == null ? context : context.getApplicationContext();
	}

	private static void succeed(final XGIOperateCallback callback, final Object data) {
		if (callback != null) {
			post(() -> callback.onSuccess(data, 0));
		}
	}

	private static void fail(final XGIOperateCallback callback, final int code, final String msg) {
		if (callback != null) {
			post(() -> callback.onFail(null, code, msg));
		}
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	private static void broadcast(final Context context, final Intent intent) {
		post(() -> context.sendBroadcast(intent));
	}
}
