package com.norvenex.zhongchou.picturechoose;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import com.norvenex.zhongchou.CompleteUserInfoActivity;
import com.norvenex.zhongchou.EditUserInfoActivity;
import com.norvenex.zhongchou.R;
import com.norvenex.zhongchou.RegisterNewActivity;

/**
 * 裁剪界面的取消和确定：确定把裁好的头像交回打开选图的界面
 */
public class CropClickListener implements View.OnClickListener {

	private CropImageActivity activity;

	public CropClickListener(CropImageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.crop_confirm) {
			Bitmap bitmap = activity.cropView.getCropImage();
			Intent intent = new Intent();
			switch (ChoosePicActivity.chooseMode) {
			case 2: // 编辑用户信息
				EditUserInfoActivity.setImageBitmap(bitmap);
				intent.setClass(activity, EditUserInfoActivity.class);
				break;
			case 3: // 注册
				RegisterNewActivity.setImageBitmap(bitmap);
				intent.setClass(activity, RegisterNewActivity.class);
				break;
			case 5: // 完善资料
				CompleteUserInfoActivity.setPendingBitmap(bitmap);
				intent.setClass(activity, CompleteUserInfoActivity.class);
				break;
			default:
				break;
			}
			if (intent.getComponent() != null) {
				// 回到打开选图的那个界面
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				activity.startActivity(intent);
			}
		}
		activity.finish();
	}
}
