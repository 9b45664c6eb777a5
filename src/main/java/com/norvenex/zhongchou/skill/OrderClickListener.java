/*
 * Click handling for the My Orders screen: back, the filter menu, the two page buttons, and the
 * filter menu items. Each filter item sets a status code on whichever page is showing, then closes
 * the menu.
 */
package com.norvenex.zhongchou.skill;

import android.view.View;

import com.norvenex.zhongchou.R;

/**
 * 我的订单：返回、筛选菜单、买到的/卖出的两页，筛选菜单各项按订单状态筛选当前页
 */
public class OrderClickListener implements View.OnClickListener {
	private SkillOrderActivity activity;

	public OrderClickListener(SkillOrderActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_skill_order_back:
			activity.finish();
			// These cases return rather than break, so the menu dismiss at the end only runs for
			// filter items.
			return;
		case R.id.activity_skill_order_option:
			activity.optionsPopup.showAsDropDown(activity.optionButton);
			return;
		case R.id.activity_skill_order_buy:
			activity.pager.setCurrentItem(0);
			return;
		case R.id.activity_skill_order_sell:
			activity.pager.setCurrentItem(1);
			return;
		case R.id.skill_order_options_all:
			// The codes match the order statuses: "" means all, 1 in progress, 2 seller delivered,
			// 3 complete, and -1 refund requested.
			filter("");
			break;
		case R.id.skill_order_options_complete:
			filter("3");
			break;
		case R.id.skill_order_options_has_pay:
			filter("1");
			break;
		case R.id.skill_order_options_refunding:
			filter("-1");
			break;
		case R.id.skill_order_options_seller_end:
			filter("2");
			break;
		default:
			break;
		}
		activity.optionsPopup.dismiss();
	}

	private void filter(String status) {
		// Page 0 is the bought list; any other index is treated as the sold list.
		BuyFragment page = activity.pager.getCurrentItem() == 0 ? activity.buyFragment : activity.sellFragment;
		page.setStatus(status);
	}
}
