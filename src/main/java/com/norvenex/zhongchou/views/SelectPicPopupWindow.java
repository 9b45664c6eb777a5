/*
 * Full-width bottom popup whose photo and album buttons both go to the caller's listener, which
 * must tell them apart by view id and dismiss the popup itself; only cancel dismisses it here.
 */
package com.norvenex.zhongchou.views;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.norvenex.zhongchou.R;

/**
 * 选图片来源的底部弹窗：拍照（R.id.btn_take_photo）、相册（R.id.btn_pick_photo）交给调用者的监听，取消关闭弹窗
 */
public class SelectPicPopupWindow extends PopupWindow {

	public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		// Inflated with no parent, so the layout's root parameters are not applied; width and
		// height are set on the popup below instead.
		View menuView = LayoutInflater.from(context).inflate(R.layout.popup_select_pic, null);
		menuView.findViewById(R.id.btn_take_photo).setOnClickListener(itemsOnClick);
		menuView.findViewById(R.id.btn_pick_photo).setOnClickListener(itemsOnClick);
		menuView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setContentView(menuView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		// The popup's background is black with alpha 0xb0 out of 0xff.
		setBackgroundDrawable(new ColorDrawable(0xb0000000));
	}
}
