/*
 * Public-field pair of strings, orderid and pkcs8, carried inside OrderResult.
 */
package com.norvenex.zhongchou.entity;

import com.telrodex.bean.BaseEntity;

public class OrderInfo extends BaseEntity {
	public String orderid;
	public String pkcs8;
}
