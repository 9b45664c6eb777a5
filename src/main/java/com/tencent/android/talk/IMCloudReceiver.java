/*
 * Reacts to system and internal broadcasts for the IM connection. Connectivity changes go to
 * onNetworkChanged, and every other non-null action except the internal MQTT one sends a keepalive
 * event to AlarmScheduler. On a connect, the network type is recorded in a static field and
 * AlarmScheduler is scheduled 3000 ms later; disconnects are only logged.
 */
package com.tencent.android.talk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;

import com.tencent.android.talk.log.LogUtil;
import com.tencent.android.talk.service.AlarmScheduler;
import com.tencent.android.tpush.im.protocol.wire.MqttWireMessage;

public class IMCloudReceiver extends BroadcastReceiver
{
	private static final String TAG = IMCloudReceiver.class.getSimpleName();
	/**
	 * Static, so it is shared across receiver instances in the process; -1 means no connection has
	 * been seen yet.
	 */
	public static int LastConnectedNetWorkType = -1;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Handle sys msg
		String action = intent.getAction();

		LogUtil.info(TAG, "Action = " + action);

		if (action != null)
		{
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action))
			{
				this.onNetworkChanged(context, intent);
			}
			else if ("com.tencent.android.talk.action.INTERNAL_MQTT_MESSAGE".equals(action))
			{
				MqttWireMessage msg =
				        (MqttWireMessage) intent.getSerializableExtra("msg");
			}
			else
			{
				// Every action other than the two above is turned into the same keepalive event.
				AlarmScheduler.sendEvent(context, "com.tencent.android.talk.action.keepalive_event");
			}
		}

	}

	/**
	 * 网络变化处理：连接上后延迟3秒触发调度，断开时不立即处理
	 * */
	public synchronized void onNetworkChanged(Context context, Intent intent)
	{
		try
		{
			// A null NetworkInfo extra makes the whole method do nothing.
			NetworkInfo info =
			        intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);

			if (info != null)
			{
				LogUtil.info(TAG, "Connection state changed to - " + info.toString());

				boolean noConnectivity =
				        intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY,
				                false);
				int networkType = info.getType();

				// Checked before the state, so a true EXTRA_NO_CONNECTIVITY is logged as a
				// disconnect even when the info reports CONNECTED.
				if (noConnectivity)
				{
					LogUtil.info(TAG, "DisConnected with network type " + info.getTypeName());
				}
				else if (State.CONNECTED == info.getState())
				{
					LogUtil.info(TAG, "Connected with network type " + info.getTypeName());
					// Recorded before scheduling so the DISCONNECTED branch can compare against
					// the last connected type.
					IMCloudReceiver.LastConnectedNetWorkType = networkType;
					AlarmScheduler.schedule(context, 3000L);
				}
				else if (State.DISCONNECTED == info.getState())
				{
					LogUtil.info(TAG,
					        "NetworkInfo.State.DISCONNECTED with network type = "
					                + info.getTypeName());
					// 如果该网络已连接过但是又断开了(如WIFI信号太弱登)，则可以等下次ping或其他发送操作时处理，不立即处理
					if (IMCloudReceiver.LastConnectedNetWorkType != -1
					        && IMCloudReceiver.LastConnectedNetWorkType == networkType)
					{
					}
				}
				else
					LogUtil.info(TAG, "other network state - " + info.getState() + ". Do nothing.");

			}
		}
		catch (Throwable t)
		{
			// Every failure is traced and swallowed, so a bad intent never escapes the receiver.
			LogUtil.trace(TAG, "onNetworkChanged", t);
		}
	}
}
