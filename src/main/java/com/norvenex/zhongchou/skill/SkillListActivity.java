/*
 * Hosts SkillListFragment in a container under a title bar with back and options buttons. The
 * options popup holds five items. All of these views share one SkillListClickListener. Results
 * from started screens either refresh the fragment (REQUEST_REFRESH) or pass it a chosen category
 * (REQUEST_CATEGORY). onResume also consumes the global ValidUtils.needRefresh flag that other
 * skill screens set after a change.
 */
package com.norvenex.zhongchou.skill;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.norvenex.zhongchou.BaseActivity;
import com.norvenex.zhongchou.R;
import com.norvenex.zhongchou.utils.ValidUtils;

public class SkillListActivity extends BaseActivity{
	/**
	 * These codes are matched in onActivityResult. A screen started with any other code has its
	 * result ignored.
	 */
	private static final int REQUEST_REFRESH = 0;
	private static final int REQUEST_CATEGORY = 1;
	LinearLayout backButton;
	LinearLayout optionButton;
	PopupWindow optionsPopup;
	private FragmentManager fragmentManager;
	private SkillListFragment skillListFragment;
	private FragmentTransaction transaction;
	private View optionsView;
	LinearLayout pubSkillItem, myPubItem, myOrderItem, introduceItem, categorySearchItem;
	/**
	 * Built when the field is initialized and shared by both title buttons and every popup item.
	 * The buttons and the popup are package-visible fields.
	 */
	private View.OnClickListener clickListener = new SkillListClickListener(this);
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window window = getWindow();
			// Transparent status bar默认底部和顶部为白色，构成的图形叫statusBarView，可以制成透明。以获得手机全屏的效果
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		setContentView(R.layout.activity_skill_list);
		initViews();
		// Must be assigned before initFragments, which opens a transaction on it.
		fragmentManager = getSupportFragmentManager();
		initFragments();
	}
	private void initViews() {
		backButton = (LinearLayout) findViewById(R.id.activity_skill_list_back);
		optionButton = (LinearLayout) findViewById(R.id.activity_skill_list_option);
		backButton.setOnClickListener(clickListener);
		optionButton.setOnClickListener(clickListener);
		initOptionsPopup();
	}
	private void initOptionsPopup() {
		// Inflated with no parent, so the popup's WRAP_CONTENT size comes from the PopupWindow
		// constructor.
		optionsView = LayoutInflater.from(this).inflate(R.layout.activity_skill_options, null);
		optionsPopup = new PopupWindow(optionsView, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		// The empty background, outside-touchable and focusable settings let the popup close on a
		// touch outside it or on back.
		optionsPopup.setBackgroundDrawable(new BitmapDrawable());
		optionsPopup.setOutsideTouchable(true);
		optionsPopup.setFocusable(true);
		pubSkillItem = (LinearLayout) optionsView.findViewById(R.id.skill_options_pub_skill);
		myPubItem = (LinearLayout) optionsView.findViewById(R.id.skill_options_my_pub);
		myOrderItem = (LinearLayout) optionsView.findViewById(R.id.skill_options_my_order);
		introduceItem = (LinearLayout) optionsView.findViewById(R.id.skill_option_introduce);
		categorySearchItem = (LinearLayout) optionsView.findViewById(R.id.skill_option_category_search);
		pubSkillItem.setOnClickListener(clickListener);
		myPubItem.setOnClickListener(clickListener);
		myOrderItem.setOnClickListener(clickListener);
		introduceItem.setOnClickListener(clickListener);
		categorySearchItem.setOnClickListener(clickListener);
	}
	private void initFragments() {
		skillListFragment = new SkillListFragment();
		// Put the skill list fragment into the container
		transaction = fragmentManager.beginTransaction();
		// replace, not add, so this fragment is the only one in the container.
		transaction.replace(R.id.activity_skill_list_container, skillListFragment);
		transaction.commit();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode==RESULT_OK) {
			switch (requestCode) {
			case REQUEST_REFRESH:
				skillListFragment.refresh();
				break;
			case REQUEST_CATEGORY:
				// Reads the chosen type's id and name from the result and passes them to the
				// fragment.
				String id = data.getStringExtra("skill_type_id");
				String name = data.getStringExtra("skill_type_name");
				skillListFragment.setCategory(id, name);
				break;
			default:
				break;
			}
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The flag is cleared before the refresh, so one change elsewhere causes only one refresh
		// here.
		if (ValidUtils.needRefresh) {
			ValidUtils.needRefresh = false;
			if (skillListFragment != null) {
				skillListFragment.refresh();
			}
		}
	}
}
