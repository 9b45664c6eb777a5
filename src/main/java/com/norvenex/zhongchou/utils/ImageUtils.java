package com.norvenex.zhongchou.utils;

import android.graphics.Bitmap;

import java.io.File;

/**
 * The newer screens' name for BitmapUtil.bitmapToFile.
 */
public class ImageUtils {

	public static File saveToFile(Bitmap bitmap) {
		return BitmapUtil.bitmapToFile(bitmap);
	}
}
