/*
 * Fills each DuoBao grid cell from a DuoBaoEntity using the shared choujiang_item layout. Each
 * cell shows the description, title, issue and counts line, price, and a thumbnail loaded through
 * the lazylist ImageLoader. setData swaps the whole list and redraws.
 */
package com.norvenex.zhongchou.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvenex.zhongchou.R;
import com.norvenex.zhongchou.entity.DuoBaoEntity;
import com.norvenex.zhongchou.entity.URLs;
import com.norvenex.zhongchou.lazylist.ImageLoader;
import com.telrodex.adapter.ListBaseAdapter;

import java.util.List;

/**
 * 夺宝网格的适配器，与抽奖网格用同一个条目布局。
 */
public class DuoBaoAdapter extends ListBaseAdapter<DuoBaoEntity> {
	private LayoutInflater inflater;
	private ImageLoader loader;

	public DuoBaoAdapter(Activity context, List<DuoBaoEntity> list) {
		super(context, list);
		loader = new ImageLoader(context);
		inflater = LayoutInflater.from(context);
	}

	public void setData(List<DuoBaoEntity> list) {
		// The caller's list is kept by reference, not copied.
		mList = list;
		notifyDataSetChanged();
	}

	@Override
	public View initView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.choujiang_item, parent, false);
		}
		// For issue 12 with 30 of 100 taken, the counts line reads 第12期  已参与 30/100. The price
		// shows as ￥ and the value.
		DuoBaoEntity data = mList.get(position);
		((TextView) convertView.findViewById(R.id.choujiang_item_award)).setText(data.descript);
		((TextView) convertView.findViewById(R.id.choujiang_item_title)).setText(data.title);
		((TextView) convertView.findViewById(R.id.choujiang_distance)).setText(
				"第" + data.issue + "期  已参与 " + data.partCount + "/" + data.totalCount);
		((TextView) convertView.findViewById(R.id.choujiang_score)).setText("￥ " + data.price);
		// The shared layout's gold field is hidden in every cell, so recycled cells never show it.
		convertView.findViewById(R.id.choujiang_gold).setVisibility(View.GONE);
		// The thumb path is relative to URLs.HOST and requested at 140 x 140.
		loader.DisplayImage(URLs.HOST + data.thumb, (ImageView) convertView.findViewById(R.id.choujiang_img), 140, 140, false);
		return convertView;
	}
}
