/*
 * Dialog button for a low balance: opens the balance screen under request code 0, so the
 * publishing screen learns when it returns.
 */
package com.norvenex.zhongchou.skill;

import android.content.DialogInterface;
import android.content.Intent;

import com.norvenex.zhongchou.AccountRemainActivity;

/**
 * 余额不足时去充值（0：充值成功后回到发布界面）
 */
public class RechargeListener implements DialogInterface.OnClickListener {
	private SkillPubActivity activity;

	public RechargeListener(SkillPubActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.startActivityForResult(new Intent(activity, AccountRemainActivity.class), 0);
	}
}
