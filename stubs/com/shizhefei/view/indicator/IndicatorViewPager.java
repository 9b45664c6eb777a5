/* Stand-in for the shizhefei ViewPagerIndicator library (not served): only the members this app calls. */
package com.shizhefei.view.indicator;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.norvenex.zhongchou.views.SildingFinishLayout;

import java.lang.reflect.Method;

/**
 * Joins an Indicator and a support ViewPager: a page change selects its tab, a tab tap shows its
 * page. The adapter gives both the tab views and the pages.
 */
public class IndicatorViewPager {

	protected Indicator indicatorView;
	protected ViewPager viewPager;
	protected IndicatorPagerAdapter adapter;
	private SildingFinishLayout sildingLayout;

	public IndicatorViewPager(Indicator indicator, ViewPager viewPager) {
		this.indicatorView = indicator;
		this.viewPager = viewPager;
		indicator.setOnItemSelectListener(new Indicator.OnItemSelectedListener() {
			@Override
			public void onItemSelected(View selectItemView, int select, int preSelect) {
				IndicatorViewPager.this.viewPager.setCurrentItem(select, true);
			}
		});
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				indicatorView.setCurrentItem(position);
				if (sildingLayout != null) {
					// Swipe-to-close only from the first page, so later pages can be swiped back.
					sildingLayout.isSilding = position == 0;
				}
			}
		});
	}

	public void setAdapter(IndicatorPagerAdapter adapter) {
		this.adapter = adapter;
		indicatorView.setAdapter(adapter.getIndicatorAdapter());
		viewPager.setAdapter(adapter.getPagerAdapter());
		indicatorView.setCurrentItem(viewPager.getCurrentItem());
	}

	public void setSildingLayout(SildingFinishLayout sildingLayout) {
		this.sildingLayout = sildingLayout;
	}

	/** Passed to the pager's own setPrepareNumber(int) when it has one (the app's MyViewPager). */
	public void setPagePrepareNumber(int number) {
		try {
			Method m = viewPager.getClass().getMethod("setPrepareNumber", int.class);
			m.invoke(viewPager, number);
		} catch (ReflectiveOperationException e) {
			// a plain ViewPager prepares its offscreen pages itself
		}
	}

	public interface IndicatorPagerAdapter {
		Indicator.IndicatorAdapter getIndicatorAdapter();

		PagerAdapter getPagerAdapter();
	}

	/** Tabs are plain views, from getViewForTab. */
	static abstract class TabsAdapter implements IndicatorPagerAdapter {

		private final Indicator.IndicatorAdapter indicatorAdapter = new Indicator.IndicatorAdapter() {
			@Override
			public int getCount() {
				return TabsAdapter.this.getCount();
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				return getViewForTab(position, convertView, parent);
			}
		};

		public abstract int getCount();

		public abstract View getViewForTab(int position, View convertView, ViewGroup container);

		@Override
		public Indicator.IndicatorAdapter getIndicatorAdapter() {
			return indicatorAdapter;
		}
	}

	/** Tabs and pages are plain views. */
	public static abstract class IndicatorViewPagerAdapter extends TabsAdapter {

		private final PagerAdapter pagerAdapter = new PagerAdapter() {
			@Override
			public int getCount() {
				return IndicatorViewPagerAdapter.this.getCount();
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View page = getViewForPage(position, null, container);
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}
		};

		public abstract View getViewForPage(int position, View convertView, ViewGroup container);

		@Override
		public PagerAdapter getPagerAdapter() {
			return pagerAdapter;
		}
	}

	/** Tabs are views, pages are fragments (through a support FragmentPagerAdapter). */
	public static abstract class IndicatorFragmentPagerAdapter extends TabsAdapter {

		private final FragmentPagerAdapter pagerAdapter;

		public IndicatorFragmentPagerAdapter(FragmentManager fragmentManager) {
			pagerAdapter = new FragmentPagerAdapter(fragmentManager) {
				@Override
				public Fragment getItem(int position) {
					return getFragmentForPage(position);
				}

				@Override
				public int getCount() {
					return IndicatorFragmentPagerAdapter.this.getCount();
				}
			};
		}

		public abstract Fragment getFragmentForPage(int position);

		@Override
		public PagerAdapter getPagerAdapter() {
			return pagerAdapter;
		}
	}
}
