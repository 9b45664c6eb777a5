/*
 * Shows a three-column grid of pictures from either the recent-photo scan or one folder, chosen by
 * the is_last and parent_path extras from the caller. onCreate sizes the cells and wires the
 * preview, back and confirm buttons. loadPaths then scans and hands the paths to PathAdapter,
 * which draws each cell and the button counts from the shared selectedPaths list. The static
 * ChoosePicActivity.chooseMode decides whether preview is offered, and a result with request code
 * 5 is passed straight back to the caller.
 */
package com.norvenex.zhongchou.picturechoose;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvenex.zhongchou.BackClickListener;
import com.norvenex.zhongchou.BaseActivity;
import com.norvenex.zhongchou.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ChoosePathActivity extends BaseActivity {

	/**
	 * 是否是最新照片所在目录
	 */
	private boolean isLast;
	/**
	 * 父目录
	 */
	private String parentPath;
	/**
	 * 列表图片的大小
	 */
	private int itemWidth, itemHeight;
	private LinearLayout backLayout;
	private GridView gridView;
	private TextView previewView, confirmView;

	private ArrayList<String> pathList;
	private PathAdapter pathAdapter;
	/**
	 * 图片扫描器
	 */
	private PathScanner pathScanner;
	/**
	 * Public, and read by PathAdapter to draw check marks and button counts.
	 */
	public List<String> selectedPaths = new LinkedList<String>();

	ImageView firstImage, secondImage;

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= 19) {
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		setContentView(R.layout.activity_choose_path);
		ScreenUtils.setStatusBar(this);
		initSize();
		pathScanner = new PathScanner(this);
		initViews();

		Intent intent = this.getIntent();
		// A missing extra counts as true, so only an explicit false makes the screen read
		// parent_path and scan a folder.
		isLast = intent.getBooleanExtra("is_last", true);
		if (!isLast) {
			parentPath = intent.getStringExtra("parent_path");
		}
		loadPaths();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	private void initViews() {
		backLayout = (LinearLayout) findViewById(R.id.path_layout_back);
		gridView = (GridView) findViewById(R.id.path_gridview);
		previewView = (TextView) findViewById(R.id.path_preview);
		confirmView = (TextView) findViewById(R.id.path_confirm);

		if (ChoosePicActivity.chooseMode == 2
				|| ChoosePicActivity.chooseMode == 3) {
			previewView.setVisibility(View.GONE);
		}

		previewView.setOnClickListener(new PreviewClickListener(this));
		backLayout.setOnClickListener(new BackClickListener(this));
		confirmView.setOnClickListener(new ConfirmClickListener(this));
	}

	private void loadPaths() {
		if (isLast) {
			// Recent mode asks the scanner for 100 paths, the same limit ChoosePicActivity uses
			// for its recent strip.
			pathList = pathScanner.scanRecent(100);
		} else {
			pathList = pathScanner.scanFolder(parentPath);
		}
		pathAdapter = new PathAdapter(this, pathList, R.layout.picture_path_item);
		gridView.setAdapter(pathAdapter);
	}

	public void initSize() {
		// Cells are square and a third of the screen width; a 1080-pixel screen gives 360 by 360.
		itemWidth = ScreenUtils.getScreenWidth() / 3;
		itemHeight = itemWidth;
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && data != null) {
			switch (requestCode) {
			// 5 matches ChoosePicActivity's REQUEST_PREVIEW; on success the data is relayed as
			// this activity's result and the screen closes, so the chooser receives it in turn.
			case 5:
				setResult(RESULT_OK, data);
				finish();
				break;
			default:
				break;
			}
		}
	}

	class PathAdapter extends ArrayAdapterBase<String> {

		public PathAdapter(Context context, ArrayList<String> mBeans, int resId) {
			super(context, mBeans, resId);
		}

		@Override
		public void bindView(ViewHolder holder, String path) {
			// The placeholder goes in first and the URL load for this path follows, both at the
			// item size.
			holder.setImageResource(R.id.path_picture, R.drawable.empty_photo,
					itemWidth, itemHeight);
			holder.setImageResource(R.id.path_picture_check,
					R.drawable.cp_picture_check);
			holder.setImageUrl(R.id.path_picture, path, itemWidth, itemHeight);

			ImageView picture = (ImageView) holder.getView(R.id.path_picture);
			ImageView pictureCheck = (ImageView) holder
					.getView(R.id.path_picture_check);
			picture.setColorFilter(null);
			picture.setOnClickListener(new PathPictureClickListener(this, path,
					pictureCheck, picture));
			// Both branches set the check mark and the tint, so the cell shows only this path's
			// state whatever it showed before; #77000000 is a semi-transparent black overlay.
			if (selectedPaths.contains(path)) {
				pictureCheck.setVisibility(View.VISIBLE);
				picture.setColorFilter(Color.parseColor("#77000000"));
			} else {
				pictureCheck.setVisibility(View.GONE);
				picture.setColorFilter(null);
			}
		}

		public void updateButtons() {
			int selectedLength = selectedPaths.size();
			// Labels carry the count only when something is selected, for example 预览( 3 ) with
			// three paths.
			if (selectedLength > 0) {
				previewView.setText("预览" + "( " + selectedLength + " )");
				confirmView.setText("确定" + "( " + selectedLength + " )");
			} else {
				previewView.setText("预览");
				confirmView.setText("确定");
			}
		}

	}



}
