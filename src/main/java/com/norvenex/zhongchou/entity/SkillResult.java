/*
 * Response wrapper whose data field is a list of SkillEntity items.
 */
package com.norvenex.zhongchou.entity;

import java.util.List;

public class SkillResult extends Result {

	public List<SkillEntity> data;
}
