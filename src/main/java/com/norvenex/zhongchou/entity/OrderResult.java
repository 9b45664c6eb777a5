/*
 * Result subtype whose data field carries one OrderInfo.
 */
package com.norvenex.zhongchou.entity;

public class OrderResult extends Result {
	public OrderInfo data;
}
