package com.norvenex.zhongchou.image;

import android.content.Context;
import android.widget.ImageView;

/**
 * lazylist.ImageLoader under the names the skill and NIM screens use.
 */
public class ImageLoader extends com.norvenex.zhongchou.lazylist.ImageLoader {

	public ImageLoader(Context context) {
		super(context);
	}

	public void displayImage(String url, ImageView imageView, int width, int height, boolean thumbnail) {
		DisplayImage(url, imageView, width, height, thumbnail);
	}

	public void display(String url, ImageView imageView, int width, int height, boolean thumbnail) {
		DisplayImage(url, imageView, width, height, thumbnail);
	}
}
