/*
 * Confirm button of the delete-skill dialog. It holds the skill id given at construction and
 * passes it to the activity's deleteSkill.
 */
package com.norvenex.zhongchou.skill;

import android.content.DialogInterface;

/**
 * 删除技能的确认按钮
 */
public class DeleteConfirmListener implements DialogInterface.OnClickListener {
	private SkillDetailListActivity activity;
	private String skillId;

	public DeleteConfirmListener(SkillDetailListActivity activity, String skillId) {
		this.activity = activity;
		this.skillId = skillId;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.deleteSkill(skillId);
	}
}
