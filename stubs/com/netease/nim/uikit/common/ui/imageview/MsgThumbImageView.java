/* Stand-in for the NIM UIKit message thumbnail view (not served): shows a picture file or a resource scaled down. */
package com.netease.nim.uikit.common.ui.imageview;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MsgThumbImageView extends ImageView {

	public MsgThumbImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAsPath(String path, int width, int height, int maskId) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = Math.max(1, Math.max(options.outWidth / width, options.outHeight / height));
		options.inJustDecodeBounds = false;
		setImageBitmap(BitmapFactory.decodeFile(path, options));
	}

	public void loadAsResource(int resId, int width, int height, int maskId) {
		setImageResource(resId);
	}
}
