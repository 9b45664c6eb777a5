/*
 * Delete button on a picture cell: removes the bitmap at this position, and the path at the same
 * index if there is one, then redraws the grid.
 */
package com.norvenex.zhongchou.skill;

import android.view.View;

/**
 * 图片格子的删除：去掉这一张
 */
public class PicDeleteListener implements View.OnClickListener {
	private SkillPubActivity.PicGridAdapter adapter;
	private int position;

	public PicDeleteListener(SkillPubActivity.PicGridAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		adapter.getBitmaps().remove(position);
		// Bitmaps and paths share indexes, so the path is only removed when the list reaches this
		// position.
		if (position < SkillPubActivity.uploadedPaths.size()) {
			SkillPubActivity.uploadedPaths.remove(position);
		}
		adapter.notifyDataSetChanged();
	}
}
