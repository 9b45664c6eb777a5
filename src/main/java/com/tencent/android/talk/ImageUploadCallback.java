/*
 * Finishes an image or voice send once its upload completes. onSuccess decodes the server reply,
 * takes the server time from a PubAck when present and stores a sent-message record. onFail builds
 * a failure record and stores it unless silent. Type 0 produces an ImageMessage and type 2 a
 * VoiceMessage; any other type stores nothing. The optional callback is notified in both paths,
 * even when building the record throws.
 */
package com.tencent.android.talk;

import android.content.Context;

import com.tencent.android.talk.common.MessageStore;
import com.tencent.android.talk.log.LogUtil;
import com.tencent.android.talk.net.NetCallback;
import com.tencent.android.tpush.im.protocol.wire.MqttPubAck;
import com.tencent.android.tpush.im.protocol.wire.MqttPublish;
import com.tencent.android.tpush.im.protocol.wire.MqttWireMessage;
import com.tencent.teg.util.Base64;

import org.json.JSONObject;

final class ImageUploadCallback implements NetCallback
{
	/**
	 * Its message id and isResent flag decide whether an earlier stored copy is removed on
	 * success, and its id is kept in the failure record.
	 */
	final MqttPublish publish;
	final Context context;
	final int type;
	final String localPath;
	final String toUser;
	final int msgType;
	final int compressPercent;
	/**
	 * Read only when type is 2.
	 */
	final VoiceResult voiceResult;
	final IMCloudCallback callback;
	/**
	 * Suppresses only the store in onFail; the callback still fires.
	 */
	final boolean silent;

	ImageUploadCallback(MqttPublish publish, Context context, int type,
	        String localPath, String toUser, int msgType, int compressPercent,
	        VoiceResult voiceResult, IMCloudCallback callback, boolean silent)
	{
		this.publish = publish;
		this.context = context;
		this.type = type;
		this.localPath = localPath;
		this.toUser = toUser;
		this.msgType = msgType;
		this.compressPercent = compressPercent;
		this.voiceResult = voiceResult;
		this.callback = callback;
		this.silent = silent;
	}

	@Override
	public void onSuccess(String extra)
	{
		LogUtil.info(IMCloudManager.TAG, "onSuccess  with extra = " + extra);

		// Defaults to the local clock and is replaced by msgTime only when the decoded reply is an
		// MqttPubAck.
		Long msgDate = System.currentTimeMillis();

		try
		{
			MqttWireMessage ms =
			        MqttWireMessage.createWireMessage(Base64.decode(extra,
			                0));
			// For a resent publish with a real id (neither -1 nor 0), the previously stored copy
			// is removed before the new record is saved.
			if (publish.isResent && publish.getMessageId() != -1
			        && publish.getMessageId() != 0)
			{
				MessageStore.removeMessage(context, publish.getMessageId());
			}

			if (ms instanceof MqttPubAck)
			{
				MqttPubAck mqttPubAck = (MqttPubAck) ms;
				msgDate = mqttPubAck.msgTime;
				LogUtil.info(IMCloudManager.TAG, "Uplaod image success with server time = "
				        + msgDate);
			}

			// Success records use -1 for both ids, the local user as sender, and 0 as the first
			// constructor argument where onFail passes 1.
			if (type == 0)
			{

				JSONObject contentJson = new JSONObject();
				contentJson.put("local", localPath);

				ImageMessage im =
				        new ImageMessage(0, -1, -1,
				                IMCloudManager.getLocalUseId(context), toUser,
				                contentJson.toString(), msgDate,
				                1, msgType,
				                1, "", "", "", localPath,
				                compressPercent);
				MessageStore.saveMessage(context, im);
			}
			else if (type == 2)
			{
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("local", voiceResult.fileAbsolutePath);
				jsonObj.put("time", voiceResult.timeLen);

				VoiceMessage im =
				        new VoiceMessage(0, -1, -1,
				                IMCloudManager.getLocalUseId(context), toUser,
				                jsonObj.toString(), msgDate,
				                1, msgType, "",
				                voiceResult.fileAbsolutePath, voiceResult.timeLen);
				MessageStore.saveMessage(context, im);
			}
		}
		catch (Exception e)
		{
			// Errors are only logged, so the callback below still reports success.
			LogUtil.info(IMCloudManager.TAG, "handle upload image error", e);
		}

		if (callback != null)
		{
			// Reports with code 0, which matches IMCloudBaseReceiver.SUCCESS.
			callback.onSuccess(publish, 0);
		}

	}

	@Override
	public void onProgress(int process)
	{

	}

	@Override
	public void onFail(int errCode)
	{

		IMMessage im = null;
		// The failure timestamp comes from IMCloudManager.getServerTime, not the local clock.
		long msgDate = IMCloudManager.getServerTime(context);
		try
		{
			if (type == 0)
			{

				JSONObject contentJson = new JSONObject();
				contentJson.put("local", localPath);
				// Unlike the success record, failed image content also keeps compressPercent, and
				// the record carries the publish message id.
				contentJson.put("compressPercent", compressPercent);

				im =
				        new ImageMessage(1,
				                publish.getMessageId(), -1,
				                IMCloudManager.getLocalUseId(context), toUser,
				                contentJson.toString(), msgDate,
				                1, msgType,
				                1, "", "", "", localPath,
				                compressPercent);
				if (!silent)
				{
					MessageStore.saveMessage(context, im);
				}
			}
			else if (type == 2)
			{
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("local", voiceResult.fileAbsolutePath);
				jsonObj.put("time", voiceResult.timeLen);

				im =
				        new VoiceMessage(1,
				                publish.getMessageId(), -1,
				                IMCloudManager.getLocalUseId(context), toUser,
				                jsonObj.toString(), msgDate,
				                1, msgType, "",
				                voiceResult.fileAbsolutePath, voiceResult.timeLen);
				if (!silent)
				{
					MessageStore.saveMessage(context, im);
				}
			}
		}
		catch (Exception e)
		{
			LogUtil.info(IMCloudManager.TAG, "handle upload image error", e);
		}

		if (callback != null)
		{
			// im is null for a type other than 0 or 2, or when building it threw; errCode is
			// passed through with an empty message.
			callback.onFail(im, errCode, "");
		}
	}

}
