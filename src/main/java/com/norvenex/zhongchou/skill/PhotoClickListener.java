/*
 * A tap on the avatar on a user's skill list opens that user's profile, passing the activity's
 * userId as "userid".
 */
package com.norvenex.zhongchou.skill;

import android.content.Intent;
import android.view.View;

import com.norvenex.zhongchou.GuestUserDetailActivity;

/**
 * 技能墙上的头像：看这个人的资料
 */
public class PhotoClickListener implements View.OnClickListener {
	private SkillDetailListActivity activity;

	public PhotoClickListener(SkillDetailListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, GuestUserDetailActivity.class);
		intent.putExtra("userid", activity.userId);
		activity.startActivity(intent);
	}
}
