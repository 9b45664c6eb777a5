/*
 * Routes two kinds of broadcast and logs the rest: internal MQTT callbacks carrying a serialized
 * MqttWireMessage go to IMCloudManager.handleCallBackMsg, and the app-specific IM_PUSH_MESSAGE
 * action goes to the PushDispatcher for this context.
 */
package com.tencent.android.talk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.android.talk.log.LogUtil;
import com.tencent.android.talk.push.PushDispatcher;
import com.tencent.android.tpush.im.protocol.wire.MqttWireMessage;

public class IMCloudCallBackReceiver extends BroadcastReceiver
{
	private static final String TAG = IMCloudCallBackReceiver.class.getSimpleName();

	public IMCloudCallBackReceiver()
	{
	}

	@Override
	public void onReceive(final Context context, final Intent intent)
	{
		if (context == null || intent == null) return;

		String action = intent.getAction();
		if (action == null) return;

		if ("com.tencent.android.talk.action.INTERNAL_MQTT_CALLBACKMESSAGE".equals(action))
		{
			try
			{
				// A failed cast or any error from handleCallBackMsg is caught below and logged
				// rather than propagated.
				final MqttWireMessage msg =
				        (MqttWireMessage) intent.getSerializableExtra("msg");
				IMCloudManager.handleCallBackMsg(context, msg);
			}
			catch (Throwable t)
			{
				LogUtil.error(TAG, "get getSerializableExtra MqttWireMessage error", t);
			}
		}
		else if ((context.getPackageName() + ".IM_PUSH_MESSAGE").equals(action))
		{
			// The expected action is built from this app's package name, so only this app's own
			// push broadcast matches.
			PushDispatcher.getInstance(context).dispatch(intent);
		}
		else
		{
			LogUtil.warn(TAG, "unknown action " + action);
		}
	}
}
