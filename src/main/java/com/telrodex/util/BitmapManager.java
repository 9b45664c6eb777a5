package com.telrodex.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.norvenex.zhongchou.MyApplication;
import com.norvenex.zhongchou.lazylist.ImageLoader;

/**
 * The book-picture pager's image loading: lazylist.ImageLoader behind the old name.
 */
public class BitmapManager {

	private static BitmapManager instance;

	public static synchronized BitmapManager getBitmapManager() {
		if (instance == null) {
			instance = new BitmapManager();
		}
		return instance;
	}

	/**
	 * Shows url in imageView at about width x height (0 = no limit); defaultBmp, when given, is
	 * shown while it loads instead of the loader's placeholder.
	 */
	public void loadBitmap(Context context, String url, ImageView imageView, Bitmap defaultBmp,
			int width, int height) {
		boolean cached = MyApplication.getMemoryCache().get(url) != null;
		new ImageLoader(context).DisplayImage(url, imageView, width, height, false);
		if (!cached && defaultBmp != null && imageView != null) {
			imageView.setImageBitmap(defaultBmp);
		}
	}
}
