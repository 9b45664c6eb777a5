/*
 * Confirm button of the tag-fee dialog. It calls checkOrPaySkillClass with the current skill id
 * and true to make the payment.
 */
package com.norvenex.zhongchou.skill;

import android.content.DialogInterface;

/**
 * 确认支付技能标签费
 */
public class PayConfirmListener implements DialogInterface.OnClickListener {
	private SkillPubActivity activity;

	public PayConfirmListener(SkillPubActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.checkOrPaySkillClass(activity.skillId, true);
	}
}
