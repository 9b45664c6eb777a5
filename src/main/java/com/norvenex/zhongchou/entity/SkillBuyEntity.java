/*
 * Skill purchase reply that carries only an orderid string.
 */
package com.norvenex.zhongchou.entity;

public class SkillBuyEntity extends BaseEntity {
	
	public String orderid;
	

}
