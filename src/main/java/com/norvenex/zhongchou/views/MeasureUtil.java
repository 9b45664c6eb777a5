/*
 * Measures a detached view so its measured size can be read before layout, treating missing params
 * as full width and content height.
 */
package com.norvenex.zhongchou.views;

import android.view.View;
import android.view.ViewGroup;

/**
 * 在视图加到界面之前量出它的大小（之后可读getMeasuredHeight）
 */
public class MeasureUtil {

	public static void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		int widthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int heightSpec;
		// Only a fixed positive height is exact; match or wrap lets the view take its natural
		// height.
		if (p.height > 0) {
			heightSpec = View.MeasureSpec.makeMeasureSpec(p.height, View.MeasureSpec.EXACTLY);
		} else {
			heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		}
		child.measure(widthSpec, heightSpec);
	}
}
