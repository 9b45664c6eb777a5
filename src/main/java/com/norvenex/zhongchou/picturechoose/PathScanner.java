package com.norvenex.zhongchou.picturechoose;

import android.app.Activity;

import com.dranenor.zhongchou.picturechoose.PhotoAlbumLVItem;
import com.dranenor.zhongchou.picturechoose.PictureManager;

import java.util.ArrayList;
import java.util.Collection;

/**
 * PictureManager under this package's names: recent pictures, one folder's pictures, the folders.
 */
public class PathScanner extends PictureManager {

	public PathScanner(Activity activity) {
		super(activity);
	}

	public ArrayList<String> scanRecent(int maxCount) {
		return getLatestImagePaths(maxCount);
	}

	public ArrayList<String> scanFolder(String parentPath) {
		return getImagePathsByParent(parentPath);
	}

	public Collection<FolderItem> scanFolders() {
		ArrayList<FolderItem> folders = new ArrayList<FolderItem>();
		for (PhotoAlbumLVItem item : getImagePathsByContentProvider()) {
			folders.add(new FolderItem(item.getPathName(), item.getFileCount(), item.getFirstImagePath()));
		}
		return folders;
	}
}
