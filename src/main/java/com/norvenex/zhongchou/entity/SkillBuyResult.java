/*
 * Response wrapper whose data field holds one SkillBuyEntity.
 */
package com.norvenex.zhongchou.entity;

public class SkillBuyResult extends Result {
	
	public SkillBuyEntity data;

}
