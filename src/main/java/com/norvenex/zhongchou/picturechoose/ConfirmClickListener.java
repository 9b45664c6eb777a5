package com.norvenex.zhongchou.picturechoose;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.telrodex.util.ToastUtils;
import com.norvenex.zhongchou.WriteWordActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择图片界面的确定按钮：把选中的图片交给打开选图的界面
 */
public class ConfirmClickListener implements View.OnClickListener {

	private ChoosePathActivity activity;

	public ConfirmClickListener(ChoosePathActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		deliver(activity, activity.selectedPaths);
	}

	/**
	 * 按选图方式交出图片：1 说说；2、3、5 头像先裁剪；4 发布技能（"skill_pic_list" 返回）
	 */
	static void deliver(Activity activity, List<String> pictures) {
		if (pictures.isEmpty()) {
			ToastUtils.show(activity, "请至少选择一张照片");
			return;
		}
		Intent intent = new Intent();
		switch (ChoosePicActivity.chooseMode) {
		case 1: // 说说写一行字
			WriteWordActivity.setImagePathList(pictures);
			intent.setClass(activity, WriteWordActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			activity.startActivity(intent);
			activity.finish();
			break;
		case 2:
		case 3:
		case 5: // 头像
			intent.setClass(activity, CropImageActivity.class);
			intent.putExtra("picture_list", (Serializable) pictures);
			activity.startActivity(intent);
			break;
		case 4: // 发布技能
			intent.putExtra("skill_pic_list", new ArrayList<String>(pictures));
			activity.setResult(Activity.RESULT_OK, intent);
			activity.finish();
			break;
		default:
			break;
		}
	}
}
