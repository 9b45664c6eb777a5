/*
 * Response wrapper whose data field is a list of SkillOrderEntity items.
 */
package com.norvenex.zhongchou.entity;

import java.util.List;

public class SkillOrderResult extends Result {
	
	public List<SkillOrderEntity> data;

}
