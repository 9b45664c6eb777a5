/*
 * Dialog button that opens VipCenterActivity with from_near_filter set and request code 0, so the
 * result returns to NearFilterActivity's onActivityResult.
 */
package com.norvenex.zhongchou;

import android.content.DialogInterface;
import android.content.Intent;

import com.norvenex.zhongchou.vip.VipCenterActivity;

/**
 * “开通会员”：打开会员中心，买好后以 RESULT_OK 回到过滤器（请求码 0）
 */
public class OpenVipListener implements DialogInterface.OnClickListener {

	private NearFilterActivity activity;

	public OpenVipListener(NearFilterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent(activity, VipCenterActivity.class);
		intent.putExtra("from_near_filter", true);
		activity.startActivityForResult(intent, 0);
	}
}
