package com.norvenex.zhongchou.picturechoose;

import android.view.View;

/**
 * 预览界面的确定：把预览的图片交给打开选图的界面
 */
public class PreviewConfirmClickListener implements View.OnClickListener {

	private PicturePreviewActivity activity;

	public PreviewConfirmClickListener(PicturePreviewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		ConfirmClickListener.deliver(activity, activity.pictures);
	}
}
