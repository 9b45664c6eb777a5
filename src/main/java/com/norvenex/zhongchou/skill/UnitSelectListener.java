/*
 * Stores the index the user picked in the unit dialog on the price screen, shows that unit's label
 * in the price screen's unit text, and closes the dialog.
 */
package com.norvenex.zhongchou.skill;

import android.content.DialogInterface;

/**
 * 售价单位对话框：记下选中的单位并显示
 */
public class UnitSelectListener implements DialogInterface.OnClickListener {
	private SkillPriceActivity activity;

	public UnitSelectListener(SkillPriceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// which indexes activity.units, so selectedUnit and the shown label always refer to the
		// same entry.
		activity.selectedUnit = which;
		activity.unitText.setText(activity.units[which]);
		dialog.dismiss();
	}
}
