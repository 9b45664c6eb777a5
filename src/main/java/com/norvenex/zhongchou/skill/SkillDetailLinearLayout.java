/*
 * Fills this LinearLayout with one child per adapter row and sends taps on any row to a single
 * callback, along with the adapter and the row's index. setAdapter rebuilds all children on each
 * call.
 */
package com.norvenex.zhongchou.skill;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class SkillDetailLinearLayout extends LinearLayout {
	private Context context;
	/**
	 * The callback set by setAdapter. Row listeners read this field when the row is clicked, not
	 * when the row is built.
	 */
	private OnItemClickCallback listener;
	public interface OnItemClickCallback{
		public void onItemClick(SkillAdapter adapter, int position);
	}
	/**
	 * Captures one row's adapter and index when the row is built, so a click reports that row's
	 * position.
	 */
	class ItemClickListener implements OnClickListener{
		private SkillAdapter adapter;
		private int position;
		public ItemClickListener(SkillAdapter a, int p) {
			adapter = a;
			position = p;
		}
		@Override
		public void onClick(View v) {
			listener.onItemClick(adapter, position);
		}
	}
	public SkillDetailLinearLayout(final Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public SkillDetailLinearLayout(final Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public SkillDetailLinearLayout(final Context context) {
		super(context);
		this.context = context;
	}
	
	/**
	 * Stores the callback, then removes the old children. It asks the adapter for each view with
	 * no recycled view and no parent, so every call inflates fresh rows. For example, a count of 3
	 * gives children 0, 1 and 2, each bound to its own index; a count of 0 leaves the layout
	 * empty.
	 */
	public void setAdapter(SkillAdapter adapter, OnItemClickCallback callback) {
		listener = callback;
		final int count = adapter.getCount();
		this.removeAllViews();
		for (int i=0;i<count;i++) {
			View v = adapter.getView(i, null, null);
			v.setOnClickListener(new ItemClickListener(adapter, i));
			this.addView(v, i);
		}
	}
}
