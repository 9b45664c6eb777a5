/* Stand-in for the NIM UIKit image helper (not served): turns a picture upright by its EXIF orientation; decodes a
 * drawable resource. */
package com.netease.nim.uikit.common.util.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.netease.nim.uikit.NimUIKit;

public class ImageUtil {

	public static Bitmap rotateBitmapInNeeded(String path, Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int degree;
		try {
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			degree = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
					: orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
					: orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
		} catch (Exception e) {
			degree = 0;
		}
		if (degree == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	public static Bitmap getBitmapFromDrawableRes(int res) {
		return BitmapFactory.decodeResource(NimUIKit.getContext().getResources(), res);
	}
}
