/*
 * Extends the picker's ViewHolder with setImageUrl, which forwards to the inherited setImageByUrl
 * and returns this so calls can be chained.
 */
package com.norvenex.zhongchou.picturechoose;

import android.view.View;

/**
 * The dranenor picker's ViewHolder, with setImageUrl for setImageByUrl.
 */
public class ViewHolder extends com.dranenor.zhongchou.picturechoose.ViewHolder {

	public ViewHolder(View convertView) {
		super(convertView);
	}

	public ViewHolder setImageUrl(int viewId, String path, int width, int height) {
		setImageByUrl(viewId, path, width, height);
		return this;
	}
}
