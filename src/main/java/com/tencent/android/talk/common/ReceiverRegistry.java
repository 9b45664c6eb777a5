package com.tencent.android.talk.common;

import android.content.BroadcastReceiver;

import java.util.ArrayList;
import java.util.List;

/** The receivers the IM client registered at run time, so they can be let go of together. */
public class ReceiverRegistry {
	private static final ReceiverRegistry instance = new ReceiverRegistry();

	private final List<BroadcastReceiver> receivers = new ArrayList<BroadcastReceiver>();

	public static ReceiverRegistry getInstance() {
		return instance;
	}

	public synchronized void add(BroadcastReceiver receiver) {
		if (receiver != null && !receivers.contains(receiver)) {
			receivers.add(receiver);
		}
	}

	public synchronized boolean remove(BroadcastReceiver receiver) {
		return receivers.remove(receiver);
	}

	public synchronized boolean contains(BroadcastReceiver receiver) {
		return receivers.contains(receiver);
	}
}
