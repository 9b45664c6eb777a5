package com.norvenex.zhongchou.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.shizhefei.view.indicator.IndicatorViewPager;
import com.norvenex.zhongchou.R;
import com.norvenex.zhongchou.entity.Category;
import com.norvenex.zhongchou.fragment.BookListFragment;

import java.util.List;

/*
 * TabTop的适配器
 */
public class MyPagerAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {
	List<Category> cateList;
	Context context;

	public MyPagerAdapter(Context context, FragmentManager fragmentManager, List<Category> cateList) {
		super(fragmentManager);
		this.cateList = cateList;
		this.context = context;
	}

	@Override
	public int getCount() {
		return cateList.size();
	}

	@Override
	public View getViewForTab(int position, View convertView,
			ViewGroup container) {
		// The root of pager_top must be a TextView, because it is cast to one just below.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.pager_top, container, false);
		}
		TextView textView = (TextView) convertView;
		textView.setText(cateList.get(position).getName());
		return convertView;
	}

	@Override
	public Fragment getFragmentForPage(int position) {
		// Page index maps directly: page 0 builds a fragment for cateList.get(0) with
		// index 0. A new fragment is created on every call.
		return new BookListFragment(cateList.get(position), position);
	}
}
