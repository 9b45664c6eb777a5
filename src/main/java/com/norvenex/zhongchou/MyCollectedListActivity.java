/*
 * Shows the user's collections in three tabs, books, points and crowdfunding, through an
 * IndicatorViewPager that binds a fixed indicator bar to the pager. It also routes activity
 * results started from its fragments. startActivityFromFragment records the fragment that started
 * a request, and onActivityResult hands the result back to that fragment.
 */
package com.norvenex.zhongchou;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.shizhefei.view.indicator.FixedIndicatorView;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.slidebar.LayoutBar;
import com.shizhefei.view.indicator.slidebar.ScrollBar;
import com.norvenex.zhongchou.adapter.IndicatorFragmentAdapter;
import com.norvenex.zhongchou.fragment.CollectedBookListFragment;
import com.norvenex.zhongchou.fragment.CollectedScoreListFragment;
import com.norvenex.zhongchou.fragment.CrowdfundingCollectFragment;
import com.norvenex.zhongchou.views.MyViewPager;

import java.util.ArrayList;
import java.util.List;

public class MyCollectedListActivity extends BaseActivity{

	@ViewInject(R.id.my_collected_indicator)
	FixedIndicatorView collectIndicator;
	@ViewInject(R.id.my_collected_viewPager)
	MyViewPager collectViewPager;
	@ViewInject(R.id.topbar_title)
	TextView topTittle;
	
	List<Fragment> fragments = new ArrayList<Fragment>();

	LayoutInflater inflate;
	/**
	 * Tab labels, in the same order as the fragments added in onCreate.
	 */
	private String[] tabName = { "图书", "积分", "众筹" };

	IndicatorViewPager indicatorViewPager;
	private Fragment mFragmentForResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_mycollected);
		ViewUtils.inject(this);
		topTittle.setText("我的收藏");
		collectIndicator.setScrollBar(new LayoutBar(getApplicationContext(), R.layout.layout_slidebar, ScrollBar.Gravity.CENTENT_BACKGROUND));
		// A limit of 3 with three pages keeps every fragment in memory.
		collectViewPager.setOffscreenPageLimit(3);
		
		indicatorViewPager = new IndicatorViewPager(collectIndicator, collectViewPager);
		
		inflate = LayoutInflater.from(getApplicationContext());
		
		fragments.add(CollectedBookListFragment.newInstance());
		fragments.add(CollectedScoreListFragment.newInstance());
		fragments.add(new CrowdfundingCollectFragment());

		indicatorViewPager.setAdapter(new IndicatorFragmentAdapter(getSupportFragmentManager(), this, tabName, fragments));
	
	}

	/**
	 * The support library puts the fragment's index plus one in the upper 16 bits of requestCode.
	 * A nonzero upper part marks a request from a fragment, and the lower 16 bits are that
	 * fragment's own code: 0x00010007 gives index 1 and forwards code 7. Results whose upper bits
	 * are zero are not forwarded here.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		int index = requestCode >> 16;
		if (index != 0) {
			index--;
			
			// The result goes to the fragment recorded by startActivityFromFragment, with the
			// upper bits masked off.
			if (mFragmentForResult != null) {
				mFragmentForResult.onActivityResult(requestCode & 0x0000ffff, resultCode, data);
			}
			return;
		}
		
	}

	/**
	 * Records the launching fragment before the normal start, so onActivityResult knows where to
	 * send the reply.
	 */
	@Override
	public void startActivityFromFragment(Fragment fragment, Intent intent,
			int requestCode) {
		mFragmentForResult = fragment;
		super.startActivityFromFragment(fragment, intent, requestCode);
	}
}
