/*
 * Text field with a clear icon in the right compound-drawable slot. The constructor stores the
 * icon and hides it. Focus and text changes show the icon while the field has focus and text. A
 * touch released over the icon clears the text, which hides the icon again through onTextChanged.
 */
package com.telrodex.util;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 右边带清除图标的输入框：有焦点且有文字时显示图标，点图标清空文字。
 * 图标取布局里的drawableRight，没有时用系统的删除图标。
 */
public class ClearEditText extends EditText {
	private Drawable mClearDrawable;
	private boolean mHasFocus;

	public ClearEditText(Context context) {
		this(context, null);
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Index 2 is the right-hand drawable.
		mClearDrawable = getCompoundDrawables()[2];
		if (mClearDrawable == null) {
			mClearDrawable = getResources().getDrawable(android.R.drawable.ic_delete);
		}
		// Bounds must be set here because setCompoundDrawables draws with the bounds the drawable
		// already has.
		mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
		setClearIconVisible(false);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
			float x = event.getX();
			// The icon lies between the total right padding and the plain right padding. For
			// example, width 400, total padding 60 and padding 10 accept x between 340 and 390.
			boolean onIcon = x > getWidth() - getTotalPaddingRight() && x < getWidth() - getPaddingRight();
			if (onIcon) {
				setText("");
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		mHasFocus = focused;
		setClearIconVisible(focused && getText().length() > 0);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		// This guard covers text set by the superclass constructor before mClearDrawable is
		// assigned.
		if (mClearDrawable != null) {
			setClearIconVisible(mHasFocus && text.length() > 0);
		}
	}

	protected void setClearIconVisible(boolean visible) {
		Drawable[] ds = getCompoundDrawables();
		// Left, top and bottom drawables are kept; only the right one is swapped.
		setCompoundDrawables(ds[0], ds[1], visible ? mClearDrawable : null, ds[3]);
	}
}
