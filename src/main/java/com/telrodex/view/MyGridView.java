/*
 * This subclass adds only the two constructors, so it behaves exactly like the zhongchou
 * MyGridView under this package's name.
 */
package com.telrodex.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 与com.norvenex.zhongchou.views.MyGridView相同：量出全部行的GridView
 */
public class MyGridView extends com.norvenex.zhongchou.views.MyGridView {

	public MyGridView(Context context) {
		super(context);
	}

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
