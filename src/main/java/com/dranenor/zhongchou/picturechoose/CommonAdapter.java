/*
 * Turns each list item into one row of the layout mLayoutId. initView inflates a row only when no
 * recycled view is given, keeps a ViewHolder in the row's tag and reuses it on later passes, then
 * calls the subclass's convert with that holder and the item at the position.
 */
package com.dranenor.zhongchou.picturechoose;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telrodex.adapter.ListBaseAdapter;

import java.util.List;

/**
 * An adapter of one row layout: subclasses fill a row's ViewHolder in convert.
 */
public abstract class CommonAdapter<T> extends ListBaseAdapter<T> {

	protected int mLayoutId;

	public CommonAdapter(Context context, List<T> datas, int layoutId) {
		super(context, datas);
		this.mLayoutId = layoutId;
	}

	@Override
	public View initView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(mLayoutId, parent, false);
			holder = createViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			// Recycled rows must come from this adapter, since their tag is cast to ViewHolder.
			holder = (ViewHolder) convertView.getTag();
		}
		convert(holder, mList.get(position));
		return convertView;
	}

	/** The holder of a newly inflated row. */
	protected ViewHolder createViewHolder(View convertView) {
		return new ViewHolder(convertView);
	}

	public abstract void convert(ViewHolder helper, T item);
}
