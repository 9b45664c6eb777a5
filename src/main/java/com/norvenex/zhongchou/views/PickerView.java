/*
 * Wheel picker that draws up to three items above and below the selected one, shrinking and fading
 * each with its distance from the centre. Dragging shifts a pixel offset; when the offset passes
 * half an item the selection steps once and the offset drops by a whole item, and lifting the
 * finger resets the offset and reports the selected text.
 */
package com.norvenex.zhongchou.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：上下拖动换选中项，松手时把选中的文字交给监听。setData之后选中中间一项
 */
public class PickerView extends View {

	public interface onSelectListener {
		void onSelect(String text);
	}

	private static final int SHOW_AROUND = 3;
	private final List<String> data = new ArrayList<String>();
	private int selected;
	/**
	 * Pixel shift of the drawn items, kept within half an item either way; positive means dragged
	 * down.
	 */
	private float offset;
	private float lastY;
	private onSelectListener selectListener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PickerView(Context context) {
		super(context);
	}

	public PickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setData(List<String> datas) {
		data.clear();
		data.addAll(datas);
		// Middle index: 5 items give 2, 4 give 2, and none gives 0, which onTouchEvent never reads
		// because it returns early on an empty list.
		selected = data.size() / 2;
		offset = 0;
		invalidate();
	}

	public void setOnSelectListener(onSelectListener listener) {
		selectListener = listener;
	}

	private float itemHeight() {
		float h = getHeight() / (2f * SHOW_AROUND + 1);
		// Before layout the height is 0, so a 40dp item is used; a 350px view gives 50px items.
		return h > 0 ? h : 40 * getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float itemHeight = itemHeight();
		float centerY = getHeight() / 2f;
		for (int i = -SHOW_AROUND; i <= SHOW_AROUND; i++) {
			int index = selected + i;
			if (index < 0 || index >= data.size()) {
				continue;
			}
			float y = centerY + i * itemHeight + offset;
			// ratio is 1 at the centre and 0 at the edge, so text size runs from 0.4 to 0.7 of an
			// item and alpha from 80 to 255.
			float ratio = Math.max(0f, 1f - Math.abs(y - centerY) / (getHeight() / 2f));
			paint.setTextSize(itemHeight * (0.4f + 0.3f * ratio));
			paint.setColor(Color.parseColor("#333333"));
			paint.setAlpha((int) (80 + 175 * ratio));
			Paint.FontMetrics fm = paint.getFontMetrics();
			float baseline = y - (fm.ascent + fm.descent) / 2f;
			String text = data.get(index);
			canvas.drawText(text, getWidth() / 2f - paint.measureText(text) / 2f, baseline, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (data.isEmpty()) {
			return true;
		}
		float itemHeight = itemHeight();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			offset += event.getY() - lastY;
			lastY = event.getY();
			// 拖过半项就换到相邻的一项；到两头不再移动
			while (offset > itemHeight / 2 && selected > 0) {
				selected--;
				offset -= itemHeight;
			}
			while (offset < -itemHeight / 2 && selected < data.size() - 1) {
				selected++;
				offset += itemHeight;
			}
			// With 50px items an offset of 30 becomes one step up and -20; at either end the loops
			// stop and this clamp holds the offset at ±25.
			offset = Math.max(-itemHeight / 2, Math.min(itemHeight / 2, offset));
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			offset = 0;
			invalidate();
			if (selectListener != null) {
				// Reported on each lift or cancel, even after a tap with no drag.
				selectListener.onSelect(data.get(selected));
			}
			break;
		default:
			break;
		}
		return true;
	}
}
