/*
 * Reacts to attachment status events and acts only for the message the viewer is showing.
 */
package com.norvenex.zhongchou.yxtalk;

import android.text.TextUtils;

import com.netease.nim.demo.session.extension.RedPicAttachment;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

/**
 * 红包照片下载状态：下载完成显示原图，失败显示失败图
 */
class RedPicStatusObserver implements Observer<IMMessage> {
	private final WatchRedPicActivity activity;

	RedPicStatusObserver(WatchRedPicActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onEvent(IMMessage msg) {
		// Events for any other message are dropped by comparing them with activity.message.
		if (!msg.isTheSame(activity.message)) {
			return;
		}
		// The original is shown only when the transfer has finished and a non-empty local path
		// exists; other states, such as a transfer still in progress, change nothing.
		if (msg.getAttachStatus() == AttachStatusEnum.transferred
				&& !TextUtils.isEmpty(((RedPicAttachment) msg.getAttachment()).getPath())) {
			activity.showImageAsync(msg);
		} else if (msg.getAttachStatus() == AttachStatusEnum.fail) {
			activity.showDownloadFailed();
		}
	}
}
