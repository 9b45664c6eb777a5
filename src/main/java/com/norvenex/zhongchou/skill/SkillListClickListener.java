/*
 * Buttons on the skill market screen: back, the options button, and the items in the options menu.
 * Menu items start other screens, two of them for a result, then close the menu. Back and the
 * options button return early and leave it as is.
 */
package com.norvenex.zhongchou.skill;

import android.content.Intent;
import android.view.View;

import com.norvenex.zhongchou.R;
import com.norvenex.zhongchou.WebViewActivity;
import com.norvenex.zhongchou.entity.URLs;

/**
 * 技能超市的返回、选项按钮和选项菜单里的各项
 */
public class SkillListClickListener implements View.OnClickListener {
	private SkillListActivity activity;

	public SkillListClickListener(SkillListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.activity_skill_list_back:
			activity.finish();
			return;
		case R.id.activity_skill_list_option:
			activity.optionsPopup.showAsDropDown(activity.optionButton);
			return;
		case R.id.skill_options_pub_skill:
			// 0：发布成功后刷新列表
			activity.startActivityForResult(new Intent(activity, SkillPubActivity.class), 0);
			break;
		case R.id.skill_options_my_pub:
			intent = new Intent(activity, SkillDetailListActivity.class);
			// Opens the user's own skill list in owner mode, which shows edit and delete on each
			// row.
			intent.putExtra("skill_detail_list_isMine", true);
			activity.startActivity(intent);
			break;
		case R.id.skill_options_my_order:
			activity.startActivity(new Intent(activity, SkillOrderActivity.class));
			break;
		case R.id.skill_option_introduce:
			intent = new Intent(activity, WebViewActivity.class);
			// Tag 11 and a title are passed to the web view together with the introduction URL,
			// the same form the whiteboard screen uses.
			intent.putExtra("tag", 11);
			intent.putExtra("title", "技能超市介绍");
			intent.putExtra("url", URLs.SKILL_INTRODUCE_URL);
			activity.startActivity(intent);
			break;
		case R.id.skill_option_category_search:
			// 1：选好的分类回到列表
			intent = new Intent(activity, SkillSpecialActivity.class);
			intent.putExtra("from_category_search", true);
			// The category screen is opened in search mode, and the chosen category comes back
			// under request 1.
			activity.startActivityForResult(intent, 1);
			break;
		default:
			break;
		}
		activity.optionsPopup.dismiss();
	}
}
