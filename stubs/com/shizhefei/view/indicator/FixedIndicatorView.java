/* Stand-in for the shizhefei ViewPagerIndicator library (not served): only the members this app calls. */
package com.shizhefei.view.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.shizhefei.view.indicator.slidebar.ScrollBar;

/**
 * A horizontal LinearLayout of equal-width tabs given by the adapter's getView. The selected tab
 * is setSelected(true); the scroll bar, if set, is drawn under or behind it.
 */
public class FixedIndicatorView extends LinearLayout implements Indicator {

	private OnItemSelectedListener mListener;
	private ScrollBar mScrollBar;
	private int mSelected = 0;

	public FixedIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	/** Asks the adapter for each tab. */
	@Override
	public void setAdapter(IndicatorAdapter adapter) {
		removeAllViews();
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			View tab = adapter.getView(i, null, this);
			final int position = i;
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int pre = mSelected;
					setCurrentItem(position);
					if (mListener != null) {
						mListener.onItemSelected(v, position, pre);
					}
				}
			});
			addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
		if (mSelected >= count) {
			mSelected = count > 0 ? count - 1 : 0;
		}
		setCurrentItem(mSelected);
	}

	@Override
	public void setOnItemSelectListener(OnItemSelectedListener listener) {
		mListener = listener;
	}

	@Override
	public void setCurrentItem(int item) {
		mSelected = item;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setSelected(i == item);
		}
		invalidate();
	}

	public void setScrollBar(ScrollBar scrollBar) {
		mScrollBar = scrollBar;
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		boolean behind = mScrollBar != null && mScrollBar.getGravity() == ScrollBar.Gravity.CENTENT_BACKGROUND;
		if (behind) {
			drawScrollBar(canvas);
		}
		super.dispatchDraw(canvas);
		if (mScrollBar != null && !behind) {
			drawScrollBar(canvas);
		}
	}

	private void drawScrollBar(Canvas canvas) {
		View tab = getChildAt(mSelected);
		View slide = mScrollBar.getSlideView();
		if (tab == null || slide == null) {
			return;
		}
		int width = mScrollBar.getWidth(tab.getWidth());
		int height = mScrollBar.getHeight(tab.getHeight());
		slide.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		slide.layout(0, 0, width, height);
		// The bar is drawn straight at the selected tab's place, so it jumps between tabs. In the
		// library, the bar slides from tab to tab as the pages scroll, following the pager's
		// scroll offset.
		int left = tab.getLeft() + (tab.getWidth() - width) / 2;
		int top = mScrollBar.getGravity() == ScrollBar.Gravity.BOTTOM ? getHeight() - height : (getHeight() - height) / 2;
		canvas.save();
		canvas.translate(left, top);
		slide.draw(canvas);
		canvas.restore();
	}
}
