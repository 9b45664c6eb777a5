package com.norvenex.zhongchou.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.norvenex.zhongchou.R;
import com.norvenex.zhongchou.entity.Contacts;

import java.util.List;

/**
 * 按拼音首字母（sortLetters）分组的联系人列表：每组第一个联系人上方显示组的字母
 */
public class SortAdapter extends BaseAdapter implements SectionIndexer {
	private List<Contacts> list;
	private Context mContext;

	public SortAdapter(Context mContext, List<Contacts> list) {
		this.mContext = mContext;
		this.list = list;
	}

	/** 换成新的（过滤后的）列表 */
	public void updateListView(List<Contacts> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_sort, parent, false);
		}
		TextView letter = (TextView) convertView.findViewById(R.id.sort_catalog);
		TextView title = (TextView) convertView.findViewById(R.id.sort_title);
		Contacts contacts = list.get(position);
		// 每组的第一个联系人显示字母
		if (position == getPositionForSection(getSectionForPosition(position))) {
			letter.setVisibility(View.VISIBLE);
			letter.setText(contacts.getSortLetters());
		} else {
			letter.setVisibility(View.GONE);
		}
		title.setText(contacts.getNickname());
		return convertView;
	}

	/** 该位置联系人的首字母 */
	@Override
	public int getSectionForPosition(int position) {
		return list.get(position).getSortLetters().charAt(0);
	}

	/** 首字母为section的第一个联系人的位置，没有时为-1 */
	@Override
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			if (list.get(i).getSortLetters().toUpperCase().charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public Object[] getSections() {
		return null;
	}
}
