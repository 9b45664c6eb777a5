package com.norvenex.zhongchou.picturechoose;

import android.app.Activity;

import com.dranenor.zhongchou.picturechoose.PhotoAlbumLVAdapter;

import java.util.List;

/**
 * Folder rows for ListLinearLayout: PhotoAlbumLVAdapter over FolderItems.
 */
public class FolderAdapter extends PhotoAlbumLVAdapter {

	public FolderAdapter(Activity activity, List<FolderItem> folders, int screenWidth) {
		super(activity, folders, screenWidth);
	}

	public FolderItem getFolder(int position) {
		return (FolderItem) getItem(position);
	}
}
