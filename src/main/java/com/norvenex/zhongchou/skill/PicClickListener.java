/*
 * Click on a picture grid cell. Only the last cell, the add cell, does anything: it opens the
 * picture chooser in mode 4 unless four photos are already chosen.
 */
package com.norvenex.zhongchou.skill;

import android.content.Intent;
import android.view.View;

import com.norvenex.zhongchou.picturechoose.ChoosePicActivity;
import com.telrodex.util.ToastUtils;

/**
 * 图片格子：最后一格（加图）打开选图（发布技能方式 4），最多四张
 */
public class PicClickListener implements View.OnClickListener {
	private SkillPubActivity.PicGridAdapter adapter;
	private int position;

	public PicClickListener(SkillPubActivity.PicGridAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		// With three photos the count is 4, so only position 3 opens the chooser and positions 0
		// to 2 are ignored.
		if (position != adapter.getCount() - 1) {
			return;
		}
		SkillPubActivity activity = (SkillPubActivity) adapter.context;
		// The limit counts the static uploadedPaths, not the grid cells.
		if (SkillPubActivity.uploadedPaths.size() >= 4) {
			ToastUtils.showToast(activity, "发布技能只能上传四张图片");
			return;
		}
		Intent intent = new Intent(activity, ChoosePicActivity.class);
		intent.putExtra("choose_pic_by", 4);
		activity.startActivityForResult(intent, SkillPubActivity.PIC_LIST_REQUEST);
	}
}
