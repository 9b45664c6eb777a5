/*
 * Abstract FragmentPagerAdapter whose subclasses must supply a View for each page through
 * getPageView, next to the fragments the parent adapter pages through.
 */
package com.norvenex.zhongchou.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;

/**
 * 带标签视图的Fragment页适配器：子类在getPageView里给出第position页的标签（PagerSlidingTabStrip用它）
 */
public abstract class MyFragmentPagerAdapter extends FragmentPagerAdapter {

	public MyFragmentPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	public abstract View getPageView(int position);
}
