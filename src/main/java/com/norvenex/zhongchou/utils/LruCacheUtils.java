/*
 * Keeps a single shared LruCache whose budget and entry sizes are both counted in kilobytes.
 */
package com.norvenex.zhongchou.utils;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * The app's bitmap memory cache (MyApplication.getMemoryCache()), keyed by image URL or path,
 * holding up to an eighth of the VM's memory.
 */
public class LruCacheUtils {

	private static LruCacheUtils instance;

	private final LruCache<String, Bitmap> mCache;

	private LruCacheUtils() {
		// For example, a 256 MB heap limit gives 262144 KB / 8 = 32768 KB.
		int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		mCache = new LruCache<String, Bitmap>(maxKb) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Each entry counts as at least 1 KB, so bitmaps under 1 KB still count against
				// the limit.
				return Math.max(1, bitmap.getByteCount() / 1024);
			}
		};
	}

	public static synchronized LruCacheUtils getInstance() {
		if (instance == null) {
			instance = new LruCacheUtils();
		}
		return instance;
	}

	/**
	 * Null keys are screened out here because LruCache itself throws on a null key or value.
	 */
	public Bitmap get(String key) {
		if (key == null) {
			return null;
		}
		return mCache.get(key);
	}

	public void put(String key, Bitmap bitmap) {
		if (key == null || bitmap == null) {
			return;
		}
		mCache.put(key, bitmap);
	}

	public void removeImageCache(String key) {
		if (key != null) {
			mCache.remove(key);
		}
	}

	public void clear() {
		mCache.evictAll();
	}
}
