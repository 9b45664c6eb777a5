/*
 * A tab strip kept in step with a ViewPager. notifyDataSetChanged builds one tab per adapter page
 * and syncs to the current page. The page listener tracks the swipe position and offset for the
 * indicator, and the selected page for text colours and swipe-back. onDraw paints a full-width
 * underline and an indicator interpolated between neighbouring tabs, and the setters re-style,
 * redraw or rebuild the tabs.
 */
package com.norvenex.zhongchou.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvenex.zhongchou.BaseActivity;

/**
 * ViewPager的标签条：每页一个标签（适配器实现ViewTabProvider时用它给的视图，否则用页标题），
 * 点标签翻到那一页，当前页标签下画指示线、文字用选中色。
 * 设了滑动返回开关时，只在第一页允许向右滑动关闭界面；所在界面实现DisablePagerSliding时每次翻页告诉它。
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	/** 适配器给出每个标签的视图 */
	public interface ViewTabProvider {
		View getPageView(int position);
	}

	/** 所在界面实现它：翻到某页时收到页号 */
	public interface DisablePagerSliding {
		void slidingSet(int position);
	}

	private final LinearLayout tabsContainer;
	private ViewPager pager;
	private int tabCount;
	private int currentPosition;
	private float currentPositionOffset;
	private int selectedPosition;

	private final Paint rectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int indicatorColor = Color.parseColor("#009ee8");
	private int underlineColor = 0x1A000000;
	private int indicatorHeight;
	private int underlineHeight;
	private int tabPadding;
	private int textSize = 14;
	private int textColor = Color.parseColor("#666666");
	private int selectTextColor = Color.parseColor("#009ee8");
	private boolean shouldExpand = false;
	private BaseActivity.SwipeBackLayout sildingLayout;

	/**
	 * A single instance lets setViewPager remove it before adding it, so repeated calls never
	 * register it twice.
	 */
	private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// position is the page to the left of the swipe, and positionOffset runs from 0 to 1
			// toward the next page.
			currentPosition = position;
			currentPositionOffset = positionOffset;
			if (position < tabsContainer.getChildCount()) {
				View tab = tabsContainer.getChildAt(position);
				// This keeps the tab under the indicator about a third of the way from the left.
				// Tab left 300, width 100, offset 0.5 and strip width 600 give scrollTo(150).
				scrollTo(tab.getLeft() + (int) (positionOffset * tab.getWidth()) - getWidth() / 3, 0);
			}
			invalidate();
		}

		@Override
		public void onPageSelected(int position) {
			selectedPosition = position;
			updateTabStyles();
			updateSliding(position);
		}
	};

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFillViewport(true);
		// As a ViewGroup, HorizontalScrollView skips onDraw by default, and the indicator needs
		// onDraw to run.
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(tabsContainer);
		indicatorHeight = dp(3);
		underlineHeight = dp(1);
		tabPadding = dp(12);
	}

	/**
	 * The result is truncated: at density 1.5, dp(3) is 4.5 and becomes 4 pixels.
	 */
	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}

	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		// The adapter is required because notifyDataSetChanged reads its count and titles at once.
		if (pager.getAdapter() == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		pager.removeOnPageChangeListener(pageListener);
		pager.addOnPageChangeListener(pageListener);
		notifyDataSetChanged();
	}

	/** 按适配器重建标签 */
	public void notifyDataSetChanged() {
		// Old tabs are removed first, so calling this again never duplicates them.
		tabsContainer.removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		tabCount = adapter.getCount();
		for (int i = 0; i < tabCount; i++) {
			View tab;
			if (adapter instanceof ViewTabProvider) {
				tab = ((ViewTabProvider) adapter).getPageView(i);
			} else {
				TextView tv = new TextView(getContext());
				CharSequence title = adapter.getPageTitle(i);
				tv.setText(title == null ? "" : title);
				tv.setGravity(android.view.Gravity.CENTER);
				tv.setSingleLine();
				tab = tv;
			}
			final int position = i;
			tab.setFocusable(true);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(position);
				}
			});
			// Weight 1 with zero width splits the strip evenly among the tabs; otherwise each tab
			// wraps its content. The choice is fixed when the tab is added.
			tabsContainer.addView(tab, i, shouldExpand
					? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
					: new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		}
		// Syncing with the pager's current page sets the colours and indicator correctly before
		// any scroll event arrives.
		currentPosition = pager.getCurrentItem();
		selectedPosition = currentPosition;
		updateTabStyles();
		updateSliding(selectedPosition);
	}

	private void updateTabStyles() {
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			View tab = tabsContainer.getChildAt(i);
			tab.setPadding(tabPadding, 0, tabPadding, 0);
			// Tabs that are not TextViews, such as provider views, get only the padding.
			if (tab instanceof TextView) {
				TextView tv = (TextView) tab;
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
				tv.setTextColor(i == selectedPosition ? selectTextColor : textColor);
			}
		}
	}

	private void updateSliding(int position) {
		if (sildingLayout != null) {
			// 只在第一页允许滑动返回，以免和翻页手势冲突
			sildingLayout.sliding = position == 0;
		}
		if (getContext() instanceof DisablePagerSliding) {
			((DisablePagerSliding) getContext()).slidingSet(position);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// 开关为各界面共用，离开时恢复
		if (sildingLayout != null) {
			sildingLayout.sliding = true;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// There is nothing to draw before tabs exist, and edit mode skips drawing in the layout
		// preview.
		if (isInEditMode() || tabCount == 0 || tabsContainer.getChildCount() == 0) {
			return;
		}
		int height = getHeight();
		rectPaint.setColor(underlineColor);
		canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, rectPaint);

		// min guards against a page index beyond the last tab.
		View currentTab = tabsContainer.getChildAt(Math.min(currentPosition, tabsContainer.getChildCount() - 1));
		float lineLeft = currentTab.getLeft();
		float lineRight = currentTab.getRight();
		// During a swipe the indicator blends toward the next tab. With the current tab at 0 to
		// 100, the next at 100 to 250 and an offset of 0.4, the line runs from 40 to 160.
		if (currentPositionOffset > 0f && currentPosition < tabsContainer.getChildCount() - 1) {
			View nextTab = tabsContainer.getChildAt(currentPosition + 1);
			lineLeft = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * lineLeft;
			lineRight = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * lineRight;
		}
		rectPaint.setColor(indicatorColor);
		canvas.drawRect(lineLeft, height - indicatorHeight, lineRight, height, rectPaint);
	}

	public void setIndicatorColor(int indicatorColor) {
		this.indicatorColor = indicatorColor;
		// Colours and heights are read in onDraw, so a redraw is enough.
		invalidate();
	}

	/** 指示线高度，单位dp */
	public void setIndicatorHeight(int indicatorHeightDp) {
		this.indicatorHeight = dp(indicatorHeightDp);
		invalidate();
	}

	public void setUnderlineColorResource(int resId) {
		this.underlineColor = getResources().getColor(resId);
		invalidate();
	}

	/** 标签文字大小，单位sp */
	public void setTextSize(int textSizeSp) {
		this.textSize = textSizeSp;
		// This re-styles tabs already built; rebuilt tabs pick up the value in
		// notifyDataSetChanged through updateTabStyles.
		updateTabStyles();
	}

	public void setSelectTextColor(int selectTextColor) {
		this.selectTextColor = selectTextColor;
		updateTabStyles();
	}

	/** true时各标签平分宽度 */
	public void setShouldExpand(boolean shouldExpand) {
		this.shouldExpand = shouldExpand;
		// A rebuild is needed because the width rule is set in each tab's layout params. Before
		// setViewPager is called, the value simply waits.
		if (pager != null) {
			notifyDataSetChanged();
		}
	}

	/** 标签左右内边距，单位dp */
	public void setTabPaddingLeftRight(int paddingDp) {
		this.tabPadding = dp(paddingDp);
		updateTabStyles();
	}

	public void setSildingLayout(BaseActivity.SwipeBackLayout sildingLayout) {
		// This takes effect on the next page selection or rebuild, not at once.
		this.sildingLayout = sildingLayout;
	}
}
