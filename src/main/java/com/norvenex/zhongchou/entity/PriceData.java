/*
 * Advertising rate pair, both whole numbers, read from PriceResult's data field.
 */
package com.norvenex.zhongchou.entity;

public class PriceData extends BaseEntity {
	public int AdsPrice1;// 动画广告费率;
	public int AdsPrice2;// 静态图片广告费率
}
