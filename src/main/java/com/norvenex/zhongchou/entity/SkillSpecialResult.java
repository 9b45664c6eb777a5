/*
 * Response wrapper whose data field is a list of SkillSpecialEntity items.
 */
package com.norvenex.zhongchou.entity;

import java.util.List;

public class SkillSpecialResult extends Result {

	public List<SkillSpecialEntity> data;
}
