/*
 * Draws the checked state of a CompoundButton, whose click toggles it, as a pill track with a
 * white round knob at its right end when checked and at its left end when not.
 */
package com.norvenex.zhongchou.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * 开关按钮：点击切换选中状态，画成圆角底条加圆形滑块（开为蓝色，关为灰色）
 */
public class SwitchButton extends CompoundButton {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();

	public SwitchButton(Context context) {
		this(context, null);
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
		setFocusable(true);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// Default 50×30dp, which resolveSize keeps unless the parent's spec requires otherwise.
		setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
				resolveSize((int) (30 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// super.onDraw is not called, so any text or button drawable of CompoundButton is not
		// drawn.
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		if (w <= 0 || h <= 0) {
			return;
		}
		float left = getPaddingLeft();
		float top = getPaddingTop();
		float r = h / 2f;
		rect.set(left, top, left + w, top + h);
		paint.setColor(isChecked() ? Color.parseColor("#009ee8") : Color.parseColor("#cccccc"));
		canvas.drawRoundRect(rect, r, r, paint);
		// At density 2 the view is 100×60px and r is 30, so the knob centre is at 70 when checked
		// and 30 when not; radius r-2 leaves a 2px rim.
		float cx = isChecked() ? left + w - r : left + r;
		paint.setColor(Color.WHITE);
		canvas.drawCircle(cx, top + r, r - 2, paint);
	}
}
