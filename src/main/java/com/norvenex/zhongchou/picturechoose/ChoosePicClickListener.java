package com.norvenex.zhongchou.picturechoose;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import com.norvenex.zhongchou.R;

import java.io.File;

/**
 * 从手机中选择图片界面的返回、拍照、预览和确定按钮
 */
public class ChoosePicClickListener implements View.OnClickListener {

	private ChoosePicActivity activity;

	public ChoosePicClickListener(ChoosePicActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cp_layout_back:
			activity.finish();
			break;
		case R.id.cp_take_picture: // 拍照，存到 norvenex 目录
			File dir = new File(Environment.getExternalStorageDirectory(), "norvenex");
			dir.mkdirs();
			File file = new File(dir, System.currentTimeMillis() + ".jpg");
			activity.cameraPath = file.getAbsolutePath();
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
			activity.startActivityForResult(intent, 1); // REQUEST_CAPTURE
			break;
		case R.id.cp_preview:
			PreviewClickListener.preview(activity, activity.selectedPictures);
			break;
		case R.id.cp_confirm:
			ConfirmClickListener.deliver(activity, activity.selectedPictures);
			break;
		default:
			break;
		}
	}
}
