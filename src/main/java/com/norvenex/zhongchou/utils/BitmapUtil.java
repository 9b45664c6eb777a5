package com.norvenex.zhongchou.utils;

import android.graphics.Bitmap;
import android.util.Base64;
import android.util.Log;

import com.norvenex.zhongchou.MyApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Turns bitmaps into upload form: a JPEG file in the cache dir, or Base64 JPEG text.
 */
public class BitmapUtil {

	private static final int QUALITY = 90;

	/** Writes bitmap as a new JPEG file in the app's cache dir; null when bitmap is null or the write fails. */
	public static File bitmapToFile(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		File dir = new File(MyApplication.myapp.getCacheDir(), "upload");
		dir.mkdirs();
		File file = new File(dir, System.currentTimeMillis() + "_" + System.nanoTime() % 1000 + ".jpg");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
			out.flush();
			return file;
		} catch (IOException e) {
			Log.w("BitmapUtil", "cannot write " + file, e);
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	/** The bitmap as JPEG bytes in one line of Base64; "" for null. */
	public static String bitmapToBase64(Bitmap bitmap) {
		if (bitmap == null) {
			return "";
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}
}
