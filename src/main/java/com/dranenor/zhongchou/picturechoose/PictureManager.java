package com.dranenor.zhongchou.picturechoose;

import android.app.Activity;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Finds the device's pictures through MediaStore.Images (newest first): the latest ones, the
 * folders holding pictures, and the pictures of one folder. No provider or no pictures gives
 * empty lists.
 */
public class PictureManager {

	private static final String[] COLUMNS = { MediaStore.Images.Media.DATA };
	private static final String ORDER = MediaStore.Images.Media.DATE_MODIFIED + " DESC";

	private Activity activity;

	public PictureManager(Activity activity) {
		this.activity = activity;
	}

	/** Paths of the newest pictures, at most maxCount. */
	public ArrayList<String> getLatestImagePaths(int maxCount) {
		ArrayList<String> paths = new ArrayList<String>();
		for (String path : queryAll()) {
			if (paths.size() >= maxCount) {
				break;
			}
			paths.add(path);
		}
		return paths;
	}

	/** One item per folder that holds pictures: folder path, count, newest picture. */
	public Collection<PhotoAlbumLVItem> getImagePathsByContentProvider() {
		Map<String, ArrayList<String>> folders = new LinkedHashMap<String, ArrayList<String>>();
		for (String path : queryAll()) {
			String parent = new File(path).getParent();
			if (parent == null) {
				continue;
			}
			ArrayList<String> list = folders.get(parent);
			if (list == null) {
				list = new ArrayList<String>();
				folders.put(parent, list);
			}
			list.add(path);
		}
		ArrayList<PhotoAlbumLVItem> items = new ArrayList<PhotoAlbumLVItem>();
		for (Map.Entry<String, ArrayList<String>> e : folders.entrySet()) {
			items.add(new PhotoAlbumLVItem(e.getKey(), e.getValue().size(), e.getValue().get(0)));
		}
		return items;
	}

	/** Paths of the pictures directly in folder parentPath, newest first. */
	public ArrayList<String> getImagePathsByParent(String parentPath) {
		ArrayList<String> paths = new ArrayList<String>();
		if (parentPath == null) {
			return paths;
		}
		for (String path : queryAll()) {
			if (parentPath.equals(new File(path).getParent())) {
				paths.add(path);
			}
		}
		return paths;
	}

	/** All picture paths, newest first, that still exist as files. */
	private ArrayList<String> queryAll() {
		ArrayList<String> paths = new ArrayList<String>();
		Cursor cursor = null;
		try {
			cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					COLUMNS, null, null, ORDER);
			if (cursor == null) {
				return paths;
			}
			int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			while (cursor.moveToNext()) {
				String path = cursor.getString(column);
				if (path != null && new File(path).isFile()) {
					paths.add(path);
				}
			}
		} catch (RuntimeException e) {
			// no media provider or no permission: no pictures
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return paths;
	}
}
