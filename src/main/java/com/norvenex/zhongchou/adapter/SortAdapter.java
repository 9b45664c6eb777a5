/*
 * Lists contacts in their given order and shows a letter header above the first contact of each
 * group, judged by the first character of sortLetters. getSectionForPosition maps a row to that
 * character's code, and getPositionForSection scans for the first row whose upper-cased
 * sortLetters starts with it. initView shows the header only when the two agree. Rows with the
 * same letter that are not next to each other get no header after the first one.
 */
package com.norvenex.zhongchou.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.norvenex.zhongchou.R;
import com.norvenex.zhongchou.entity.Contacts;
import com.telrodex.adapter.ListBaseAdapter;

import java.util.List;

/**
 * 按拼音首字母（sortLetters）分组的联系人列表：每组第一个联系人上方显示组的字母
 */
public class SortAdapter extends ListBaseAdapter<Contacts> implements SectionIndexer {

	public SortAdapter(Context mContext, List<Contacts> list) {
		super(mContext, list);
	}

	/** 换成新的（过滤后的）列表 */
	public void updateListView(List<Contacts> list) {
		// Only the reference is replaced, not the contents copied, so later changes to the
		// caller's list show up here after the next notifyDataSetChanged.
		mList = list;
		notifyDataSetChanged();
	}

	@Override
	public View initView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_sort, parent, false);
		}
		TextView letter = (TextView) convertView.findViewById(R.id.sort_catalog);
		TextView title = (TextView) convertView.findViewById(R.id.sort_title);
		Contacts contacts = mList.get(position);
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
		// Needs non-empty sortLetters, since the section is the char code of its first character:
		// "B" gives 66.
		return mList.get(position).getSortLetters().charAt(0);
	}

	/** 首字母为section的第一个联系人的位置，没有时为-1 */
	@Override
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			// This is a linear scan, so each row costs up to getCount() comparisons. It returns -1
			// when no row matches.
			if (mList.get(i).getSortLetters().toUpperCase().charAt(0) == section) {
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
