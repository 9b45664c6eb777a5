/*
 * Skill check reply; lowPrice is a float while price is an int.
 */
package com.norvenex.zhongchou.entity;

public class SkillCheckEntity extends BaseEntity {
	
	//最低价钱
	public float lowPrice;
	//是否需要付费
	public boolean needpay ;
	//金额
	public int price;
	//是否已发布
	public boolean hasPublish;

}
