/*
 * Response wrapper whose data field is a list of SkillDetailListEntity items.
 */
package com.norvenex.zhongchou.entity;

import java.util.List;

public class SkillDetailListResult extends Result {
	
	public List<SkillDetailListEntity> data;

}
