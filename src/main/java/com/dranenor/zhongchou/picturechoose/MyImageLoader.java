package com.dranenor.zhongchou.picturechoose;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.norvenex.zhongchou.utils.LruCacheUtils;
import com.telrodex.util.BitmapUtils;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * Loads local pictures into ImageViews on threadCount background threads. Waiting requests are
 * taken oldest first (FIFO) or newest first (LIFO, so the cells just scrolled to load first).
 * Bitmaps are kept in the app's memory cache under path + size.
 */
public class MyImageLoader {

	public enum Type {
		FIFO, LIFO
	}

	private static MyImageLoader instance;

	private final Type type;
	private final LinkedBlockingDeque<Runnable> tasks = new LinkedBlockingDeque<Runnable>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	/** The path each view should show now. */
	private final Map<ImageView, String> imageViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());

	private MyImageLoader(int threadCount, Type type) {
		this.type = type;
		for (int i = 0; i < Math.max(1, threadCount); i++) {
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					while (true) {
						try {
							nextTask().run();
						} catch (InterruptedException e) {
							return;
						} catch (RuntimeException e) {
							// one bad picture must not stop the worker
						}
					}
				}
			}, "MyImageLoader-" + i);
			t.setDaemon(true);
			t.start();
		}
	}

	/** The one loader; the first call's thread count and order stay in effect. */
	public static synchronized MyImageLoader getInstance(int threadCount, Type type) {
		if (instance == null) {
			instance = new MyImageLoader(threadCount, type);
		}
		return instance;
	}

	private Runnable nextTask() throws InterruptedException {
		return type == Type.LIFO ? tasks.takeLast() : tasks.takeFirst();
	}

	/** Shows the picture at path in imageView, decoded at about width x height. */
	public void loadImage(final String path, final ImageView imageView, final int width, final int height) {
		if (imageView == null || path == null) {
			return;
		}
		final String key = path + "_" + width + "x" + height;
		imageViews.put(imageView, key);
		Bitmap cached = LruCacheUtils.getInstance().get(key);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		tasks.add(new Runnable() {
			@Override
			public void run() {
				if (!key.equals(imageViews.get(imageView))) {
					return;
				}
				final Bitmap bitmap = BitmapUtils.decodeFile(path, width, height);
				if (bitmap == null) {
					return;
				}
				LruCacheUtils.getInstance().put(key, bitmap);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (key.equals(imageViews.get(imageView))) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}
}
