/*
 * Buttons on the refund screen. Each refund button sends the order id, the trimmed reason and a
 * status to the refund URL under its own request flag: buyer request -1 with flag 1, seller agree
 * -3 with flag 2, seller reject -2 with flag 3. Back only leaves.
 */
package com.norvenex.zhongchou.skill;

import android.view.View;

import com.norvenex.zhongchou.R;
import com.norvenex.zhongchou.entity.URLs;

import java.util.HashMap;
import java.util.Map;

/**
 * 退款界面：买家申请退款（请求 1，状态 -1），卖家同意（2，状态 -3）或拒绝（3，状态 -2），理由取自输入框
 */
public class SkillRefundClickListener implements View.OnClickListener {
	private SkillRefundActivity activity;

	public SkillRefundClickListener(SkillRefundActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// The parameters are built for every click, but they are only sent by the three refund
		// buttons.
		Map<String, String> params = new HashMap<String, String>();
		params.put("orderid", activity.orderId);
		params.put("reason", activity.reasonEdit.getText().toString().trim());
		switch (v.getId()) {
		case R.id.skill_refund_back:
			activity.onBackPressed();
			break;
		case R.id.skill_refund_buyer_btn:
			// These status codes match the order status texts: -1 refund requested, -3 refunded,
			// -2 seller refused.
			params.put("status", "-1");
			activity.sendRequest(params, URLs.SKILL_REFUND_URL, 1);
			break;
		case R.id.skill_refund_seller_agree:
			params.put("status", "-3");
			activity.sendRequest(params, URLs.SKILL_REFUND_URL, 2);
			break;
		case R.id.skill_refund_seller_reject:
			params.put("status", "-2");
			activity.sendRequest(params, URLs.SKILL_REFUND_URL, 3);
			break;
		default:
			break;
		}
	}
}
