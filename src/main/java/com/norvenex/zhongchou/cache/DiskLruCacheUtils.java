package com.norvenex.zhongchou.cache;

import android.util.Log;

import com.norvenex.zhongchou.MyApplication;
import com.norvenex.zhongchou.lazylist.FileCache;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * The app's image disk cache (MyApplication.getDiskLruCache()): keyed by image URL (stored under
 * the URL's MD5), kept in FileCache's folder, at most 50 MB. deleteAll() closes it;
 * MyApplication then opens a new one on the next call.
 */
public class DiskLruCacheUtils {

	private static final String TAG = "DiskLruCacheUtils";
	private static final long MAX_SIZE = 50L * 1024 * 1024;

	private DiskLruCache mDiskLruCache;

	public DiskLruCacheUtils(MyApplication app) {
		try {
			mDiskLruCache = DiskLruCache.open(new FileCache(app).getCacheDirFile(), MAX_SIZE);
		} catch (IOException e) {
			Log.w(TAG, "disk cache not available", e);
		}
	}

	/** The cached image for url, or null. */
	public DiskLruCache.Snapshot get(String url) {
		if (isClosed() || url == null) {
			return null;
		}
		return mDiskLruCache.get(hashKey(url));
	}

	/** The cached image file for url, or null. */
	public File getFile(String url) {
		if (isClosed() || url == null) {
			return null;
		}
		return mDiskLruCache.getFile(hashKey(url));
	}

	/** Stores the downloaded bytes of url; false when they could not be written. */
	public boolean put(String url, byte[] data) {
		if (isClosed() || url == null || data == null) {
			return false;
		}
		try {
			mDiskLruCache.put(hashKey(url), data);
			return true;
		} catch (IOException e) {
			Log.w(TAG, "cannot cache " + url, e);
			return false;
		}
	}

	public void removeKey(String url) {
		if (isClosed() || url == null) {
			return;
		}
		mDiskLruCache.remove(hashKey(url));
	}

	/** Deletes every cached file and closes this cache. */
	public void deleteAll() {
		if (mDiskLruCache != null) {
			mDiskLruCache.delete();
		}
	}

	/** The size of the cache for display, e.g. "0KB", "356.20KB", "12.50MB". */
	public String getCacheSize() {
		long bytes = isClosed() ? 0 : mDiskLruCache.size();
		if (bytes == 0) {
			return "0KB";
		}
		if (bytes < 1024 * 1024) {
			return String.format(Locale.US, "%.2fKB", bytes / 1024.0);
		}
		return String.format(Locale.US, "%.2fMB", bytes / (1024.0 * 1024.0));
	}

	public boolean isClosed() {
		return mDiskLruCache == null || mDiskLruCache.isClosed();
	}

	private static String hashKey(String url) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			return String.valueOf(url.hashCode());
		} catch (java.io.UnsupportedEncodingException e) {
			return String.valueOf(url.hashCode());
		}
	}
}
