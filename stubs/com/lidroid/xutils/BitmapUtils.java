/* Stand-in for xUtils 2 (com.lidroid.xutils, not served): only the members this app calls. */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads an image (http/https URL or a local path) on a background thread, decodes it no
 * larger than the screen and sets it on the ImageView on the main thread. Decoded images
 * are kept in a small memory cache; nothing is cached on disk.
 */
public class BitmapUtils {

	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final ExecutorService pool = Executors.newFixedThreadPool(3, r -> {
		Thread t = new Thread(r, "xutils-bitmap");
		t.setDaemon(true);
		return t;
	});
	/** The last URL asked for each view (main thread only), so a recycled row keeps its own image. */
	private final Map<ImageView, String> wanted = new WeakHashMap<ImageView, String>();
	private final LruCache<String, Bitmap> memoryCache;

	public BitmapUtils(Context context) {
		this.context = context;
		int bytes = (int) Math.min(Runtime.getRuntime().maxMemory() / 8, 16 * 1024 * 1024);
		memoryCache = new LruCache<String, Bitmap>(bytes) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};
	}

	public void display(final ImageView view, final String uri) {
		if (view == null || uri == null || uri.isEmpty()) {
			return;
		}
		Bitmap cached = memoryCache.get(uri);
		if (cached != null) {
			wanted.remove(view);
			view.setImageBitmap(cached);
			return;
		}
		wanted.put(view, uri);
		pool.execute(() -> {
			final Bitmap bitmap = load(uri);
			mainHandler.post(() -> {
				if (bitmap != null) {
					memoryCache.put(uri, bitmap);
				}
				if (uri.equals(wanted.get(view))) {
					wanted.remove(view);
					if (bitmap != null) {
						view.setImageBitmap(bitmap);
					}
				}
			});
		});
	}

	/** Empties the memory cache. */
	public void clearCache() {
		memoryCache.evictAll();
	}

	/** Nothing is kept on disk, so there is nothing to clear. */
	public void clearDiskCache() {
	}

	private Bitmap load(String uri) {
		try {
			byte[] data;
			if (uri.startsWith("http://") || uri.startsWith("https://")) {
				HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(15000);
				try {
					if (conn.getResponseCode() / 100 != 2) {
						return null;
					}
					try (InputStream in = conn.getInputStream()) {
						data = in.readAllBytes();
					}
				} finally {
					conn.disconnect();
				}
			} else {
				String path = uri.startsWith("file://") ? uri.substring("file://".length()) : uri;
				data = Files.readAllBytes(new File(path).toPath());
			}
			return decode(data);
		} catch (Exception e) {
			return null;
		}
	}

	private Bitmap decode(byte[] data) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int max = Math.max(dm.widthPixels, dm.heightPixels);
		int sample = 1;
		if (max > 0) {
			while (bounds.outWidth / sample > max || bounds.outHeight / sample > max) {
				sample *= 2;
			}
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}
}
