package com.dranenor.zhongchou.picturechoose;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvenex.zhongchou.R;

import java.io.File;
import java.util.List;

/**
 * Album rows for ListLinearLayout: cover (a fifth of the screen wide), folder name and picture count.
 */
public class PhotoAlbumLVAdapter extends BaseAdapter {

	private Activity activity;
	private List<? extends PhotoAlbumLVItem> list;
	private int coverSize;

	public PhotoAlbumLVAdapter(Activity activity, List<? extends PhotoAlbumLVItem> list, int screenWidth) {
		this.activity = activity;
		this.list = list;
		this.coverSize = screenWidth / 5;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public PhotoAlbumLVItem getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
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
