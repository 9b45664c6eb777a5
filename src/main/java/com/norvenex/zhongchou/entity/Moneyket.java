/*
 * Public-field holder of two float amounts, Take_out and Rebate.
 */
package com.norvenex.zhongchou.entity;

import com.telrodex.bean.BaseEntity;

public class Moneyket extends BaseEntity {

	/**
	 * 账户可提现的余额
	 */
	public float Take_out;

	public float Rebate;

}
