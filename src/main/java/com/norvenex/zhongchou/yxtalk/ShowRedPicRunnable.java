/*
 * Binds a message to its viewer so that showOriginal(message) can be posted as a task and run
 * later.
 */
package com.norvenex.zhongchou.yxtalk;

import com.netease.nimlib.sdk.msg.model.IMMessage;

/**
 * 显示红包照片的原图
 */
class ShowRedPicRunnable implements Runnable {
	private final WatchRedPicActivity activity;
	private final IMMessage message;

	ShowRedPicRunnable(WatchRedPicActivity activity, IMMessage message) {
		this.activity = activity;
		this.message = message;
	}

	@Override
	public void run() {
		activity.showOriginal(message);
	}
}
