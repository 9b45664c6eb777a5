/*
 * Supplies tabs and pages to IndicatorViewPager. Each tab is a centered 15sp TextView whose colour
 * follows its selected state, and each page is the fragment at the same index. The count is the
 * shorter of the two inputs, so extra names or fragments are never shown.
 */
package com.norvenex.zhongchou.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.shizhefei.view.indicator.IndicatorViewPager;

import java.util.List;

/**
 * IndicatorViewPager的适配器：第i个标签显示tabNames[i]（选中时蓝色），第i页是fragments.get(i)
 */
public class IndicatorFragmentAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {
	private final Context context;
	private final String[] tabNames;
	private final List<Fragment> fragments;

	public IndicatorFragmentAdapter(FragmentManager fragmentManager, Context context,
			String[] tabNames, List<Fragment> fragments) {
		super(fragmentManager);
		this.context = context;
		this.tabNames = tabNames;
		this.fragments = fragments;
	}

	@Override
	public int getCount() {
		// 标签和页都要有，才算一页
		return Math.min(tabNames.length, fragments.size());
	}

	@Override
	public View getViewForTab(int position, View convertView, ViewGroup container) {
		// A recycled TextView is restyled and reused. Any other view is replaced by a new
		// TextView.
		TextView textView = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		textView.setGravity(Gravity.CENTER);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		// The first matching state wins. A selected tab gets #009ee8, and any other tab falls
		// through to the empty state set and gets #666666.
		textView.setTextColor(new ColorStateList(
				new int[][] { new int[] { android.R.attr.state_selected }, new int[0] },
				new int[] { Color.parseColor("#009ee8"), Color.parseColor("#666666") }));
		textView.setText(tabNames[position]);
		return textView;
	}

	@Override
	public Fragment getFragmentForPage(int position) {
		return fragments.get(position);
	}
}
