package com.norvenex.zhongchou.picturechoose;

import com.dranenor.zhongchou.picturechoose.PhotoAlbumLVItem;

/**
 * A folder row (path, picture count, newest picture): PhotoAlbumLVItem under this package's names.
 */
public class FolderItem extends PhotoAlbumLVItem {

	public FolderItem(String path, int count, String firstImagePath) {
		super(path, count, firstImagePath);
	}

	public String getPath() {
		return getPathName();
	}
}
