/*
 * Lists what the user has published in three tabs: books, shuaba posts and points. Each tab is a
 * fragment paired with its title. It uses the same tabbed layout as the collection screen but sets
 * its own top-bar title. The "tag" intent extra, defaulting to 0, selects the opening page.
 */
package com.norvenex.zhongchou;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.norvenex.zhongchou.adapter.BookListPubFragment;
import com.norvenex.zhongchou.adapter.MyPagerSlidingTabAdapter;
import com.norvenex.zhongchou.fragment.ScorePubFragment;
import com.norvenex.zhongchou.fragment.ShuabaPubFragment;
import com.norvenex.zhongchou.views.MyViewPager;
import com.norvenex.zhongchou.views.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.LinkedList;

public class MyPubActivity extends BaseActivity{

	@ViewInject(R.id.layout_ib_back)
	LinearLayout layout_back;
	
	@ViewInject(R.id.tabs)
	PagerSlidingTabStrip indicator;

	@ViewInject(R.id.pager)
	MyViewPager pager;
	
	@ViewInject(R.id.topbar_title)
	TextView topbarTitle;
	
	private MyPagerSlidingTabAdapter tabAdapter;

	private LinkedList<String> tabTitleList;
	private ArrayList<Fragment> fragmentList;
	
	/**
	 * Opening page index: 0 is books, 1 is shuaba and 2 is points.
	 */
	private int tag = 0;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tag = getIntent().getIntExtra("tag", 0);
		setContentView(R.layout.activity_mypub);
		ViewUtils.inject(this);
		topbarTitle.setText("我的发布");
		
		initTabList();
		initPage();
		
		layout_back.setOnClickListener(this);
	}

	private void initTabList() {
		tabTitleList = new LinkedList<String>();
		tabTitleList.add("书籍");
		tabTitleList.add("刷吧");
		tabTitleList.add("积分");
	}

	private void initPage() {
		// Keeping as many offscreen pages as there are titles lets all three fragments keep their
		// state while the user switches tabs.
		pager.setOffscreenPageLimit(tabTitleList.size());
		LinkedList<Fragment> fragments = new LinkedList<Fragment>();
		fragments.add(new BookListPubFragment());
		fragments.add(new ShuabaPubFragment());
		fragments.add(new ScorePubFragment());
		// Fragments are added in the same order as the titles in initTabList, so each page shows
		// under its own label.
		tabAdapter = new MyPagerSlidingTabAdapter(this, getSupportFragmentManager(), tabTitleList, fragments);
		pager.setAdapter(tabAdapter);
		pager.setCurrentItem(tag);
		indicator.setIndicatorHeight(3);
		indicator.setIndicatorColor(Color.parseColor("#009ee8"));
		indicator.setUnderlineColorResource(android.R.color.transparent);// 设置透明分割线
		indicator.setTextSize(15);
		indicator.setSelectTextColor(Color.parseColor("#009ee8"));
		indicator.setShouldExpand(true);
		indicator.setSildingLayout(swipeBackLayout);
		indicator.setViewPager(pager);
	}
	
	/**
	 * Closes the screen when the back bar is tapped; for other ids, only the base class handler
	 * runs.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.layout_ib_back:
			finish();
			break;

		default:
			break;
		}
	}
	
}
