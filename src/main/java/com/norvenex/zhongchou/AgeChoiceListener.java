/*
 * Stores the tapped age-range row in NearFilterActivity.selectedAgeIndex. AgeConfirmListener reads
 * it when the dialog is confirmed.
 */
package com.norvenex.zhongchou;

import android.content.DialogInterface;

/**
 * 年龄段对话框：记下选中的一项
 */
public class AgeChoiceListener implements DialogInterface.OnClickListener {

	private NearFilterActivity activity;

	public AgeChoiceListener(NearFilterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.selectedAgeIndex = which;
	}
}
