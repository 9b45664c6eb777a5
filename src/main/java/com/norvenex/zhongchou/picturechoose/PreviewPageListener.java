package com.norvenex.zhongchou.picturechoose;

import android.support.v4.view.ViewPager;

/**
 * 预览翻页时标题显示第几张
 */
public class PreviewPageListener implements ViewPager.OnPageChangeListener {

	private PicturePreviewActivity activity;

	public PreviewPageListener(PicturePreviewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageSelected(int position) {
		activity.titleView.setText("预览图片(" + (position + 1) + "/" + activity.currentIndex + ")");
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
