/*
 * Hosts the contacts area: a three-page pager for the friends, following and fans lists, three tab
 * buttons above it, and a search entry. Tapping a button moves the pager and swiping fires
 * onPageSelected. Both paths restyle the buttons so the current page's button uses its focus
 * drawable with #009ee8 text, while the others turn white on their normal drawable. The pages come
 * from MyPagerAdapter through the child fragment manager. setTabSelection and hideFragments
 * instead show and hide the friends and following fragments in the container frame through the
 * activity's fragment manager.
 */
package com.norvenex.zhongchou.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.norvenex.zhongchou.ContactSearchActivity;
import com.norvenex.zhongchou.R;
import com.norvenex.zhongchou.views.MyViewPager;

/***
 * 好友列表所在的fragment
 * 
 */
public class ContactMainFragment extends Fragment implements View.OnClickListener {

	Button btn_neiber, btn_info,btn_fans;
	View parentView;

	/**
	 * Indexes accepted by setTabSelection: 0 is the friends fragment and 1 the following one,
	 * matching their pager positions.
	 */
	public static final int FRAGMENT_DYNAMIC_TAG = 1;
	public static final int FRAGMENT_NEIBER_TAG = 0;

	/**
	 * MyPagerAdapter.getItem reassigns these fields whenever it builds a page, and setTabSelection
	 * and hideFragments read them.
	 */
	private ContactFragment mContactFragment;
	private FansFragment mFansFragment;
	private ConcernFragment mConcernFragment;
	private ConcernMainFragment mConcernMainFragment;
	MyViewPager mViewPager;
	/**
	 * The activity's fragment manager, set in onCreate; setTabSelection needs it, so it must not
	 * run before onCreate.
	 */
	private FragmentManager manager = null;
	FrameLayout container;
	LinearLayout contactSearch;
	Activity mActivity;

	/**
	 * 获取应用context对象
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		manager = getActivity().getSupportFragmentManager();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.fragment_contactone, container,
				false);

		// initView must run first because initPager and the lines below use the views it looks up.
		initView();
		initPager();
		// Labels are set in code as friends, following and fans, in pager order 0, 1, 2.
		btn_neiber.setText("好友");
		btn_info.setText("关注");
		btn_fans.setText("粉丝");
		btn_neiber.setOnClickListener(this);
		btn_info.setOnClickListener(this);
		btn_fans.setOnClickListener(this);
		contactSearch.setOnClickListener(this);

		return parentView;
	}

	private void initView() {
		container = (FrameLayout) parentView
				.findViewById(R.id.fragment_contact_container);
		btn_neiber = (Button) parentView
				.findViewById(R.id.fragment_contact_ib_niber);
		btn_info = (Button) parentView
				.findViewById(R.id.fragment_contact_ib_find);
		btn_fans = (Button) parentView
				.findViewById(R.id.fragment_contact_ib_fans);
		mViewPager = (MyViewPager) parentView
				.findViewById(R.id.fragment_contact_pager);
		contactSearch = (LinearLayout) parentView
				.findViewById(R.id.contact_search);
	}

	/**
	 * Hides whichever of the friends and following fragments exist, so the one shown next in the
	 * same transaction is the only visible one.
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if (mConcernMainFragment != null) {
			transaction.hide(mConcernMainFragment);
		}
		if (mContactFragment != null) {
			transaction.hide(mContactFragment);
		}
	}

	@SuppressLint("ResourceAsColor")
	private void setTabSelection(int index) {
		FragmentTransaction transaction = manager.beginTransaction();
		hideFragments(transaction);

		switch (index) {
		case FRAGMENT_NEIBER_TAG:
			if (mContactFragment == null) {
				mContactFragment = new ContactFragment();
				transaction.add(R.id.fragment_contact_container,
						mContactFragment);
			} else {
				transaction.show(mContactFragment);
			}
			btn_neiber.setBackgroundResource(R.drawable.fragment_find_niber_focus);
			btn_neiber.setTextColor(Color.parseColor("#009ee8"));
			btn_info.setBackgroundResource(R.drawable.fragment_find_find_normal);
			btn_info.setTextColor(Color.parseColor("#ffffff"));
			break;
		case FRAGMENT_DYNAMIC_TAG:
			if (mConcernMainFragment == null) {
				mConcernMainFragment = new ConcernMainFragment();
				transaction.add(R.id.fragment_contact_container,
						mConcernMainFragment);
			} else {
				transaction.show(mConcernMainFragment);
			}
			btn_neiber.setBackgroundResource(R.drawable.fragment_find_niber_normal);
			btn_neiber.setTextColor(Color.parseColor("#ffffff"));
			btn_info.setBackgroundResource(R.drawable.fragment_find_find_focus);
			btn_info.setTextColor(Color.parseColor("#009ee8"));
			break;
		default:
			break;
		}
		// The hide, the add or show, and the restyle all take effect together when this single
		// transaction commits.
		transaction.commit();
	}

	@Override
	public void onClick(View v) {
		// Each tab button moves the pager to its page and restyles all three buttons; for example,
		// the fans button selects page 2 and turns friends and following white.
		switch (v.getId()) {
		case R.id.fragment_contact_ib_niber:
			mViewPager.setCurrentItem(0);
			btn_neiber.setBackgroundResource(R.drawable.fragment_find_niber_focus);
			btn_neiber.setTextColor(Color.parseColor("#009ee8"));
			btn_info.setBackgroundResource(R.drawable.fragment_find_find_normal);
			btn_info.setTextColor(Color.parseColor("#ffffff"));
			btn_fans.setBackgroundResource(R.drawable.fragment_find_fans_normal);
			btn_fans.setTextColor(Color.parseColor("#ffffff"));
			break;
		case R.id.fragment_contact_ib_find:
			mViewPager.setCurrentItem(1);
			btn_neiber.setBackgroundResource(R.drawable.fragment_find_niber_normal);
			btn_neiber.setTextColor(Color.parseColor("#ffffff"));
			btn_info.setBackgroundResource(R.drawable.fragment_find_find_focus);
			btn_info.setTextColor(Color.parseColor("#009ee8"));
			btn_fans.setBackgroundResource(R.drawable.fragment_find_fans_normal);
			btn_fans.setTextColor(Color.parseColor("#ffffff"));
			break;
		case R.id.fragment_contact_ib_fans:
				mViewPager.setCurrentItem(2);
				btn_fans.setBackgroundResource(R.drawable.fragment_find_fans_focus);
				btn_fans.setTextColor(Color.parseColor("#009ee8"));
				btn_info.setBackgroundResource(R.drawable.fragment_find_find_normal);
				btn_info.setTextColor(Color.parseColor("#ffffff"));
				btn_neiber.setBackgroundResource(R.drawable.fragment_find_niber_normal);
				btn_neiber.setTextColor(Color.parseColor("#ffffff"));
			break;
		// The search row opens ContactSearchActivity from the host activity.
		case R.id.contact_search:
			Intent intent =new Intent();
			intent.setClass(getActivity(), ContactSearchActivity.class);
			getActivity().startActivity(intent);
			break;

		default:
			break;
		}

	}

	private void initPager() {

		// The child manager is used because the pages are nested inside this fragment.
		mViewPager.setAdapter(new MyPagerAdapter(getChildFragmentManager()));
		// A limit of 3 covers every other page of the three, so none is destroyed when swiping
		// across them.
		mViewPager.setOffscreenPageLimit(3);
		mViewPager.setPrepareNumber(3);
		mViewPager.setOnPageChangeListener(new MyViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Applies the same styling as onClick, so a swipe and a tap leave the buttons
				// looking the same.
				switch (position) {
				case 0:
					btn_neiber.setBackgroundResource(R.drawable.fragment_find_niber_focus);
					btn_neiber.setTextColor(Color.parseColor("#009ee8"));
					btn_info.setBackgroundResource(R.drawable.fragment_find_find_normal);
					btn_info.setTextColor(Color.parseColor("#ffffff"));
					btn_fans.setBackgroundResource(R.drawable.fragment_find_fans_normal);
					btn_fans.setTextColor(Color.parseColor("#ffffff"));
					break;
				case 1:
					btn_neiber.setBackgroundResource(R.drawable.fragment_find_niber_normal);
					btn_neiber.setTextColor(Color.parseColor("#ffffff"));
					btn_info.setBackgroundResource(R.drawable.fragment_find_find_focus);
					btn_info.setTextColor(Color.parseColor("#009ee8"));
					btn_fans.setBackgroundResource(R.drawable.fragment_find_fans_normal);
					btn_fans.setTextColor(Color.parseColor("#ffffff"));
					break;
				case 2:
					btn_fans.setBackgroundResource(R.drawable.fragment_find_fans_focus);
					btn_fans.setTextColor(Color.parseColor("#009ee8"));
					btn_info.setBackgroundResource(R.drawable.fragment_find_find_normal);
					btn_info.setTextColor(Color.parseColor("#ffffff"));
					btn_neiber.setBackgroundResource(R.drawable.fragment_find_niber_normal);
					btn_neiber.setTextColor(Color.parseColor("#ffffff"));
					break;
				default:
					break;
				}

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	public class MyPagerAdapter extends FragmentPagerAdapter {

		public MyPagerAdapter(FragmentManager fm) {

			super(fm);
		}

		/**
		 * FragmentPagerAdapter calls this only when it has no fragment stored for the position, so
		 * the returned instance serves as that page from then on.
		 */
		@Override
		public Fragment getItem(int position) {

			Fragment fragment = null;
			// A new ContactFragment is made and stored in mContactFragment on every call,
			// including for positions 1 and 2, and any position other than 1 or 2 receives it.
			mContactFragment = new ContactFragment();
			switch (position) {
			case 0:
				fragment = mContactFragment;
				break;
			case 1:
				mConcernMainFragment = new ConcernMainFragment();
				fragment = mConcernMainFragment;
				break;
			case 2:
				mFansFragment = new FansFragment();
				fragment = mFansFragment;
				break;
			default:
				fragment = mContactFragment;
				break;
			}
			return fragment;
		}

		@Override
		public int getCount() {

			// Fixed at three pages, matching the three tab buttons and the three onPageSelected
			// cases.
			return 3;
		}

	}
}
