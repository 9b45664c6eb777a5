/*
 * Lazily inflates an empty view or an error view into the list's parent. Whichever was requested
 * last becomes the list's empty view, and the other is hidden.
 */
package com.quadaren.emptylayout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * 给 ListView 配上“暂无数据”和“加载失败”两种提示视图：提示视图放进列表的父布局，
 * 用作列表的 empty view，所以列表没有数据时才显示。
 */
public class EmptyLayout {
	private final Context mContext;
	private final ListView mListView;
	private View mEmptyView;
	private View mErrorView;

	public EmptyLayout(Context context, ListView listView) {
		mContext = context;
		mListView = listView;
	}

	public void showEmpty() {
		if (mEmptyView == null) {
			mEmptyView = attach(R.layout.view_empty);
		}
		show(mEmptyView, mErrorView);
	}

	public void showError() {
		if (mErrorView == null) {
			mErrorView = attach(R.layout.view_error);
		}
		show(mErrorView, mEmptyView);
	}

	public View getEmptyView() {
		return mEmptyView;
	}

	private View attach(int layout) {
		ViewGroup parent = (ViewGroup) mListView.getParent();
		// Passing the parent with attachToRoot false gives the view the parent's layout params; it
		// is added only when the list already has a parent, and is otherwise returned detached.
		View view = LayoutInflater.from(mContext).inflate(layout, parent, false);
		if (parent != null) {
			parent.addView(view);
		}
		return view;
	}

	private void show(View shown, View hidden) {
		if (hidden != null) {
			hidden.setVisibility(View.GONE);
		}
		mListView.setEmptyView(shown);
	}
}
