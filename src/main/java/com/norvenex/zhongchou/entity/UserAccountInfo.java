/*
 * An account snapshot pairing a Money value with a float score.
 */
package com.norvenex.zhongchou.entity;

import com.telrodex.bean.BaseEntity;

public class UserAccountInfo extends BaseEntity {
	
	public Money money;
	public float score;
}
