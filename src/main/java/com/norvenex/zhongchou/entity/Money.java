/*
 * Public-field holder of three float account amounts, each defaulting to 0.
 */
package com.norvenex.zhongchou.entity;

import com.telrodex.bean.BaseEntity;

public class Money extends BaseEntity {

	/**
	 * 账户可用余额的余额
	 */
	public float remain;

	/**
	 * 已消费金额
	 */
	public float used;

	/**
	 * 冻结金额
	 */
	public float freeze;

}
