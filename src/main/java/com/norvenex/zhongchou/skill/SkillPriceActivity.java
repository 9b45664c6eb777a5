/*
 * Lets the user enter a price and choose a price unit. A minimum price passed in the intent
 * pre-fills the field. Back, done and the unit label all go to one PriceClickListener. The unit
 * dialog is a single-choice list over units that starts on selectedUnit. onPause hides the soft
 * keyboard, and onDestroy closes any open unit dialog.
 */
package com.norvenex.zhongchou.skill;

import android.app.AlertDialog;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvenex.zhongchou.BaseActivity;
import com.norvenex.zhongchou.R;
import com.telrodex.util.ToastUtils;

public class SkillPriceActivity extends BaseActivity{
	LinearLayout backButton;
	TextView doneButton;
	EditText priceEdit;
	TextView unitText;
	private AlertDialog unitDialog;
	/**
	 * selectedUnit stores an index into this array.
	 */
	String[] units = new String[]{"分钟", "小时", "次"};
	/**
	 * -1 means no unit is chosen, so the dialog opens with nothing checked.
	 */
	int selectedUnit = -1;
	private View.OnClickListener clickListener = new PriceClickListener(this);
	/**
	 * A missing extra gives 0, which skips the pre-fill.
	 */
	float lowPrice = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window window = getWindow();
			// Transparent status bar默认底部和顶部为白色，构成的图形叫statusBarView，可以制成透明。以获得手机全屏的效果
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		lowPrice = getIntent().getFloatExtra("skill_low_price_data", 0);
		setContentView(R.layout.activity_skill_price);
		initViews();
	}
	private void initViews() {
		backButton = (LinearLayout) findViewById(R.id.skill_price_back);
		doneButton = (TextView) findViewById(R.id.skill_price_done);
		priceEdit = (EditText) findViewById(R.id.skill_price_edit);
		unitText = (TextView) findViewById(R.id.skill_price_unit_text);
		backButton.setOnClickListener(clickListener);
		doneButton.setOnClickListener(clickListener);
		unitText.setOnClickListener(clickListener);
		
		// For example, a lowPrice of 12.5 becomes "12.5" and the cursor goes after its 4
		// characters. A whole value of 12 shows as "12.0".
		if (lowPrice>0) {
			String l = String.valueOf(lowPrice);
			priceEdit.setText(l);
			priceEdit.setSelection(l.length());
			ToastUtils.showToast(this, "该技能有最低售价，已自动为您填上，您可以修改成大于该值的售价");
		}
	}
	final void showUnitDialog() {
		// Builds a new dialog on each call and replaces the stored reference. UnitSelectListener
		// gets the activity so it can reach the activity's fields.
		unitDialog = new AlertDialog.Builder(this)
		.setTitle("请选择售价单位")
		.setSingleChoiceItems(units, selectedUnit,
				new UnitSelectListener(this))
		.create();
		unitDialog.show();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Runs after super finishes the activity: no enter animation, and the screen slides out to
		// the right.
		overridePendingTransition(0, R.anim.base_slide_right_out);
	}
	@Override
	protected void onPause() {
		super.onPause();
		if(getCurrentFocus() != null) {
            // 隐藏输入框
            ((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(getCurrentFocus()
                                    .getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
        }
	}
	@Override
	protected void onDestroy() {
		// An open dialog is closed before super.onDestroy so it does not outlive the activity's
		// window.
		if (unitDialog!=null && unitDialog.isShowing()) {
			unitDialog.dismiss();
		}
		super.onDestroy();
	}
}
