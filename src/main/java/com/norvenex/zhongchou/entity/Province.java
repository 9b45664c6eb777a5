/*
 * Public-field Id and Name pair for one province entry.
 */
package com.norvenex.zhongchou.entity;

import com.telrodex.bean.BaseEntity;

public class Province extends BaseEntity {

	public String Id;
	public String Name;
}
