/*
 * Shows the first path from "picture_list" in a CropImageView and, on confirm, hands the cropped
 * bitmap through a static setter to the profile edit screen (mode 2) or the registration screen
 * (mode 3), as read from ChoosePicActivity.CHOOSE_PIC_BY. It then returns to that screen with
 * CLEAR_TOP and SINGLE_TOP and closes itself. Swipe-back is turned off from onStart to onStop.
 */
package com.dranenor.zhongchou.picturechoose;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.norvenex.zhongchou.BaseActivity;
import com.norvenex.zhongchou.EditUserInfoActivity;
import com.norvenex.zhongchou.R;
import com.norvenex.zhongchou.RegisterNewActivity;
import com.norvenex.zhongchou.views.CropImageView;

import java.util.List;

/**
 * 裁剪生成用户头像，完成后将结果发送到相应界面
 */
public class CropImageActivity extends BaseActivity {

	private CropImageView imageView;
	List<String> urls;
	private Button cancel;
	private Button confirm;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cropimage);
		// The list must be non-empty, since initView reads its first item; ChoosePicActivity sends
		// it only after at least one path is chosen.
		urls = (List<String>) getIntent().getSerializableExtra("picture_list");
		initView();
	}
	
	private void initView() {
		imageView = (CropImageView) findViewById(R.id.cropImg);
		
		cancel = (Button) findViewById(R.id.crop_cancel);
		confirm = (Button) findViewById(R.id.crop_confirm);
		
		imageView.setDrawable(urls.get(0), 250, 250);
		
		cancel.setOnClickListener(listener);
		confirm.setOnClickListener(listener);
	}
	
	private View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.crop_cancel:
				finish();
				break;

			case R.id.crop_confirm:
				Intent intent = new Intent();
				// The target depends on the mode of the most recent ChoosePicActivity, since the
				// field is static.
				switch (ChoosePicActivity.CHOOSE_PIC_BY) {
				case 2: // 编辑用户信息
					// The crop is taken at the moment of confirming, not when the image is loaded.
					EditUserInfoActivity.setImageBitmap(imageView.getCropImage());
					intent.setClass(CropImageActivity.this, EditUserInfoActivity.class);
					break;
				case 3:  // 注册
					RegisterNewActivity.setImageBitmap(imageView.getCropImage());
					intent.setClass(CropImageActivity.this, RegisterNewActivity.class);
					break;
				default:
					break;
				}
				// CLEAR_TOP removes the screens stacked above the target, including the picker and
				// this one, and SINGLE_TOP reuses the target instance.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP); // 回到打开选图的那个界面
				startActivity(intent);
				finish();
				break;

			default:
				break;
			}
		}

		
	};
	
	
	
	

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Swipe-back stays off while this screen is visible and is turned back on in onStop.
		swipeBackLayout.sliding = false;  // 滑动返回禁止
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
		swipeBackLayout.sliding = true;
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
}
