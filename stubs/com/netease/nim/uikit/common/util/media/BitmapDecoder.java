/* Stand-in for the NIM UIKit bitmap decoder (not served): decodes a picture file scaled down to the screen. */
package com.netease.nim.uikit.common.util.media;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

public class BitmapDecoder {

	public static Bitmap decodeSampledForDisplay(String path) {
		return decodeSampledForDisplay(path, true);
	}

	public static Bitmap decodeSampledForDisplay(String path, boolean withTextureLimit) {
		DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (options.outWidth / (sample * 2) >= dm.widthPixels && options.outHeight / (sample * 2) >= dm.heightPixels) {
			sample *= 2;
		}
		options.inSampleSize = sample;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
}
