/*
 * Handles every click of NearFilterActivity by view id. Single-choice groups (gender, sort order,
 * active time) write a value into filterEntity and highlight only the clicked view. The vip and
 * skill options flip between "true" and an empty string, and only for members. Confirm saves
 * filterEntity under near_filter_key, sets RESULT_OK and finishes. Cancel finishes without saving
 * or setting a result.
 */
package com.norvenex.zhongchou;

import android.view.View;
import android.widget.TextView;

/**
 * 附近过滤器上所有选项和两个按钮的点击：选项写进 filterEntity 并高亮，会员选项先要开通会员，
 * “确定”保存过滤器（near_filter_key）后返回 RESULT_OK，“取消”直接返回
 */
public class NearFilterClickListener implements View.OnClickListener {

	private NearFilterActivity activity;

	public NearFilterClickListener(NearFilterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		NearFilterActivity a = activity;
		switch (v.getId()) {
		case R.id.near_filter_all:
		case R.id.near_filter_man:
		case R.id.near_filter_woman:
			// Gender codes: all is 0, man is 1, woman is 2.
			a.filterEntity.gender = v.getId() == R.id.near_filter_all ? 0 : v.getId() == R.id.near_filter_man ? 1 : 2;
			select(v, R.drawable.near_filter_left_btn_focus, a.genderAllView, a.genderManView, a.genderWomanView);
			break;
		case R.id.near_filter_time:
		case R.id.near_filter_distance:
			a.filterEntity.order = v.getId() == R.id.near_filter_time ? "time" : "near";
			select(v, R.drawable.near_filter_left_btn_focus, a.sortTimeView, a.sortDistanceView);
			break;
		case R.id.near_filter_fifteen_min:
		case R.id.near_filter_thirty_min:
		case R.id.near_filter_one_hour:
		case R.id.near_filter_time_no_filter:
			// Minutes as a string. No filter uses 1440, which is one full day.
			a.filterEntity.activetime = v.getId() == R.id.near_filter_fifteen_min ? "15"
					: v.getId() == R.id.near_filter_thirty_min ? "30" : v.getId() == R.id.near_filter_one_hour ? "60" : "1440";
			select(v, R.drawable.near_filter_left_btn_focus, a.activeFifteenMinView, a.activeThirtyMinView,
					a.activeOneHourView, a.activeNoFilterView);
			break;
		case R.id.near_filter_vip:
		case R.id.near_filter_skill:
			// Non-members get the membership dialog, and the filter is left unchanged.
			if (!a.isVip) {
				a.showVipDialog();
			} else if (v.getId() == R.id.near_filter_vip) {
				// Each tap flips the value between empty and "true", and the background follows
				// it, with 0 clearing it. isvip must not be null here.
				a.filterEntity.isvip = a.filterEntity.isvip.isEmpty() ? "true" : "";
				v.setBackgroundResource(a.filterEntity.isvip.isEmpty() ? 0 : R.drawable.near_filter_left_btn_focus);
			} else {
				a.filterEntity.skill = a.filterEntity.skill.isEmpty() ? "true" : "";
				v.setBackgroundResource(a.filterEntity.skill.isEmpty() ? 0 : R.drawable.near_filter_right_btn_focus);
			}
			break;
		case R.id.near_filter_age:
			a.showAgeDialog();
			break;
		case R.id.near_filter_confirm_btn:
			MyApplication.getInstance().saveObject(a.filterEntity, "near_filter_key");
			a.setResult(NearFilterActivity.RESULT_OK);
			a.finish();
			break;
		case R.id.near_filter_cancel_btn:
			a.finish();
			break;
		}
	}

	/** 同一组里只高亮点中的一项 */
	private void select(View chosen, int focus, TextView... group) {
		for (TextView view : group) {
			// Reference equality finds the clicked view. Every other view in the group gets
			// background 0, which removes it.
			view.setBackgroundResource(view == chosen ? focus : 0);
		}
	}
}
