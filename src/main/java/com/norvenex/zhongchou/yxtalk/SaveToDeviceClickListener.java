/*
 * Menu item callback that passes the save action to the viewer's saveToGallery; it holds no state
 * besides that activity.
 */
package com.norvenex.zhongchou.yxtalk;

import com.netease.nim.uikit.common.ui.dialog.CustomAlertDialog;

/**
 * 图片菜单的“保存到手机”
 */
class SaveToDeviceClickListener implements CustomAlertDialog.onSeparateItemClickListener {
	private final WatchRedPicActivity activity;

	SaveToDeviceClickListener(WatchRedPicActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick() {
		activity.saveToGallery();
	}
}
