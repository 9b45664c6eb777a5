/*
 * Marks only the clicked price as selected, records its index in the activity and redraws the
 * list.
 */
package com.norvenex.zhongchou.vip;

import android.app.Activity;

import com.norvenex.zhongchou.views.ListViewLinearLayout;

/**
 * 选中一个会员价格
 */
public class PriceSelectListener implements ListViewLinearLayout.ItemClickListener {
	private VipCenterActivity activity;

	public PriceSelectListener(Activity activity) {
		this.activity = (VipCenterActivity) activity;
	}

	@Override
	public void onItemClick(int position) {
		for (int i = 0; i < activity.dataList.size(); i++) {
			activity.dataList.get(i).selected = i == position;
		}
		activity.selectedIndex = position;
		// Setting the same adapter again rebuilds the rows from the changed flags.
		activity.priceList.setAdapter(activity.priceAdapter);
	}
}
