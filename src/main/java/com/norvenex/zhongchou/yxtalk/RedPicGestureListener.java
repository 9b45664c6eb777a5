/*
 * Connects image gestures to the viewer it was built with: a confirmed single tap calls
 * finishActivity and a long press calls showOptionsDialog.
 */
package com.norvenex.zhongchou.yxtalk;

import com.netease.nim.uikit.common.ui.imageview.ImageGestureListener;

/**
 * 看红包照片：单击关闭，长按弹出图片菜单
 */
class RedPicGestureListener implements ImageGestureListener {
	private final WatchRedPicActivity activity;

	RedPicGestureListener(WatchRedPicActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onImageGestureSingleTapConfirmed() {
		activity.finishActivity();
	}

	@Override
	public void onImageGestureLongPress() {
		activity.showOptionsDialog();
	}
}
