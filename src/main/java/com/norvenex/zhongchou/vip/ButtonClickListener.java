/*
 * Click handler for the VIP centre's back, pay and introduction buttons, reading and driving the
 * activity's state directly.
 */
package com.norvenex.zhongchou.vip;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.telrodex.util.ToastUtils;
import com.norvenex.zhongchou.R;
import com.norvenex.zhongchou.WebViewActivity;
import com.norvenex.zhongchou.entity.URLs;

/**
 * vip中心的返回、支付、会员介绍
 */
public class ButtonClickListener implements View.OnClickListener {
	private VipCenterActivity activity;

	public ButtonClickListener(Activity activity) {
		// The activity must be a VipCenterActivity, or the cast throws ClassCastException.
		this.activity = (VipCenterActivity) activity;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.vip_center_back:
			activity.onBackPressed();
			break;
		case R.id.vip_center_pay_btn:
			// A permanent member is stopped before the choice is checked; a negative selectedIndex
			// means no price was chosen.
			if (activity.isForever) {
				ToastUtils.show(activity, "已是永久会员");
			} else if (activity.selectedIndex < 0) {
				ToastUtils.show(activity, "请选择会员类型");
			} else {
				activity.showConfirmDialog();
			}
			break;
		case R.id.vip_center_intro:
			Intent intent = new Intent(activity, WebViewActivity.class);
			intent.putExtra("tag", 11);
			intent.putExtra("title", "会员介绍");
			intent.putExtra("url", URLs.VIP_INTRO_URL);
			activity.startActivity(intent);
			break;
		}
	}
}
