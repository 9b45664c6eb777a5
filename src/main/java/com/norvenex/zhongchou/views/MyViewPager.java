/*
 * A ViewPager subclass whose one addition only ever raises the offscreen page limit.
 */
package com.norvenex.zhongchou.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 主界面等处用的ViewPager：setPrepareNumber给出要预先准备好的页数（左右各保留这么多页）
 */
public class MyViewPager extends ViewPager {

	/** 与ViewPager.OnPageChangeListener相同，可直接交给setOnPageChangeListener / addOnPageChangeListener */
	public interface OnPageChangeListener extends ViewPager.OnPageChangeListener {
	}

	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPrepareNumber(int number) {
		// The limit is never lowered. With a limit of 1, setPrepareNumber(3) makes it 3, while
		// setPrepareNumber(0) leaves it at 1.
		if (number > getOffscreenPageLimit()) {
			setOffscreenPageLimit(number);
		}
	}
}
