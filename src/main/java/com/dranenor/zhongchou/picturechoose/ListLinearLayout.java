/*
 * Shows every album row from a PhotoAlbumLVAdapter as a child view, all built at once with no
 * recycling. A click on a row opens ChoosePathActivity: row 0 is sent as the recent-photos list,
 * other rows send their folder path.
 */
package com.dranenor.zhongchou.picturechoose;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

// 以线性布局显示相册路径列表
public class ListLinearLayout extends LinearLayout {

	/**
	 * Used to start ChoosePathActivity from row clicks.
	 */
	private Context mContext;
	
	public ListLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}
	
	public ListLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}
	public ListLinearLayout(Context context) {
		super(context);
		mContext = context;
	}
	
	// 绑定
	public void bindLinearLayout(PhotoAlbumLVAdapter adapter) {
		int count = adapter.getCount();
		// Clearing first lets ChoosePicActivity rebind on every init without doubling the rows.
		this.removeAllViews(); // 移除所有视图
		for(int i=0; i<count; i++) {
			// A null convertView makes the adapter build each row anew.
			View v = adapter.getView(i, null, null);
			v.setOnClickListener(new Listener(adapter, i));
			addView(v, i);  // 第i个位置添加到线性布局中
		}
	}
	
	class Listener implements OnClickListener {

		private PhotoAlbumLVAdapter adapter;
		private int position;
		
		public Listener(PhotoAlbumLVAdapter adapter, int position) {
			this.adapter = adapter;
			this.position = position;
		}
		@Override
		public void onClick(View v) {  // 按下后打开对应的相册
			Intent intent = new Intent();
			intent.setClass(mContext, ChoosePathActivity.class);
			// Position 0 is the recent-photos entry that ChoosePicActivity.init always puts first.
			if(position == 0) {  // 最近照片
				intent.putExtra("is_last", true);
			} else {
				intent.putExtra("is_last", false);
				String path = adapter.getItem(position).getPathName();  // 获得点击项的父路径
				intent.putExtra("parent_path", path);
			}
			mContext.startActivity(intent);
		}
	}
}
