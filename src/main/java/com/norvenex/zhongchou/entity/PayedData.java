package com.norvenex.zhongchou.entity;

/**
 * Payload of PayedResult.data; the amount paid is held as an int.
 */
public class PayedData extends BaseEntity {
	public int money;// 付款金额
}
