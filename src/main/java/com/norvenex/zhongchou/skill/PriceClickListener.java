/*
 * Buttons on the set-price screen: back, the unit picker, and done. Done checks the price, then
 * returns the price text and the chosen unit to the publishing screen as RESULT_OK.
 */
package com.norvenex.zhongchou.skill;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.norvenex.zhongchou.R;
import com.telrodex.util.ToastUtils;

/**
 * 设置售价界面的返回、完成（价格和单位交回发布界面）和单位选择
 */
public class PriceClickListener implements View.OnClickListener {
	private SkillPriceActivity activity;

	public PriceClickListener(SkillPriceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.skill_price_back:
			activity.onBackPressed();
			break;
		case R.id.skill_price_unit_text:
			activity.showUnitDialog();
			break;
		case R.id.skill_price_done:
			String price = activity.priceEdit.getText().toString().trim();
			// Checks run in order: empty price, no unit (selectedUnit below 0), unparsable text,
			// then below the minimum. Only the first failure is toasted.
			if (TextUtils.isEmpty(price)) {
				ToastUtils.showToast(activity, "请输入售价");
			} else if (activity.selectedUnit < 0) {
				ToastUtils.showToast(activity, "请选择售价单位");
			} else if (!isValidPrice(price)) {
				ToastUtils.showToast(activity, "请输入有效的售价");
			} else if (Float.parseFloat(price) < activity.lowPrice) {
				ToastUtils.showToast(activity, "售价不能低于" + activity.lowPrice + "元");
			} else {
				Intent data = new Intent();
				// The price goes back as the trimmed text, not the parsed number.
				data.putExtra("skill_price_value", price);
				data.putExtra("skill_price_unit", activity.units[activity.selectedUnit]);
				activity.setResult(Activity.RESULT_OK, data);
				activity.finish();
			}
			break;
		default:
			break;
		}
	}

	private static boolean isValidPrice(String price) {
		try {
			Float.parseFloat(price);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
