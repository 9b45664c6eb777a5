package com.dranenor.zhongchou.picturechoose;

/**
 * One album row: its folder path (or a title such as "最近照片"), how many pictures it holds and
 * the path of its newest picture (the cover; may be null).
 */
public class PhotoAlbumLVItem {

	private String pathName;
	private int fileCount;
	private String firstImagePath;

	public PhotoAlbumLVItem(String pathName, int fileCount, String firstImagePath) {
		this.pathName = pathName;
		this.fileCount = fileCount;
		this.firstImagePath = firstImagePath;
	}

	public String getPathName() {
		return pathName;
	}

	public int getFileCount() {
		return fileCount;
	}

	public String getFirstImagePath() {
		return firstImagePath;
	}
}
