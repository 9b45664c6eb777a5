/*
 * Records image URLs in one set that keeps insertion order and ignores duplicates. Full-size and
 * thumbnail URLs go into the same set, and nothing here reads them back.
 */
package com.norvenex.zhongchou.cache;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 登记看过的图片地址（MyApplication.getPhotoCache() 记大图，getThumbnailCache() 记缩略图）
 */
public class PhotoUrlCache {
	private final Set<String> urls = new LinkedHashSet<String>();

	public void putPhotoUrl(String url) {
		urls.add(url);
	}

	public void putThumbnailUrl(String url) {
		urls.add(url);
	}
}
