package com.dranenor.zhongchou.picturechoose;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvenex.zhongchou.R;
import com.telrodex.adapter.ListBaseAdapter;

import java.io.File;
import java.util.List;

/**
 * Album rows for ListLinearLayout: cover (a fifth of the screen wide), folder name and picture count.
 */
public class PhotoAlbumLVAdapter extends ListBaseAdapter<PhotoAlbumLVItem> {

	private Activity activity;
	private int coverSize;

	// The rows only read the list (FolderAdapter hands in its List<FolderItem>), so the cast is safe.
	@SuppressWarnings("unchecked")
	public PhotoAlbumLVAdapter(Activity activity, List<? extends PhotoAlbumLVItem> list, int screenWidth) {
		super(activity, (List<PhotoAlbumLVItem>) list);
		this.activity = activity;
		this.coverSize = screenWidth / 5;
	}

	/** Typed: ListLinearLayout reads the clicked row's path from it. */
	@Override
	public PhotoAlbumLVItem getItem(int position) {
		return mList.get(position);
	}

	@Override
	public View initView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.picture_album_item, parent, false);
		}
		PhotoAlbumLVItem item = getItem(position);
		ImageView cover = (ImageView) convertView.findViewById(R.id.album_item_cover);
		TextView name = (TextView) convertView.findViewById(R.id.album_item_name);
		TextView count = (TextView) convertView.findViewById(R.id.album_item_count);

		cover.setLayoutParams(new LinearLayout.LayoutParams(coverSize, coverSize));
		cover.setImageResource(R.drawable.empty_photo);
		if (item.getFirstImagePath() != null) {
			MyImageLoader.getInstance(3, MyImageLoader.Type.LIFO).loadImage(item.getFirstImagePath(), cover,
					coverSize, coverSize);
		}
		// Folders show their last path segment; the first row's title is shown as it is.
		String pathName = item.getPathName();
		name.setText(pathName == null ? "" : new File(pathName).getName());
		count.setText(item.getFileCount() + "张");
		return convertView;
	}
}
