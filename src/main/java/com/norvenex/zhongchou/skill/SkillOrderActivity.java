/*
 * Shows the user's skill orders on two pager pages, with page 0 for buying and page 1 for selling.
 * The buy and sell buttons, back, options and the status items in the options popup all share one
 * OrderClickListener. Page swipes are reported to OrderPageChangeListener. The inherited
 * swipe-back gesture is off from onStart until onStop.
 */
package com.norvenex.zhongchou.skill;

import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.norvenex.zhongchou.BaseActivity;
import com.norvenex.zhongchou.fragment.BaseFragment;
import com.norvenex.zhongchou.R;
import com.norvenex.zhongchou.views.MyViewPager;

public class SkillOrderActivity extends BaseActivity{
	private LinearLayout backButton;
	LinearLayout optionButton;
	/**
	 * Package-visible, so the listener classes in this package can reach them.
	 */
	Button buyButton, sellButton;
	MyViewPager pager;
	private OrderPagerAdapter pagerAdapter;
	/**
	 * Order-status rows in the options popup. initOptionsPopup looks up five of them and gives
	 * each the shared click listener.
	 */
	private LinearLayout allItem, completeItem, hasPayItem, refundingItem
	, sendingItem, receivingItem, sellerEndItem, closedItem;
	private View.OnClickListener clickListener = new OrderClickListener(this);
	private FragmentManager fragmentManager = null;
	BuyFragment buyFragment;
	SellFragment sellFragment;
	PopupWindow optionsPopup;
	private View optionsView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window window = getWindow();
			// Transparent status bar默认底部和顶部为白色，构成的图形叫statusBarView，可以制成透明。以获得手机全屏的效果
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		setContentView(R.layout.activity_skill_order_main);
		// Must be set before initPager builds the adapter on it.
		fragmentManager = getSupportFragmentManager();
		initViews();
		initPager();
		initOptionsPopup();
	}
	private void initViews() {
		backButton = (LinearLayout) findViewById(R.id.activity_skill_order_back);
		optionButton = (LinearLayout) findViewById(R.id.activity_skill_order_option);
		buyButton = (Button) findViewById(R.id.activity_skill_order_buy);
		sellButton = (Button) findViewById(R.id.activity_skill_order_sell);
		pager = (MyViewPager) findViewById(R.id.activity_skill_order_pager);
		backButton.setOnClickListener(clickListener);
		optionButton.setOnClickListener(clickListener);
		buyButton.setOnClickListener(clickListener);
		sellButton.setOnClickListener(clickListener);
	}
	private void initOptionsPopup() {
		optionsView = LayoutInflater.from(this).inflate(R.layout.skill_order_option_layout, null);
		optionsPopup = new PopupWindow(optionsView, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		optionsPopup.setBackgroundDrawable(new BitmapDrawable());
		optionsPopup.setOutsideTouchable(true);
		optionsPopup.setFocusable(true);
		allItem = (LinearLayout) optionsView.findViewById(R.id.skill_order_options_all);
		completeItem = (LinearLayout) optionsView.findViewById(R.id.skill_order_options_complete);
		hasPayItem = (LinearLayout) optionsView.findViewById(R.id.skill_order_options_has_pay);
		refundingItem = (LinearLayout) optionsView.findViewById(R.id.skill_order_options_refunding);
		sellerEndItem = (LinearLayout) optionsView.findViewById(R.id.skill_order_options_seller_end);
		allItem.setOnClickListener(clickListener);
		completeItem.setOnClickListener(clickListener);
		hasPayItem.setOnClickListener(clickListener);
		refundingItem.setOnClickListener(clickListener);
		sellerEndItem.setOnClickListener(clickListener);
	}
	private void initPager() {
		pagerAdapter = new OrderPagerAdapter(fragmentManager);
		pager.setAdapter(pagerAdapter);
		// The page listener receives the activity, so it can update the activity's views when the
		// page changes.
		pager.setOnPageChangeListener(new OrderPageChangeListener(this));
	}
	public class OrderPagerAdapter extends FragmentPagerAdapter{

		public OrderPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		// Returns the fragment shown on the given page
		@Override
		public Fragment getItem(int position) {
			BaseFragment fragment = null;
			if (buyFragment==null) {
				buyFragment = new BuyFragment();
			}
			switch (position) {
			case 0:
				fragment = buyFragment;
				break;
			case 1:
				sellFragment = new SellFragment();
				fragment = sellFragment;
				break;
			default:
				fragment = buyFragment;
				break;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			// Two pages, so getItem only sees positions 0 and 1.
			return 2;
		}
		
	}
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The swipe-back gesture is turned off while this screen is visible and turned back on in
		// onStop.
		swipeBackLayout.enabled = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		swipeBackLayout.enabled = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
