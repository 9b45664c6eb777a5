package com.norvenex.zhongchou.picturechoose;

import android.content.Context;
import android.view.View;

import com.dranenor.zhongchou.picturechoose.CommonAdapter;

import java.util.List;

/**
 * CommonAdapter with this package's ViewHolder: subclasses fill a row in bindView.
 */
public abstract class ArrayAdapterBase<T> extends CommonAdapter<T> {

	public ArrayAdapterBase(Context context, List<T> beans, int layoutId) {
		super(context, beans, layoutId);
	}

	@Override
	protected ViewHolder createViewHolder(View convertView) {
		return new ViewHolder(convertView);
	}

	@Override
	public void convert(com.dranenor.zhongchou.picturechoose.ViewHolder helper, T item) {
		bindView((ViewHolder) helper, item);
	}

	public abstract void bindView(ViewHolder holder, T item);
}
