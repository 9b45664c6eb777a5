/*
 * Shows a bottom popup with two NumberPickers for choosing a decimal amount: a whole part and a
 * two-digit fractional part. The constructor inflates the layout and picks the title from tag. It
 * then sets up both pickers through initNumberOne and wires the confirm button. Confirming sends
 * the amount as a string to the caller's Handler and closes the popup. Touching the area above the
 * inner pop_layout closes it without sending anything.
 */
package com.norvenex.zhongchou.views;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norvenex.zhongchou.R;

/**
 * 选择数字的弹出层
 * 
 */
public class SelectNumberPopupWindow extends PopupWindow implements
		NumberPicker.OnValueChangeListener, NumberPicker.OnScrollListener, NumberPicker.Formatter {

	/**
	 * Holds the whole part of the amount; pickerTwo holds the part after the decimal point,
	 * displayed with two digits through format.
	 */
	public NumberPicker pickerOne;
	public NumberPicker pickerTwo;
	public int maxValueOne;
	public int minValueOne;
	public int maxValueTwo;
	public int minValueTwo;
	public int selectOne;
	public int selectTwo;
	public TextView tv_set;
	public Button btnSure;

	/**
	 * selectOne and selectTwo are the pickers' starting values. tag chooses the title and is also
	 * sent as Message.what, so the receiving Handler can tell which amount was set.
	 */
	@SuppressWarnings("deprecation")
	public SelectNumberPopupWindow(final Context mContext, int selectOne,
			int selectTwo, int maxValueOne, int minValueOne, int maxValueTwo,
			int minValueTwo, final int tag, final Handler mHandler) {
		super(mContext);
		this.selectOne = selectOne;
		this.selectTwo = selectTwo;
		this.maxValueOne = maxValueOne;
		this.minValueOne = minValueOne;
		this.maxValueTwo = maxValueTwo;
		this.minValueTwo = minValueTwo;

		// Inflate the view from a predefined XML layout
		LayoutInflater mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View parentView = mInflater
				.inflate(R.layout.item_select_number, null);
		pickerOne = (NumberPicker) parentView.findViewById(R.id.popup_number_one);
		pickerTwo = (NumberPicker) parentView
				.findViewById(R.id.popup_number_two);
		tv_set = (TextView) parentView.findViewById(R.id.pop_set);
		// 0 titles the popup for a deposit, 1 for rent, and any other value for a sale price.
		if (tag == 0) {
			tv_set.setText("设置-押金");
		} else if (tag == 1) {
			tv_set.setText("设置-租金");
		} else {
			tv_set.setText("设置-售价");
		}

		btnSure = (Button) parentView.findViewById(R.id.pop_sure);
		btnSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Builds the text from both pickers. For example, pickerOne at 12 and pickerTwo at
				// 5 give obj "12.05", and pickerTwo at 50 gives "12.50". The padding matches
				// format, so the sent text agrees with what the second picker displays.
				Message msg = Message.obtain();
				msg.what = tag;
				int value = pickerTwo.getValue();
				String tmpStr = String.valueOf(value);
				if (value < 10) {
					tmpStr = "0" + tmpStr;
				}
				String update = pickerOne.getValue() + "." + tmpStr;
				msg.obj = update;
				mHandler.sendMessage(msg);
				dismiss();
			}
		});

		// 设置滚动的时候 不能编辑 
		initNumberOne();
		// 设置View
		this.setContentView(parentView);
		// 设置宽度
		this.setWidth(LayoutParams.MATCH_PARENT);
		// 设置高度
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置可点击
		this.setFocusable(true);
		// 动画效果
		this.setAnimationStyle(R.style.AnimBottom);
		// 实例化一个透明的ColorDrawable
		ColorDrawable dw = new ColorDrawable(android.graphics.Color.TRANSPARENT);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// parentView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		parentView.setOnTouchListener(new View.OnTouchListener() {

			// Consumes every touch event. Only an ACTION_UP whose y lies above the top of
			// pop_layout, measured in parentView coordinates, dismisses the popup.
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int height = parentView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});

	}

	/**
	 * Both pickers use this instance as value and scroll listener, and both handlers are empty.
	 * Only pickerTwo gets the two-digit formatter, so pickerOne shows plain numbers.
	 */
	@SuppressWarnings("deprecation")
	private void initNumberOne() {
		pickerOne.setOnValueChangedListener(this);
		pickerOne.setOnScrollListener(this);
		pickerOne.setMaxValue(maxValueOne);
		pickerOne.setMinValue(minValueOne);
		pickerOne.setValue(selectOne);
		// 禁止弹出输入框
		pickerOne.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

		pickerTwo.setOnValueChangedListener(this);
		pickerTwo.setOnScrollListener(this);
		pickerTwo.setFormatter(this);
		pickerTwo.setMaxValue(maxValueTwo);
		pickerTwo.setMinValue(minValueTwo);
		pickerTwo.setValue(selectTwo);
		// 禁止弹出输入框
		pickerTwo.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

	}

	/**
	 * Pads single-digit values with a leading zero: 7 shows as "07", while 42 stays "42".
	 */
	@Override
	public String format(int value) {
		// 格式化为两位数
		String tmpStr = String.valueOf(value);
		if (value < 10) {
			tmpStr = "0" + tmpStr;
		}
		return tmpStr;
	}

	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
	}

	@Override
	public void onScrollStateChange(NumberPicker view, int scrollState) {
	}

}
