/*
 * Handles a start broadcast. It clears IMCloudManager.startPending, drops
 * IMCloudManager.startReceiver from ReceiverRegistry, sends the queued messages, then unregisters
 * itself from the stored application context.
 */
package com.tencent.android.talk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.android.talk.common.KeepAliveHelper;
import com.tencent.android.talk.common.ReceiverRegistry;
import com.tencent.android.talk.log.LogUtil;

class RegisterStartReceiver extends BroadcastReceiver
{
	/**
	 * Kept so the receiver can unregister through the same context it was registered with,
	 * independent of the context given to onReceive.
	 */
	Context appContext;

	public RegisterStartReceiver(Context context)
	{
		appContext = context;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		try
		{
			String pkg = intent.getStringExtra("pkg");
			LogUtil.info(IMCloudManager.TAG, "Service start from app :" + pkg
			        + " , sdk version:");
			// The pending flag is cleared before the queue is flushed.
			IMCloudManager.startPending = false;
			ReceiverRegistry.getInstance().remove(IMCloudManager.startReceiver);

			IMCloudManager.sendQueMsgs(context);
			KeepAliveHelper.unregisterReceiver(appContext, this);
		}
		catch (Exception e)
		{
			// An exception skips the remaining steps, including unregistering, and is only logged.
			LogUtil.error("", "RegisterStartReceiver error", e);
		}

	}

}
