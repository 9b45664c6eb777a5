/*
 * Binds ChoujiangEntity items to cells inflated from choujiang_item, reusing cells through a
 * ViewHolder kept in each view's tag. The flag fixed at construction picks how the price is shown:
 * 1 hides the gold icon and shows SellPrice after a yen sign, while any other value shows the gold
 * icon and Score. refresh swaps in a whole new list and redraws.
 */
package com.norvenex.zhongchou.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvenex.zhongchou.R;
import com.norvenex.zhongchou.entity.ChoujiangEntity;
import com.norvenex.zhongchou.entity.URLs;
import com.norvenex.zhongchou.lazylist.ImageLoader;
import com.norvenex.zhongchou.utils.StringUtils;

import java.util.List;

public class ChoujiangGridAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<ChoujiangEntity> list;
	private ImageLoader loader;
	private int flag;

	public ChoujiangGridAdapter(Context context, List<ChoujiangEntity> list,int flag) {
		super();
		this.context = context;
		this.list = list;
		loader = new ImageLoader(context);
		inflater = LayoutInflater.from(context);
		this.flag = flag;
	}

	public void refresh(List<ChoujiangEntity> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so getView and getItem are never asked for rows before data
		// arrives.
		return list == null ? 0 : list.size();
	}

	@Override
	public ChoujiangEntity getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated without a parent, so the item's root layout params are not applied.
			convertView = inflater.inflate(R.layout.choujiang_item, null);
			holder.award = (TextView)convertView.findViewById(R.id.choujiang_item_award);
			holder.title = (TextView)convertView.findViewById(R.id.choujiang_item_title);
			holder.distance = (TextView)convertView.findViewById(R.id.choujiang_distance);
			holder.score = (TextView)convertView.findViewById(R.id.choujiang_score);
			holder.img = (ImageView)convertView.findViewById(R.id.choujiang_img);
			holder.gold = (ImageView)convertView.findViewById(R.id.choujiang_gold);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final ChoujiangEntity data = getItem(position);
		holder.award.setText(data.Award);
		holder.title.setText(data.Title);
		holder.distance.setText(StringUtils.getPointDistance(data.Loc));
		// Both branches set the gold icon's visibility because a recycled cell keeps whatever the
		// previous row set.
		if (flag == 1) {
			holder.gold.setVisibility(View.GONE);
			holder.score.setText("￥ "+String.valueOf(data.SellPrice));
		}else {
			holder.gold.setVisibility(View.VISIBLE);
			holder.score.setText(String.valueOf(data.Score));
		}
		// The image URL is URLs.HOST joined to the entity's Thumb path and is requested at 140 by
		// 140.
		loader.DisplayImage(URLs.HOST+data.Thumb,
				holder.img, 140, 140, false);
		return convertView;
	}

	/**
	 * Holds the six child views found once per inflated cell, so recycled cells skip repeated
	 * findViewById calls.
	 */
	class ViewHolder {
		public TextView award;
		public TextView title;
		public TextView distance;
		public TextView score;
		public ImageView img;
		public ImageView gold;
	}
}
