/*
 * Keeps the bought and sold buttons' selected state in step with the ViewPager: position 0 selects
 * bought and position 1 selects sold. Scroll callbacks are ignored.
 */
package com.norvenex.zhongchou.skill;

import android.support.v4.view.ViewPager;

/**
 * 翻页时标出当前页对应的按钮（买到的 / 卖出的）
 */
public class OrderPageChangeListener implements ViewPager.OnPageChangeListener {
	private SkillOrderActivity activity;

	public OrderPageChangeListener(SkillOrderActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageSelected(int position) {
		activity.buyButton.setSelected(position == 0);
		activity.sellButton.setSelected(position == 1);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
