/*
 * Runs when a sent message gets no reply in time. It removes the message from
 * IMCloudManager.localSendMsgs, builds an error message if it was a publish, and reports failure
 * code 1 with "timeout" to the registered callback.
 */
package com.tencent.android.talk;

import android.content.Context;

import com.tencent.android.talk.log.LogUtil;
import com.tencent.android.tpush.im.protocol.wire.MqttPublish;
import com.tencent.android.tpush.im.protocol.wire.MqttWireMessage;

class TimeoutRunnable implements Runnable
{
	long msgId;

	/**
	 * Stays null unless the removed entry is an MqttPublish.
	 */
	IMMessage result = null;

	Context context;

	public TimeoutRunnable(Context context, Long msgId)
	{
		this.context = context;
		this.msgId = msgId;
	}

	@Override
	public void run()
	{
		// Returns null if the id was already removed; result then stays null and any callback
		// receives a null message.
		MqttWireMessage msg = IMCloudManager.localSendMsgs.remove(msgId);
		IMCloudCallback callBacks = IMCloudManager.getCallBacks(msgId);

		if (msg instanceof MqttPublish)
		{
			MqttPublish pubMsg = (MqttPublish) msg;
			result = IMCloudManager.getErrorMsg(context, pubMsg);
		}
		LogUtil.debug(IMCloudManager.TAG, "timeout" + msg);
		if (callBacks != null)
		{
			callBacks.onFail(result, 1, "timeout");
		}
		else
		{
			LogUtil.debug(IMCloudManager.TAG, "TimeoutRunnable null callback");
		}
	}
}
