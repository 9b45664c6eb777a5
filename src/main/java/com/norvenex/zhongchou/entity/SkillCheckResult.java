/*
 * Response wrapper whose data field holds one SkillCheckEntity.
 */
package com.norvenex.zhongchou.entity;

public class SkillCheckResult extends Result {
	
	public SkillCheckEntity data;

}
