package com.norvenex.zhongchou.picturechoose;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.telrodex.util.ToastUtils;

import java.io.Serializable;
import java.util.List;

/**
 * 选择图片界面的预览按钮
 */
public class PreviewClickListener implements View.OnClickListener {

	private ChoosePathActivity activity;

	public PreviewClickListener(ChoosePathActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		preview(activity, activity.selectedPaths);
	}

	/** 预览选中的图片；发布技能（4）等预览的结果（请求码 5）再交回 */
	static void preview(Activity activity, List<String> pictures) {
		if (pictures.isEmpty()) {
			ToastUtils.show(activity, "请至少选择一张照片");
			return;
		}
		Intent intent = new Intent(activity, PicturePreviewActivity.class);
		intent.putExtra("picture_list", (Serializable) pictures);
		if (ChoosePicActivity.chooseMode == 4) {
			activity.startActivityForResult(intent, 5);
		} else {
			activity.startActivity(intent);
		}
	}
}
