/*
 * Keeps decoded bitmaps in one app-wide LruCache measured in kilobytes, so the least recently used
 * pictures are evicted once their total passes the budget.
 */
package com.norvenex.zhongchou.xgtalk;

import android.graphics.Bitmap;
import android.util.LruCache;

/** The memory cache of decoded chat pictures (an eighth of the heap), shared by the whole app. */
public class NativeImageLoader {
	private static final NativeImageLoader instance = new NativeImageLoader();

	private final LruCache<String, Bitmap> cache;

	private NativeImageLoader() {
		// The budget is an eighth of the maximum heap in KB, e.g. a 256 MB heap gives 262144 / 8 =
		// 32768 KB, and never less than 1024 KB.
		int kb = (int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 1024 / 8);
		cache = new LruCache<String, Bitmap>(Math.max(1024, kb)) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return Math.max(1, bitmap.getByteCount() / 1024);
			}
		};
	}

	public static NativeImageLoader getInstance() {
		return instance;
	}

	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		// An existing entry for the key is kept rather than replaced, and a null key or bitmap is
		// ignored.
		if (key != null && bitmap != null && getBitmapFromMemCache(key) == null) {
			cache.put(key, bitmap);
		}
	}

	public Bitmap getBitmapFromMemCache(String key) {
		return key == null ? null : cache.get(key);
	}
}
