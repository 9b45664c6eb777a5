/*
 * Turns an incoming IM push broadcast into a stored message and hands it to a background thread
 * for delivery. onReceive reads the intent extras and builds a plain, image or voice message
 * according to content_type. It saves that message through MessageStore, then queues a
 * MessageDispatchTask holding this receiver, the context and the message. Every instance shares
 * one static single-thread executor, so dispatch tasks run one at a time in the order they were
 * queued.
 */
package com.tencent.android.talk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.android.talk.common.KeepAliveHelper;
import com.tencent.android.talk.common.MessageStore;
import com.tencent.android.talk.log.LogUtil;
import com.tencent.android.talk.service.util.StringUtil;
import com.tencent.teg.util.ConstantUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class IMCloudBaseReceiver extends BroadcastReceiver
{
	private static final String TAG = IMCloudBaseReceiver.class.getSimpleName();

	public static final int SUCCESS = 0;

	/**
	 * Static and single-threaded, so dispatch work from every receiver instance is serialised on
	 * one thread.
	 */
	private static ExecutorService EXECUTOR = Executors
	        .newSingleThreadExecutor();

	/**
	 * Abstract hook for subclasses; onReceive passes this receiver, with the context and message,
	 * to MessageDispatchTask.
	 */
	public abstract void onIMMessage(Context context, IMMessage im);

	/**
	 * Final, so subclasses cannot change the parsing and storing path and only supply onIMMessage.
	 */
	@Override
	public final void onReceive(Context context, final Intent intent)
	{
		if (context == null || intent == null) return;

		int pid = KeepAliveHelper.getPid(context);
		// Any positive value from KeepAliveHelper.getPid ends handling here; only zero or a
		// negative value lets the broadcast through.
		if (pid > 0) return;

		String action = intent.getAction();

		if ("com.tencent.android.talk.action.IM_PUSH_MESSAGE".equals(action))
		{
			// Missing numeric extras fall back to -1, and missing type extras fall back to 0, so a
			// broadcast with no content_type is handled as plain content.
			long seqId = intent.getLongExtra("seq_id", -1);
			long msgId = intent.getLongExtra("msg_id", -1);
			String fromUser = intent.getStringExtra("from_user");
			String toUser = intent.getStringExtra("to_user");
			String content = intent.getStringExtra("content");
			long time = intent.getLongExtra("utime", -1);
			int msgType =
			        intent.getIntExtra("msg_type", 0);
			int contentType =
			        intent.getIntExtra("content_type", 0);

			IMMessage im = null;

			// Type 0 keeps the content string unchanged in the stored message.
			if (contentType == 0)
			{
				im =
				        new IMMessage(0, seqId, msgId,
				                fromUser, toUser, content, time,
				                0, msgType);
				MessageStore.saveMessage(context, im);
			}
			else if (contentType == 1)
			{
				try
				{
					// Image content is JSON whose small, raw and big fields each hold a nested
					// JSON string with a url; each url then gets the download prefix. If "small"
					// is absent, s stays "" and the small url becomes the bare prefix.
					JSONObject contentObj = new JSONObject(content);
					String s = contentObj.optString("small", "");
					if (!StringUtil.isEmpty(s))
					{
						s = new JSONObject(s).optString("url", "");
					}
					String r = contentObj.optString("raw", "");
					if (!StringUtil.isEmpty(r))
					{
						r = new JSONObject(r).optString("url", "");
					}
					String b = contentObj.optString("big", "");
					if (!StringUtil.isEmpty(b))
					{
						b = new JSONObject(b).optString("url", "");
					}

					s = ConstantUtil.INSTANTCE.getDownPicUrl() + s;
					r = ConstantUtil.INSTANTCE.getDownPicUrl() + r;
					b = ConstantUtil.INSTANTCE.getDownPicUrl() + b;

					im =
					        new ImageMessage(0, seqId, msgId,
					                fromUser, toUser, content, time,
					                0, msgType,
					                contentType, s, r, b, null, -1);
					MessageStore.saveMessage(context, im);
				}
				catch (JSONException e)
				{
					LogUtil.info(TAG, "", e);
				}
			}
			else if (contentType == 2)
			{
				try
				{
					// Voice content carries a nested JSON string under "a" with len and url; the
					// stored content is rebuilt as {"url":…, "time":len}.
					String audio = new JSONObject(content).optString("a", "");
					JSONObject voiceJson = new JSONObject(audio);
					int voiceLength = voiceJson.optInt("len", 0);
					String url = voiceJson.optString("url", "");
					JSONObject contentObj = new JSONObject();
					contentObj.put("url", url);
					contentObj.put("time", voiceLength);
					im =
					        new VoiceMessage(0, seqId, msgId,
					                fromUser, toUser, contentObj.toString(),
					                time, 0, msgType,
					                url, "", voiceLength);
					MessageStore.saveMessage(context, im);
				}
				catch (JSONException e)
				{
					LogUtil.info(TAG, "", e);
				}
			}

			// For a content_type other than 0, 1 or 2, or after a JSON error, im is still null
			// here and that null is queued for dispatch.
			LogUtil.info(TAG, "received msg = " + im);

			EXECUTOR.execute(new MessageDispatchTask(this, context, im));
		}
		else
		{
			// Any other action is only logged.
			LogUtil.warn("XGPushMessage", "未知的action:" + action);
		}
	}
}
