package com.telrodex.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * Bitmap compression for uploads.
 */
public class BitmapUtil {

	/**
	 * Re-encodes image as JPEG at falling quality (100, 90, 80 ... 10) until it is at most 100 KB,
	 * and returns the decoded result. null gives null.
	 */
	public static Bitmap compressImage(Bitmap image) {
		if (image == null) {
			return null;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		int options = 90;
		while (baos.size() / 1024 > 100 && options > 0) {
			baos.reset();
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);
			options -= 10;
		}
		byte[] data = baos.toByteArray();
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		return bitmap != null ? bitmap : image;
	}
}
