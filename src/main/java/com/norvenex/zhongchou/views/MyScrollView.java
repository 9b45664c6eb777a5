/*
 * A ScrollView subclass that offers the three usual constructors and nothing else, so touches,
 * scrolling and interception are all ScrollView's own.
 */
package com.norvenex.zhongchou.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 放拖动排序网格（DragGridView、MyDragGridView）的ScrollView：网格拖动时会请求它不要拦截触摸
 */
public class MyScrollView extends ScrollView {

	public MyScrollView(Context context) {
		super(context);
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
