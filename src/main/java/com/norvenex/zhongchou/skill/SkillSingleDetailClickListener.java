/*
 * Buttons on a single skill's detail screen: back, chat with the skill's owner through UserUtils,
 * and buy. Buy opens SkillBuyActivity with the detail object.
 */
package com.norvenex.zhongchou.skill;

import android.content.Intent;
import android.view.View;

import com.norvenex.zhongchou.R;

/**
 * 技能详情的返回、聊天（和发布技能的人）、购买
 */
public class SkillSingleDetailClickListener implements View.OnClickListener {
	private SkillSingleDetailActivity activity;

	public SkillSingleDetailClickListener(SkillSingleDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_skill_single_detail_back:
			activity.finish();
			break;
		case R.id.activity_skill_single_detail_chat:
			// The chat uses the id and nickname of the user inside the loaded detail, so detail
			// must be set before this button is used.
			UserUtils.jump2MessageDetail(activity, activity.detail.User.Id, activity.detail.User.Nickname);
			break;
		case R.id.activity_skill_single_detail_buy:
			Intent intent = new Intent(activity, SkillBuyActivity.class);
			// The whole detail object goes as an extra, so its type must be one putExtra accepts,
			// such as Serializable or Parcelable.
			intent.putExtra("skill_detail_buy_data", activity.detail);
			activity.startActivity(intent);
			break;
		default:
			break;
		}
	}
}
