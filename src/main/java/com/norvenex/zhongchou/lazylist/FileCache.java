package com.norvenex.zhongchou.lazylist;

import android.content.Context;

import java.io.File;

/**
 * The folder of downloaded images: "images" in the app's cache dir. DiskLruCacheUtils keeps its
 * files there; SettingActivity reads it for the cache screen.
 */
public class FileCache {

	private File cacheDir;

	public FileCache(Context context) {
		cacheDir = new File(context.getCacheDir(), "images");
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
	}

	public File getCacheDirFile() {
		return cacheDir;
	}
}
