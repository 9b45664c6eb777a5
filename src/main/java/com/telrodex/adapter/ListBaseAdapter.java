/*
 * Base adapter whose rows all live in one list, mList. Subclasses build each row in initView.
 * getCount, getItem and getView all read mList. refresh swaps its contents in place and then tells
 * the view to redraw.
 */
package com.telrodex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类：子类只需实现 initView。refresh 把新数据放进构造时给的那个列表，
 * 所以子类自己保存的同一个列表引用也看得到新数据。
 */
public abstract class ListBaseAdapter<T> extends BaseAdapter {
	protected Context context;
	protected List<T> mList;

	public ListBaseAdapter(Context context, List<T> list) {
		this.context = context;
		this.mList = list;
	}

	public void refresh(List<T> list) {
		if (mList == null) {
			mList = new ArrayList<T>();
		}
		// Passing the adapter's own list skips the clear, which would otherwise empty it before
		// addAll copied it back. A null argument leaves the list empty.
		if (list != mList) {
			mList.clear();
			if (list != null) {
				mList.addAll(list);
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position is the id, so an id names a slot, not an item, and can point to a
		// different item after refresh.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return initView(position, convertView, parent);
	}

	public abstract View initView(int position, View convertView, ViewGroup parent);
}
