/*
 * A WebView that reports, during each drag, how far the finger has travelled vertically since it
 * touched down, while still passing every touch on to WebView.
 */
package com.norvenex.zhongchou.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * WebView：手指拖动时报告本次拖动的距离（手指向上为正，即内容向下滚动）
 */
public class MyWebView extends WebView {

	public interface OnScrollChangedListener {
		void scrollChanged(float scrollY);
	}

	private OnScrollChangedListener onScrollChangedListener;
	private float downY;

	public MyWebView(Context context) {
		super(context);
	}

	public MyWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollChangedListener(OnScrollChangedListener listener) {
		onScrollChangedListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (onScrollChangedListener != null) {
				// The distance is measured from the down point, not from the last move. Down at
				// 500 and now at 420 gives 80.
				onScrollChangedListener.scrollChanged(downY - ev.getY());
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}
}
