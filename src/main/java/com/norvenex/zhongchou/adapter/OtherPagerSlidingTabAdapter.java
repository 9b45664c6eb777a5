package com.norvenex.zhongchou.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.norvenex.zhongchou.R;
import com.norvenex.zhongchou.entity.Category;
import com.norvenex.zhongchou.views.PagerSlidingTabStrip;

import java.util.LinkedList;
import java.util.List;

/*
 * TabStrip的适配器
 */
public class OtherPagerSlidingTabAdapter extends MyFragmentPagerAdapter
		implements PagerSlidingTabStrip.ViewTabProvider
{
	/**
	 * fragments and cateList are read by the same position, and the count comes from fragments, so
	 * cateList must be at least as long.
	 */
	List<Category> cateList;
	Context context;
	LinkedList<Fragment> fragments;

	public OtherPagerSlidingTabAdapter(Context context,
			FragmentManager fragmentManager, List<Category> cateList,
			LinkedList<Fragment> fragments)
	{
		super(fragmentManager);
		this.cateList = cateList;
		this.context = context;
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position)
	{
		return fragments.get(position);
	}

	@Override
	public int getCount()
	{
		return fragments.size();
	}

	/*
	 * 作用：自定义tab标签的布局
	 */
	@Override
	public View getPageView(int position)
	{
		// A new TextView is inflated on every call, without a parent. The root of tab_top must be
		// a TextView.
		TextView tv = (TextView) LayoutInflater.from(context).inflate(
				R.layout.tab_top, null);
		tv.setText(cateList.get(position).getName());
		return tv;
	}
}
