package com.norvenex.zhongchou.picturechoose;

import android.widget.ImageView;

import com.dranenor.zhongchou.picturechoose.MyImageLoader;

/**
 * MyImageLoader under this package's names.
 */
public class AsyncLoader {

	public enum QueueType {
		FIFO, LIFO
	}

	private final MyImageLoader loader;

	private AsyncLoader(MyImageLoader loader) {
		this.loader = loader;
	}

	public static AsyncLoader create(int threadCount, QueueType type) {
		return new AsyncLoader(MyImageLoader.getInstance(threadCount, MyImageLoader.Type.valueOf(type.name())));
	}

	public void loadImage(String path, ImageView imageView, int width, int height) {
		loader.loadImage(path, imageView, width, height);
	}
}
