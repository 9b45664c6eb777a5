/*
 * Arranges children left to right and wraps to a new row whenever the next child, margins
 * included, would pass the available width, so each row is as tall as its tallest child. onMeasure
 * sizes the group from that wrapping, and onLayout repeats the same wrapping to fill the rows and
 * rowHeights lists and then places each child. Children must carry MarginLayoutParams, which both
 * generate overrides supply.
 */
package com.norvenex.zhongchou.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class XCFlowLayout extends ViewGroup{
	/**
	 * Rebuilt on every onLayout pass; each inner list is one row of visible children in order, and
	 * rowHeights holds the matching row height at the same index.
	 */
	private List<List<View>> rows;

	private List<Integer> rowHeights;

	public XCFlowLayout(Context context,AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		rows = new ArrayList<List<View>>();
		rowHeights = new ArrayList<Integer>();
	}

	public XCFlowLayout(Context context) {
		this(context, null);
	}

	public XCFlowLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int measuredHeight = 0;
		int measuredWidth = 0;
		int childCount = getChildCount();
		// offset is the width used so far in the current row and lineHeight is that row's tallest
		// child, margins included.
		int offset = 0;
		int lineHeight = 0;

		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			MarginLayoutParams mp = (MarginLayoutParams) child
					.getLayoutParams();
			int childWidth = child.getMeasuredWidth() + mp.leftMargin
					+ mp.rightMargin;
			int childHeight = child.getMeasuredHeight() + mp.topMargin
					+ mp.bottomMargin;

			boolean gone = child.getVisibility() == View.GONE;
			// Example with widthSize 300 and three visible children each 120 wide with margins:
			// offsets go 120, 240, then 360 > 300 wraps, so the width is 240 and the height is two
			// rows. A child wider than the whole row still gets a row to itself.
			if (!gone && offset + childWidth > widthSize) {
				measuredWidth = Math.max(measuredWidth, offset);
				offset = childWidth;
				measuredHeight += lineHeight;
				lineHeight = childHeight;

			} else if (!gone) {
				offset += childWidth;
				lineHeight = Math.max(lineHeight, childHeight);
			}

			// The last row is closed here rather than after the loop, and this runs even when the
			// last child is GONE.
			if (i == childCount - 1) {
				measuredHeight += lineHeight;
				measuredWidth = Math.max(measuredWidth, offset);
			}
		}

		// With EXACTLY the parent's size wins; in the other modes the wrapped content size is used
		// as is, without clamping to widthSize.
		setMeasuredDimension(
				widthMode == MeasureSpec.EXACTLY ? widthSize : measuredWidth,
				heightMode == MeasureSpec.EXACTLY ? heightSize : measuredHeight);

	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Cleared first because onLayout can run many times, and the lists would otherwise keep
		// rows from earlier passes.
		rows.clear();
		rowHeights.clear();
		int width = getWidth();
		int rowWidth = 0;
		int rowHeight = 0;

		List<View> row = new ArrayList<View>();
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			MarginLayoutParams mp = (MarginLayoutParams) child
					.getLayoutParams();
			int childWidth = child.getMeasuredWidth();
			int childHeight = child.getMeasuredHeight();

			// Uses the laid-out width rather than the measure spec and adds this child's margins,
			// so it wraps at the same points as onMeasure when the two widths agree.
			if (childWidth + rowWidth + mp.leftMargin + mp.rightMargin > width) {
				rowHeights.add(rowHeight);
				rows.add(row);
				row = new ArrayList<View>();
				rowWidth = 0;
				rowHeight = childHeight + mp.topMargin + mp.bottomMargin;
			}

			rowWidth += childWidth + mp.leftMargin + mp.rightMargin;
			rowHeight = Math.max(rowHeight, childHeight + mp.topMargin
					+ mp.bottomMargin);
			row.add(child);
		}

		// Stores the row that is still open when the loop ends.
		rowHeights.add(rowHeight);
		rows.add(row);

		int left = 0;
		int top = 0;
		int rowCNt = rows.size();
		for (int i = 0; i < rowCNt; i++) {
			row = rows.get(i);
			rowHeight = rowHeights.get(i);
			for (int k = 0; k < row.size(); k++) {
				View child = row.get(k);
				if (child.getVisibility() == View.GONE) {
					continue;
				}
				MarginLayoutParams mp = (MarginLayoutParams) child
						.getLayoutParams();
				// Each child sits inside its margins; left then moves past the child and both
				// margins, and top moves by the full row height, so shorter children stay
				// top-aligned.
				int lc = left + mp.leftMargin;
				int tc = top + mp.topMargin;
				int rc = lc + child.getMeasuredWidth();
				int bc = tc + child.getMeasuredHeight();
				child.layout(lc, tc, rc, bc);
				left += child.getMeasuredWidth() + mp.leftMargin + mp.rightMargin;
			}
			left = 0;
			top += rowHeight;
		}
	}

	@Override
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
		// Lets layout_margin attributes from XML be read into MarginLayoutParams.
		return new MarginLayoutParams(getContext(), attrs);
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}
}
