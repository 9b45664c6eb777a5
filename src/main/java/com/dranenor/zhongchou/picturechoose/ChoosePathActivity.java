/*
 * Shows a square-celled grid of image paths and lets the user build a selection in mSelectedImage,
 * then hands it on according to ChoosePicActivity.CHOOSE_PIC_BY. The paths come from
 * PictureManager: either the latest 100 images, or the images under a parent path passed in the
 * intent. Modes 2 and 3 are single-pick: a tap goes straight to CropImageActivity. Modes 0 and 1
 * are multi-pick up to NUM, and the confirm button passes the list to IMDetailActivity or
 * WriteWordActivity through their static setters. onCreate must size the cells, create the manager
 * and read the intent extras before init() builds the adapter.
 */
package com.dranenor.zhongchou.picturechoose;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrodex.util.UIHelper;
import com.norvenex.zhongchou.BaseActivity;
import com.norvenex.zhongchou.R;
import com.norvenex.zhongchou.WriteWordActivity;
import com.norvenex.zhongchou.xgtalk.IMDetailActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 选取照片界面
 */
public class ChoosePathActivity extends BaseActivity{

	private GridView mGridView;

	private LinearLayout back;

	/** 要显示的图片路径列表 */
	private ArrayList<String> pathsList;

	/** item图片的宽度和高度 */
	private int mWidth, mHeight;

	/** 选中的照片集合 */
	public List<String> mSelectedImage = new LinkedList<String>();

	private MyAdapter adapter;

	/**
	 * The cell picked last in single-pick modes, kept so its check mark and dimming can be cleared
	 * when a different cell is picked.
	 */
	private ImageView lastImageView, lastSelected;

	private TextView previewText, confirmText;

	private PictureManager mPictureManager;

	/**
	 * Defaults to true when the extra is missing; true loads the latest images, false loads the
	 * images of the parent_path extra.
	 */
	private boolean isLast;

	private String path;

	/**
	 * Upper bound on a multi-pick selection, checked on each tap before an item is added.
	 */
	private static final int NUM = 9;

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// FLAG_TRANSLUCENT_STATUS exists only from API 19, so older devices keep an opaque status
		// bar.
		if (Build.VERSION.SDK_INT >= 19) {
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		setContentView(R.layout.activity_choose_path);
		// Must run before setWidthHeight, which reads the screen width that ScreenUtils records
		// here.
		ScreenUtils.initScreen(this);

		setWidthHeight();
		mPictureManager = new PictureManager(this);

		initView();
		Intent intent = getIntent();
		isLast = intent.getBooleanExtra("is_last", true);
		if (!isLast) {
			path = intent.getStringExtra("parent_path");
		}
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/** 初始化View */
	private void initView() {
		back = (LinearLayout) findViewById(R.id.path_layout_back);
		mGridView = (GridView) findViewById(R.id.path_gridview);
		previewText = (TextView) findViewById(R.id.path_preview);
		confirmText = (TextView) findViewById(R.id.path_confirm);
		// 如果单选则无预览
		if (ChoosePicActivity.CHOOSE_PIC_BY == 2
				|| ChoosePicActivity.CHOOSE_PIC_BY == 3) {
			previewText.setVisibility(View.GONE);
		}
		previewText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Preview is allowed only with at least one pick; the LinkedList is passed as a
				// Serializable extra.
				if (mSelectedImage.size() > 0 ) {
					Intent intent = new Intent();
					intent.setClass(ChoosePathActivity.this,
							PicturePreviewActivity.class);
					intent.putExtra("picture_list",
							(Serializable) mSelectedImage);
					startActivity(intent);
				}else{
					UIHelper.ToastMessage(ChoosePathActivity.this, "请至少选择一张照片");
				}
			}
		});
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		confirmText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(mSelectedImage.size() >0){
					Intent intent = new Intent();
					// Modes 0 and 1 finish this screen after handing over the list; modes 2 and 3
					// open cropping and leave this screen on the back stack.
					switch (ChoosePicActivity.CHOOSE_PIC_BY) {
					case 0:
						IMDetailActivity.setImagePathList(mSelectedImage);
						intent.setClass(ChoosePathActivity.this, IMDetailActivity.class);
						startActivity(intent);
						finish();
						break;
					case 1:
						
						WriteWordActivity.setImagePathList(mSelectedImage);
						intent.setClass(ChoosePathActivity.this, WriteWordActivity.class);
						// If WriteWordActivity is already in the task, the activities above it are
						// cleared and the existing instance receives this intent instead of a new
						// one being created.
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(intent);
						finish();
						break;
					case 2:
						intent.setClass(ChoosePathActivity.this,
								CropImageActivity.class);
						intent.putExtra("picture_list",
								(Serializable) mSelectedImage);
						startActivity(intent);
						break;
					case 3:
						intent.setClass(ChoosePathActivity.this,
								CropImageActivity.class);
						intent.putExtra("picture_list",
								(Serializable) mSelectedImage);
						startActivity(intent);
						break;
					default:
						break;
					}
					}else{
						UIHelper.ToastMessage(ChoosePathActivity.this, "请至少选择一张照片");
					}
				
			}
		});
	}

	/** 初始化列表 */
	private void init() {

		if (isLast) {
			// At most 100 of the newest images are shown in the latest-images view.
			pathsList = mPictureManager.getLatestImagePaths(100);
		} else {
			pathsList = mPictureManager.getImagePathsByParent(path);
		}
		adapter = new MyAdapter(ChoosePathActivity.this, pathsList,
				R.layout.picture_path_item);
		mGridView.setAdapter(adapter);
	}

	/** 设置图片宽度和高度 */
	public void setWidthHeight() {
		// Three columns of square cells: a 1080 px wide screen gives 360 by 360.
		mWidth = ScreenUtils.getScreenW() / 3;
		mHeight = mWidth;
	}

	class MyAdapter extends CommonAdapter<String> {

		public MyAdapter(Context context, ArrayList<String> list, int layoutId) {
			super(context, list, layoutId);
		}

		@Override
		public void convert(ViewHolder helper, final String item) {
			// The placeholder is set before the real image is requested, so a reused cell does not
			// keep showing its previous picture while the new one loads.
			helper.setImageResource(R.id.path_picture, R.drawable.empty_photo, mWidth, mHeight);
			helper.setImageResource(R.id.path_picture_check,
					R.drawable.cp_picture_check);
			helper.setImageByUrl(R.id.path_picture, item, mWidth, mHeight);
			final ImageView mImageView = (ImageView) helper.getView(R.id.path_picture);
			final ImageView mSelect = (ImageView) helper.getView(R.id.path_picture_check);

			/** 恢复ImageView的状态 */
			mImageView.setColorFilter(null);
			/** 设置ImageView的点击事件 */
			mImageView.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					// 已经选择过该图片
					if (mSelectedImage.contains(item)) {
						mSelectedImage.remove(item);
						mSelect.setVisibility(View.GONE);
						mImageView.setColorFilter(null);
					} else {
						// 未选择该图片
						if (ChoosePicActivity.CHOOSE_PIC_BY == 2
								|| ChoosePicActivity.CHOOSE_PIC_BY == 3) {
							// The new path goes to the head, and any older entry at index 1 is
							// dropped, so the list holds only the newest pick; for example [a]
							// becomes [b, a] and then [b].
							mSelectedImage.add(0, item);
							mSelect.setVisibility(View.VISIBLE);
							mImageView.setColorFilter(Color
									.parseColor("#77000000"));
							if (mSelectedImage.size() > 1) {
								mSelectedImage.remove(1);
								// The previous cell is cleared only when it is a different view,
								// so re-picking after a deselect does not hide the mark just
								// shown.
								if (lastSelected != mSelect) {
									lastSelected.setVisibility(View.GONE);
									lastImageView.setColorFilter(null);
								}
							}
							lastImageView = mImageView;
							lastSelected = mSelect;
							Intent intent = new Intent();
							intent.setClass(ChoosePathActivity.this,
									CropImageActivity.class);
							intent.putExtra("picture_list",
									(Serializable) mSelectedImage);
							startActivity(intent);
							// Returns before setPreviewSize, since single-pick modes hide the
							// preview and go straight to cropping.
							return;
						}

						// Caps the selection at NUM (9); in mode 1 the next branch also counts paths
						// already held in WriteWordActivity.pathsList1, so the two together stop at nine.
						if (mSelectedImage.size() == NUM) {
							UIHelper.ToastMessage(ChoosePathActivity.this,"最多只能选择九张图片");
							return;
						}else if ((mSelectedImage.size() == NUM && ChoosePicActivity.CHOOSE_PIC_BY == 1) || (ChoosePicActivity.CHOOSE_PIC_BY == 1 && mSelectedImage.size()+WriteWordActivity.pathsList1.size() == NUM)) {
							UIHelper.ToastMessage(ChoosePathActivity.this,"说说最多只能发表九张图片");
							return;
						}
						
						else {
							// Appends in tap order and dims the cell with translucent black to
							// mark it as chosen.
							mSelectedImage.add(item);
							mSelect.setVisibility(View.VISIBLE);
							mImageView.setColorFilter(Color
									.parseColor("#77000000"));
						}
					}
					// Refreshes the counters after every accepted toggle in multi-pick modes.
					setPreviewSize();
				}
			});
			// 通过mSelectedImage判断该图片是否应该选中
			if (mSelectedImage.contains(item)) {
				mSelect.setVisibility(View.VISIBLE);
				mImageView.setColorFilter(Color.parseColor("#77000000"));
			} else {
				mSelect.setVisibility(View.GONE);
				mImageView.setColorFilter(null);
			}
		}

		public void setPreviewSize() {
			// Shows the count in both buttons, for example "预览( 3 )" and "确定( 3 )", and drops the
			// count when the selection is empty.
			int size = mSelectedImage.size();
			if (size > 0) {
				previewText.setText("预览( " + size + " )");
				confirmText.setText("确定( " + size + " )");
			} else {
				previewText.setText("预览");
				confirmText.setText("确定");
			}
		}
	}

	/**
	 * Only delegates to BaseActivity; the selection is not saved across pause or destruction.
	 */
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
