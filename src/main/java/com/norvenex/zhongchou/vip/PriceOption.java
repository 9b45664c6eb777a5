/*
 * One price choice of the VIP list, with its own selected flag.
 */
package com.norvenex.zhongchou.vip;

/**
 * 会员价格选项：显示文字、会员级别（forever/year/halfYear/season/month）、是否选中
 */
public class PriceOption {
	public String label;
	public String level;
	public boolean selected;
}
