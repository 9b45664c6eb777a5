/*
 * Wraps the delivery of one message to an IMCloudBaseReceiver in a Runnable, so the thread that
 * runs the task calls onIMMessage, not the thread that received the message.
 */
package com.tencent.android.talk;

import android.content.Context;

import com.tencent.android.talk.log.LogUtil;

/** Hands one received message to the receiver's onIMMessage, off the receiving thread. */
class MessageDispatchTask implements Runnable {
	private final IMCloudBaseReceiver receiver;
	private final Context context;
	private final IMMessage message;

	MessageDispatchTask(IMCloudBaseReceiver receiver, Context context, IMMessage message) {
		this.receiver = receiver;
		this.context = context;
		this.message = message;
	}

	@Override
	public void run() {
		if (message == null) {
			return;
		}
		// Catching Throwable stops a failing receiver from ending the thread that runs this task;
		// the error is only logged.
		try {
			receiver.onIMMessage(context, message);
		} catch (Throwable t) {
			LogUtil.error(IMCloudManager.TAG, "onIMMessage failed", t);
		}
	}
}
