package com.norvenex.zhongchou.homeslider;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.norvenex.zhongchou.entity.HomeSpliderInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页轮播图（Fragment）。循环时views比infos前后各多一张（最后一张在前、第一张在后），
 * 翻到两头的多出的那张后悄悄跳回对应的真图，看起来首尾相接；setWheel(true)时每隔setTime毫秒自动翻一页。
 * setData可在界面建好之前调用，建好时再装上。
 */
public class CycleViewPager extends Fragment {

	public interface ImageCycleViewListener {
		void onImageClick(HomeSpliderInfo info, int position, View imageView);
	}

	private final List<ImageView> imageViews = new ArrayList<ImageView>();
	private final List<HomeSpliderInfo> infos = new ArrayList<HomeSpliderInfo>();
	private ImageCycleViewListener listener;
	private ViewPager viewPager;
	private boolean isCycle = false;
	private boolean isWheel = false;
	private int time = 5000;
	private int currentPosition = 0;
	private final Handler handler = new Handler();

	private final Runnable wheelRunnable = new Runnable() {
		@Override
		public void run() {
			if (viewPager != null && isWheel && imageViews.size() > 1) {
				int next = (currentPosition + 1) % imageViews.size();
				viewPager.setCurrentItem(next, true);
			}
			startWheel();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout root = new FrameLayout(getActivity());
		viewPager = new ViewPager(getActivity());
		viewPager.setId(View.generateViewId());
		root.addView(viewPager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				currentPosition = position;
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (state == ViewPager.SCROLL_STATE_DRAGGING) {
					// 用户在拖时重新计时
					startWheel();
				} else if (state == ViewPager.SCROLL_STATE_IDLE && isCycle && imageViews.size() > 2) {
					int max = imageViews.size() - 1;
					if (currentPosition == 0) {
						viewPager.setCurrentItem(max - 1, false);
					} else if (currentPosition == max) {
						viewPager.setCurrentItem(1, false);
					}
				}
			}
		});
		showData();
		return root;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		handler.removeCallbacks(wheelRunnable);
		for (ImageView view : imageViews) {
			if (view.getParent() instanceof ViewGroup) {
				((ViewGroup) view.getParent()).removeView(view);
			}
		}
		viewPager = null;
	}

	public void setData(List<ImageView> views, List<HomeSpliderInfo> list, ImageCycleViewListener listener) {
		imageViews.clear();
		imageViews.addAll(views);
		infos.clear();
		infos.addAll(list);
		this.listener = listener;
		showData();
	}

	private void showData() {
		if (viewPager == null || imageViews.isEmpty()) {
			return;
		}
		int height = imageViews.get(0).getLayoutParams() == null ? 0 : imageViews.get(0).getLayoutParams().height;
		if (height > 0) {
			viewPager.getLayoutParams().height = height;
			viewPager.requestLayout();
		}
		for (int i = 0; i < imageViews.size(); i++) {
			final int position = i;
			imageViews.get(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int index = infoIndex(position);
					if (listener != null && index >= 0 && index < infos.size()) {
						listener.onImageClick(infos.get(index), index, v);
					}
				}
			});
		}
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return imageViews.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView view = imageViews.get(position);
				if (view.getParent() instanceof ViewGroup) {
					((ViewGroup) view.getParent()).removeView(view);
				}
				container.addView(view);
				return view;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		currentPosition = isCycle && imageViews.size() > 2 ? 1 : 0;
		viewPager.setCurrentItem(currentPosition, false);
		startWheel();
	}

	/** 页号对应的infos下标：循环时去掉前面多出的一张 */
	private int infoIndex(int position) {
		if (!isCycle || imageViews.size() <= 2) {
			return position;
		}
		int n = imageViews.size() - 2;
		return ((position - 1) % n + n) % n;
	}

	private void startWheel() {
		handler.removeCallbacks(wheelRunnable);
		if (isWheel && viewPager != null && imageViews.size() > 1) {
			handler.postDelayed(wheelRunnable, time);
		}
	}

	public boolean isCycle() {
		return isCycle;
	}

	public void setCycle(boolean isCycle) {
		this.isCycle = isCycle;
	}

	public void setWheel(boolean isWheel) {
		this.isWheel = isWheel;
		startWheel();
	}

	public void setTime(int time) {
		this.time = time;
		startWheel();
	}
}
