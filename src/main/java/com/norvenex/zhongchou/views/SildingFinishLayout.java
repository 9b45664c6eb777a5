/*
 * A LinearLayout with a public isSilding flag, true by default, that keeps a GestureDetector
 * passed in through setDetector.
 */
package com.norvenex.zhongchou.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.widget.LinearLayout;

public class SildingFinishLayout extends LinearLayout {

	public boolean isSilding = true;

	public SildingFinishLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}
	/**
	 * 设置Touch监视器
	 * 
	 * @param detector
	 */
	public void setDetector(GestureDetector detector) {
		this.detector = detector;

	}

	private GestureDetector detector;
}
