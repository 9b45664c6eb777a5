/*
 * Renders every view an adapter produces as a direct child of this LinearLayout, with no recycling
 * or scrolling of its own. Taps on those children go to one ItemClickListener, by position. The
 * listener has to be set before setAdapter, because click handlers are attached only while the
 * children are built.
 */
package com.norvenex.zhongchou.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.norvenex.zhongchou.MyApplication;

/**
 * vip中心自定义ListLayout,用于填充ListView
 */
public class ListViewLinearLayout extends LinearLayout{


	private Context context;
	private ItemClickListener itemListener;
	private BaseAdapter adapter;
	
	public ListViewLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public ListViewLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public ListViewLinearLayout(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * 设置适配器，填充数据
	 * @param adapter BaseAdapter
	 */
	public void setAdapter(BaseAdapter adapter) {
		int count = adapter.getCount();
		// Each call removes all existing children and rebuilds them, so calling it again after the
		// data changes is how the list refreshes.
		removeAllViews();
		MyApplication.log("ListViewLinearLayout", "count = " + count);
		for (int i = 0; i < count; i++) {
			// No convertView or parent is passed, so the adapter must build a fresh view for every
			// position.
			View v = adapter.getView(i, null, null);
			if(itemListener != null){
				v.setOnClickListener(new ItemClickWrapper(i));
			}
			addView(v, i);
		}
	}

	public void setOnItemListener(ItemClickListener l){
		itemListener = l;
	}

	class ItemClickWrapper implements android.view.View.OnClickListener{

		private int position;
		
		public ItemClickWrapper(int position){
			this.position = position;
		}
		
		@Override
		public void onClick(View v) {
			// The position was fixed when the wrapper was made in setAdapter, so it stays correct
			// only until the adapter's data changes without a new setAdapter call.
			itemListener.onItemClick(position);
		}
		
	}
	
	public interface ItemClickListener{
		public abstract void onItemClick(int position);
	}
}
