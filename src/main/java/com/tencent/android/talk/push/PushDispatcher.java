/*
 * Re-broadcasts an incoming push intent with all of its extras under the fixed IM action, limited
 * to this app's package, and drops repeats by msg_id. There is one instance per application
 * context, and it holds the set of recently seen ids.
 */
package com.tencent.android.talk.push;

import android.content.Context;
import android.content.Intent;

import com.tencent.android.talk.log.LogUtil;

import java.util.LinkedHashSet;
import java.util.Iterator;

/**
 * Passes an IM message that the push service delivered to this package (action "<package>.IM_PUSH_MESSAGE")
 * on to the app's IM receiver (action com.tencent.android.talk.action.IM_PUSH_MESSAGE), once per message id.
 */
public class PushDispatcher {
	public static final String ACTION_IM_PUSH_MESSAGE = "com.tencent.android.talk.action.IM_PUSH_MESSAGE";
	private static final String TAG = PushDispatcher.class.getSimpleName();
	private static final int REMEMBERED = 200;
	private static PushDispatcher instance;

	private final Context context;
	/**
	 * Kept in insertion order, so the oldest id is the first one iterated and is the one evicted.
	 */
	private final LinkedHashSet<Long> seen = new LinkedHashSet<Long>();

	private PushDispatcher(Context context) {
		this.context = context;
	}

	public static synchronized PushDispatcher getInstance(Context context) {
		Context app = context.getApplicationContext() == null ? context : context.getApplicationContext();
		if (instance == null || instance.context != app) {
			instance = new PushDispatcher(app);
		}
		return instance;
	}

	public void dispatch(Intent intent) {
		if (intent == null) {
			return;
		}
		long msgId = intent.getLongExtra("msg_id", -1);
		synchronized (seen) {
			// An intent without msg_id reads as -1 and is never deduplicated. add returns false
			// for an id that is already present.
			if (msgId != -1 && !seen.add(msgId)) {
				LogUtil.info(TAG, "message " + msgId + " already delivered");
				return;
			}
			// Holds at most 200 ids: the 201st add evicts the oldest, so a repeat of an evicted id
			// is delivered again.
			if (seen.size() > REMEMBERED) {
				Iterator<Long> it = seen.iterator();
				it.next();
				it.remove();
			}
		}
		Intent out = new Intent(ACTION_IM_PUSH_MESSAGE);
		if (intent.getExtras() != null) {
			out.putExtras(intent.getExtras());
		}
		out.setPackage(context.getPackageName());
		context.sendBroadcast(out);
	}
}
