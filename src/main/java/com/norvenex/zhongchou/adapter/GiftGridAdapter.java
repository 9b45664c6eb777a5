package com.norvenex.zhongchou.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvenex.zhongchou.R;
import com.norvenex.zhongchou.entity.GiftListInfo;
import com.norvenex.zhongchou.entity.URLs;
import com.norvenex.zhongchou.lazylist.ImageLoader;
import com.norvenex.zhongchou.utils.StringUtils;

import java.util.List;

/**
 * Grid of gift entries from choujiang_item. The list is held by reference and is never copied.
 */
public class GiftGridAdapter extends BaseAdapter {

	private Context context;
	private List<GiftListInfo> list;
	private ImageLoader loader;
	private LayoutInflater inflater;
	private int flag;

	public GiftGridAdapter(Context context, List<GiftListInfo> list, int flag) {
		this.context = context;
		this.list = list;
		loader = new ImageLoader(context);
		inflater = LayoutInflater.from(context);
		this.flag = flag;
	}

	/**
	 * Replaces the whole list and redraws. A null list is allowed and shows as empty.
	 */
	public void refresh(List<GiftListInfo> ls) {
		this.list = ls;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as zero items.
		return list == null ? 0 : list.size();
	}

	@Override
	public GiftListInfo getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every item reports id 0, so item ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// 通过LayoutInflater实例化布局
			holder = new ViewHolder();
			// With no parent given, the layout_ attributes on the XML root are not applied.
			convertView = inflater
					.inflate(R.layout.choujiang_item, null);
			holder.award = (TextView) convertView
					.findViewById(R.id.choujiang_item_award);
			holder.title = (TextView) convertView
					.findViewById(R.id.choujiang_item_title);
			holder.distance = (TextView) convertView
					.findViewById(R.id.choujiang_distance);
			holder.score = (TextView) convertView
					.findViewById(R.id.choujiang_score);
			holder.img = (ImageView) convertView.findViewById(R.id.choujiang_img);
			holder.gold = (ImageView) convertView
					.findViewById(R.id.choujiang_gold);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final GiftListInfo gift = getItem(position);

		// 标题
		holder.award.setText(gift.Title);// 主标题
		holder.title.setText(gift.Descript);// 副标题
		holder.distance.setText(StringUtils
				.getPointDistance(gift.Loc));
		/*
		 * 隐藏星缘币
		 */
		holder.gold.setVisibility(View.GONE);
		// Remaining = TotalCount - GetCount. For example, 10 in total with 3 taken shows "剩余7份".
		holder.score.setText("剩余" + String.valueOf(gift.TotalCount-gift.GetCount) + "份");

		// 图片
		String head = URLs.HOST + gift.Thumb;
		// The size is a fixed 140 by 140 pixels and is not converted from dp.
		loader.DisplayImage(head, holder.img, 140, 140, false);
		return convertView;
	}

	class ViewHolder {
		public TextView award;
		public TextView title;
		public TextView distance;
		public TextView score;
		public ImageView img;
		public ImageView gold;
	}
}
