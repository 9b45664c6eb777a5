package com.norvenex.zhongchou.entity;

/**
 * Payload of PayedResult.data; the balance is held as an int.
 */
public class PayedData extends BaseEntity {
	public int money;// 付款后账户余额
}
