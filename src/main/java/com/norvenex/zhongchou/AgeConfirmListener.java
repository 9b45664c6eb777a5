/*
 * On confirm, copies ageValues[selectedAgeIndex] into the filter and shows ageLabels at the same
 * index. Both arrays must line up, row by row, with the dialog's choices.
 */
package com.norvenex.zhongchou;

import android.content.DialogInterface;

/**
 * 年龄段对话框的“确定”：选中的年龄段写进过滤器并显示出来
 */
public class AgeConfirmListener implements DialogInterface.OnClickListener {

	private NearFilterActivity activity;

	public AgeConfirmListener(NearFilterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.filterEntity.age = activity.ageValues[activity.selectedAgeIndex];
		activity.ageTextView.setText(activity.ageLabels[activity.selectedAgeIndex]);
	}
}
