/*
 * Server time payload: a long timestamp plus a customer-service ID string.
 */
package com.norvenex.zhongchou.entity;

public class ServerTimeEntity extends BaseEntity {

	public String kefuId; //专属客服ID
	public long timestamp;
}
