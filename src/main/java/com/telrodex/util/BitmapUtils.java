package com.telrodex.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes image files and bytes, scaled down (by powers of two) to about the size they are shown at.
 */
public class BitmapUtils {

	/** Longest side decoded when no size is asked for, so camera photos do not run out of memory. */
	private static final int MAX_SIDE = 2048;

	/** The picture at path, at most MAX_SIDE on its longest side; null if it is not an image. */
	public static Bitmap decodeFile(String path) {
		return decodeFile(path, 0, 0);
	}

	/**
	 * The picture at path, scaled down while it stays at least reqWidth x reqHeight (0 = any size
	 * on that side).
	 */
	public static Bitmap decodeFile(String path, int reqWidth, int reqHeight) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		decodeStream(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		options.inSampleSize = sampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		try {
			return decodeStream(path, options);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	private static Bitmap decodeStream(String path, BitmapFactory.Options options) {
		InputStream in = null;
		try {
			in = new BufferedInputStream(new FileInputStream(path));
			return BitmapFactory.decodeStream(in, null, options);
		} catch (IOException e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	/** Same as decodeFile for image bytes already in memory. */
	public static Bitmap decodeBytes(byte[] data, int reqWidth, int reqHeight) {
		if (data == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		options.inSampleSize = sampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		try {
			return BitmapFactory.decodeByteArray(data, 0, data.length, options);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	private static int sampleSize(int width, int height, int reqWidth, int reqHeight) {
		int sample = 1;
		if (reqWidth <= 0 && reqHeight <= 0) {
			while (Math.max(width, height) / sample > MAX_SIDE) {
				sample *= 2;
			}
			return sample;
		}
		while ((reqWidth <= 0 || width / (sample * 2) >= reqWidth)
				&& (reqHeight <= 0 || height / (sample * 2) >= reqHeight)) {
			sample *= 2;
		}
		return sample;
	}
}
