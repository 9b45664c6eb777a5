package com.norvenex.zhongchou.entity;

/**
 * Payload of ChatPayEndResult.data; sellGetFee is an int while the customer amounts are float.
 */
public class ChatPayEndEntity extends BaseEntity {
	//Customer 的用户原有分数
	public float customerPayScore;
	//Customer 的用户原有钱数
	public float customerPayMoney;
	//Seller 的用户获得分数
	public int sellGetFee;
}
