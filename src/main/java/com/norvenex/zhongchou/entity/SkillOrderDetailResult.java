/*
 * Response wrapper whose data field holds one SkillOrderDetailEntity.
 */
package com.norvenex.zhongchou.entity;

public class SkillOrderDetailResult extends Result {

	public SkillOrderDetailEntity data;
}
