/*
 * Shows three swipeable tabs of the user's collected items: books, shuaba posts and points. Each
 * tab is a fragment listed in the same order as its title. The intent extra "tag" picks the page
 * shown first and defaults to 0. The back bar closes the activity through the shared click
 * handler.
 */
package com.norvenex.zhongchou;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.norvenex.zhongchou.adapter.BookListCollectFragment;
import com.norvenex.zhongchou.adapter.MyPagerSlidingTabAdapter;
import com.norvenex.zhongchou.fragment.ScoreCollectFragment;
import com.norvenex.zhongchou.fragment.ShuabaCollectedFragment;
import com.norvenex.zhongchou.views.MyViewPager;
import com.norvenex.zhongchou.views.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.LinkedList;

public class MyCollectActivity extends BaseActivity {
	@ViewInject(R.id.layout_ib_back)
	LinearLayout layout_back;

	@ViewInject(R.id.tabs)
	PagerSlidingTabStrip indicator;

	@ViewInject(R.id.pager)
	MyViewPager pager;

	private MyPagerSlidingTabAdapter tabAdapter;

	private LinkedList<String> tabTitleList;
	private ArrayList<Fragment> fragmentList;
	
	/**
	 * Index of the first page to show; tag=2 opens the third tab, the points fragment.
	 */
	private int tag = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tag = getIntent().getIntExtra("tag", 0);
		setContentView(R.layout.activity_mypub);
		ViewUtils.inject(this);
		initTabList();
		initPage();
		// The activity itself is the listener; onClick below handles the back id.
		layout_back.setOnClickListener(this);
	}

	private void initTabList() {
		tabTitleList = new LinkedList<String>();
		tabTitleList.add("书籍");
		tabTitleList.add("刷吧");
		tabTitleList.add("积分");
	}

	private void initPage() {
		
		Log.v("test", "当前tag值》》》" + tag);
		// The offscreen limit equals the tab count, 3, so all three fragments stay alive while
		// swiping instead of being rebuilt.
		pager.setOffscreenPageLimit(tabTitleList.size());
		LinkedList<Fragment> fragments = new LinkedList<Fragment>();
		fragments.add(new BookListCollectFragment());
		fragments.add(new ShuabaCollectedFragment());
		fragments.add(new ScoreCollectFragment());
		// The titles and fragments are built in matching order, so books, shuaba and points each
		// sit under their own label.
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
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// Only the back bar id closes the screen; other ids are left to the base handler called
		// above.
		case R.id.layout_ib_back:
			finish();
			break;

		default:
			break;
		}
	}

}
