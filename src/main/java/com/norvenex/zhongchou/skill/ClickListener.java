/*
 * Handles the clicks on the skill publishing screen. "Done" checks the fields in order, then
 * either asks for the tag fee or uploads photos and submits. The other buttons collect the fields:
 * the tag and price come from their own activities, and the description and service time come from
 * a text dialog. All results come back through the activity's onActivityResult under request codes
 * 1 to 4.
 */
package com.norvenex.zhongchou.skill;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.norvenex.zhongchou.R;
import com.telrodex.util.ToastUtils;

/**
 * 发布技能界面的返回、完成（要付标签费时先付款）、技能标签、描述、售价和服务时间
 */
public class ClickListener implements View.OnClickListener {
	private SkillPubActivity activity;

	public ClickListener(SkillPubActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.skill_pub_back:
			activity.finish();
			break;
		case R.id.skill_pub_done:
			// A skill tag is only required for a new skill. In edit mode the existing skill is
			// kept and this check is skipped.
			if (!activity.isEditMode && TextUtils.isEmpty(activity.skillId)) {
				ToastUtils.showToast(activity, "请选择技能标签");
			} else if (TextUtils.isEmpty(activity.descript)) {
				ToastUtils.showToast(activity, "请填写技能描述");
			} else if (TextUtils.isEmpty(activity.unitFee) || TextUtils.isEmpty(activity.unitTime)) {
				ToastUtils.showToast(activity, "请设置售价");
			} else if (!activity.isEditMode && activity.checkResult != null && activity.checkResult.data != null
					&& activity.checkResult.data.needpay) {
				activity.showPayDialog();
			} else {
				activity.uploadPhotosThenSubmit();
			}
			break;
		case R.id.skill_pub_special_skill:
			activity.startActivityForResult(new Intent(activity, SkillSpecialActivity.class), 1);
			break;
		case R.id.skill_pub_describe:
			input("技能描述", activity.descript, 2, "skill_descripe_text");
			break;
		case R.id.skill_pub_price:
			Intent intent = new Intent(activity, SkillPriceActivity.class);
			if (activity.checkResult != null && activity.checkResult.data != null) {
				// The minimum price from the check reply goes to the price screen, which rejects
				// lower prices. If no check reply has arrived, no minimum is sent.
				intent.putExtra("skill_low_price_data", activity.checkResult.data.lowPrice);
			}
			activity.startActivityForResult(intent, 3);
			break;
		case R.id.skill_pub_time:
			// The service time dialog always opens empty, unlike the description dialog, which
			// starts with the current text.
			input("服务时间", null, 4, "skill_time_text");
			break;
		default:
			break;
		}
	}

	/**
	 * 描述和服务时间没有单独的输入界面：在对话框里填写，确定后按输入界面的结果交回发布界面。
	 */
	private void input(String title, String text, final int requestCode, final String key) {
		final EditText edit = new EditText(activity);
		edit.setText(text);
		new AlertDialog.Builder(activity).setTitle(title).setView(edit)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent data = new Intent();
				data.putExtra(key, edit.getText().toString().trim());
				// The dialog result is sent into onActivityResult as if a separate screen had
				// returned RESULT_OK. For example, the description arrives under request 2 with
				// key skill_descripe_text.
				activity.onActivityResult(requestCode, Activity.RESULT_OK, data);
			}
		})
		.setNegativeButton("取消", null).create().show();
	}
}
