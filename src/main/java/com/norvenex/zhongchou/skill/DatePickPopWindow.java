/*
 * A bottom popup holds a date picker and a 24-hour time picker. The title shows the skill's
 * bookable hours. OK writes the chosen moment into the given TextView as "yyyy-MM-dd HH:mm" and
 * closes the popup. The constructor builds everything; show() only places the popup at the bottom
 * of the activity's window.
 */
package com.norvenex.zhongchou.skill;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;

import com.norvenex.zhongchou.R;

/**
 * 从底部弹出的开始时间选择：选好的日期时间以 "yyyy-MM-dd HH:mm" 写进所给的文本框；标题显示技能可预约的时段。
 */
public class DatePickPopWindow extends PopupWindow {
	private Activity activity;

	public DatePickPopWindow(Activity activity, final TextView target, String skillTime) {
		super(LayoutInflater.from(activity).inflate(R.layout.popup_date_pick, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		this.activity = activity;
		// A background drawable plus outside-touchable and focusable lets a tap outside, or the
		// back key, dismiss the popup.
		setBackgroundDrawable(new ColorDrawable(0xffffffff));
		setOutsideTouchable(true);
		setFocusable(true);
		View view = getContentView();
		((TextView) view.findViewById(R.id.popup_date_pick_title)).setText("可预约时段：" + skillTime);
		final DatePicker datePicker = (DatePicker) view.findViewById(R.id.popup_date_pick_date);
		final TimePicker timePicker = (TimePicker) view.findViewById(R.id.popup_date_pick_time);
		timePicker.setIs24HourView(true);
		view.findViewById(R.id.popup_date_pick_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// DatePicker months start at 0, hence the +1. Month index 0 prints as "01", and
				// each field is zero-padded to its width.
				target.setText(String.format("%04d-%02d-%02d %02d:%02d", datePicker.getYear(), datePicker.getMonth() + 1,
						datePicker.getDayOfMonth(), timePicker.getHour(), timePicker.getMinute()));
				dismiss();
			}
		});
	}

	public void show() {
		// Anchoring to the decor view with BOTTOM gravity and zero offsets pins the full-width
		// popup to the screen's bottom edge.
		showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
	}
}
