package com.norvenex.zhongchou.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * lazylist.ImageLoader under the name the skill screens use, with a listener told of every bitmap
 * it shows.
 */
public class ImageLoader extends com.norvenex.zhongchou.lazylist.ImageLoader {

	public interface ImageLoadListener {
		void onImageLoaded(Bitmap bitmap);
	}

	private ImageLoadListener listener;

	public ImageLoader(Context context) {
		super(context);
	}

	public void setImageLoadListener(ImageLoadListener listener) {
		this.listener = listener;
	}

	public void loadImage(String url, ImageView imageView, int width, int height, boolean thumbnail) {
		DisplayImage(url, imageView, width, height, thumbnail);
	}

	@Override
	protected void onImageLoaded(ImageView imageView, Bitmap bitmap) {
		if (listener != null) {
			listener.onImageLoaded(bitmap);
		}
	}
}
