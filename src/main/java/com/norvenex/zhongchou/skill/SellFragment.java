/*
 * Sold-orders list: BuyFragment with seller set to 1.
 */
package com.norvenex.zhongchou.skill;

/**
 * 我卖出的技能订单：同 BuyFragment，以卖家身份
 */
public class SellFragment extends BuyFragment {
	public SellFragment() {
		seller = 1;
	}
}
