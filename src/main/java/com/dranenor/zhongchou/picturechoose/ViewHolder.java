package com.dranenor.zhongchou.picturechoose;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * The views of one CommonAdapter row, looked up once by id, with picture setters.
 */
public class ViewHolder {

	private final View mConvertView;
	private final SparseArray<View> mViews = new SparseArray<View>();

	public ViewHolder(View convertView) {
		this.mConvertView = convertView;
	}

	/** The row's view with viewId. */
	public View getView(int viewId) {
		View view = mViews.get(viewId);
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			mViews.put(viewId, view);
		}
		return view;
	}

	public ViewHolder setImageResource(int viewId, int drawableId) {
		((ImageView) getView(viewId)).setImageResource(drawableId);
		return this;
	}

	/** Sets the drawable and sizes the view to width x height. */
	public ViewHolder setImageResource(int viewId, int drawableId, int width, int height) {
		ImageView view = (ImageView) getView(viewId);
		ViewGroup.LayoutParams params = view.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(width, height);
		} else {
			params.width = width;
			params.height = height;
		}
		view.setLayoutParams(params);
		view.setImageResource(drawableId);
		return this;
	}

	/** Loads the local picture at path into the view, decoded at about width x height. */
	public ViewHolder setImageByUrl(int viewId, String path, int width, int height) {
		MyImageLoader.getInstance(3, MyImageLoader.Type.LIFO).loadImage(path, (ImageView) getView(viewId), width,
				height);
		return this;
	}
}
