package com.norvenex.zhongchou.picturechoose;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.telrodex.util.ToastUtils;
import com.norvenex.zhongchou.WriteWordActivity;
import com.norvenex.zhongchou.skill.SkillPubActivity;

import java.io.Serializable;
import java.util.List;

/**
 * 目录中一张图片的点击：选中或取消；单选方式（0、2、3、5）只留这一张，头像方式随即裁剪
 */
public class PathPictureClickListener implements View.OnClickListener {

	private ChoosePathActivity.PathAdapter adapter;
	private String path;

	public PathPictureClickListener(ChoosePathActivity.PathAdapter adapter, String path, ImageView check,
			ImageView picture) {
		this.adapter = adapter;
		this.path = path;
	}

	@Override
	public void onClick(View v) {
		ChoosePathActivity activity = (ChoosePathActivity) v.getContext();
		List<String> selected = activity.selectedPaths;
		int mode = ChoosePicActivity.chooseMode;
		if (selected.contains(path)) {
			selected.remove(path);
		} else if (mode == 0 || mode == 2 || mode == 3 || mode == 5) {
			selected.clear();
			selected.add(path);
			if (mode != 0) {
				Intent intent = new Intent(activity, CropImageActivity.class);
				intent.putExtra("picture_list", (Serializable) selected);
				activity.startActivity(intent);
			}
		} else if (mode == 1 && WriteWordActivity.pathsList1.size() + selected.size() == 9) {
			ToastUtils.show(activity, "说说最多只能发表九张图片");
			return;
		} else if (mode == 4 && SkillPubActivity.uploadedPaths.size() + selected.size() == 4) {
			ToastUtils.show(activity, "发布技能只能上传四张图片");
			return;
		} else {
			selected.add(path);
		}
		// 各格的选中标记按 selectedPaths 重画
		adapter.notifyDataSetChanged();
		adapter.updateButtons();
	}
}
