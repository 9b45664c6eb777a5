/*
 * Shows a tabbed library screen: onCreate reads the launching intent, initCateList builds a fixed
 * list of tab names, and initPage turns each name into a fragment bound to the pager and tab
 * strip. An option button toggles a popup menu that opens lending notes, a code scanner,
 * collections and the user's own postings. A successful return from SearchActivity switches to
 * search mode, removes the existing fragments and rebuilds the tabs with an extra leading "搜索"
 * tab. A return from the scanner forwards the scanned code to a result screen. isTabSearch and
 * searchContent are read by both initCateList and initPage, so they must be set before either
 * runs.
 */
package com.norvenex.zhongchou;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.socialize.utils.Log;
import com.norvenex.zhongchou.adapter.OtherPagerSlidingTabAdapter;
import com.norvenex.zhongchou.entity.Category;
import com.norvenex.zhongchou.entity.CategoryResult;
import com.norvenex.zhongchou.fragment.BookListFragment;
import com.norvenex.zhongchou.fragment.CategroyFragment;
import com.norvenex.zhongchou.utils.MyConstans;
import com.norvenex.zhongchou.utils.Tools;
import com.norvenex.zhongchou.views.MyViewPager;
import com.norvenex.zhongchou.views.PagerSlidingTabStrip;
import com.zijunlin.Zxing.Demo.CaptureActivity;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class LibraryActivity extends BaseActivity implements PagerSlidingTabStrip.DisablePagerSliding {
	private final String TAG = "CategoryListActivity";
	@ViewInject(R.id.layout_ib_option)
	LinearLayout layout_option;
	@ViewInject(R.id.layout_ib_back)
	LinearLayout layout_back;
	@ViewInject(R.id.layout_ib_search)
	LinearLayout layout_search;
	@ViewInject(R.id.topbar_title)
	TextView topTittle;
	@ViewInject(R.id.tabs)
	private PagerSlidingTabStrip indicator;
	@ViewInject(R.id.pager)
	private MyViewPager pager;
	private OtherPagerSlidingTabAdapter tabAdapter;
	private List<Category> cateList;
	private DisplayMetrics dm;
	private String tittle;
	private PopupWindow mPopupWindow;
	private String categoryUrl;
	/**
	 * Chooses both the tab-name list in initCateList and the fragment layout in initPage; set from
	 * the intent extra or after a successful search result.
	 */
	private boolean isTabSearch = false;// 是否是搜索
	private String searchContent = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dm = getResources().getDisplayMetrics();
		categoryUrl = this.getIntent().getStringExtra("CATEGORY_URL");
		isTabSearch = this.getIntent().getBooleanExtra("SEARCH_TITLE", false);
		if (isTabSearch) {
			searchContent = this.getIntent().getStringExtra("searchContent");
		}

		setContentView(R.layout.category_page);
		// Injection must follow setContentView because the annotated fields are looked up in the
		// inflated layout, and every later line uses them.
		ViewUtils.inject(this);
		// Builds mPopupWindow before the option button can be clicked, so onClick never meets a
		// null popup.
		initPopup();
		layout_back.setOnClickListener(this);
		layout_option.setOnClickListener(this);
		layout_search.setOnClickListener(this);
		tittle = getIntent().getStringExtra("TITle");
		topTittle.setText(tittle);
		// initCateList must run before initPage, which reads cateList's size and names.
		initCateList();
		initPage();

	}

	private void initPopup() {
		View popupView = View.inflate(this, R.layout.item_category_option, null);
		mPopupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		// 要为popWindow设置一个背景才有效
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		// 设置popupWindow可点击
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		TextView explain = (TextView) popupView.findViewById(R.id.item_option_explain);
		TextView pub = (TextView) popupView.findViewById(R.id.item_option_pub);
		explain.setText("借阅说明");
		pub.setText("图书发布");
		popupView.findViewById(R.id.item_explain).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(LibraryActivity.this, WebViewActivity.class);
				intent.putExtra("title", "借阅说明");
				intent.putExtra("tag", 10);
				startActivity(intent);
				mPopupWindow.dismiss();
			}
		});
		popupView.findViewById(R.id.item_pub).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Request code 110 is matched in onActivityResult, which passes the "Code" extra
				// on to ScanBookInfoResultActivity.
				startActivityForResult(new Intent(LibraryActivity.this, CaptureActivity.class), 110);
				mPopupWindow.dismiss();

			}
		});
		popupView.findViewById(R.id.item_collect).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
				Intent intent = new Intent(LibraryActivity.this, MyCollectActivity.class);
				intent.putExtra("tag", 0);
				startActivity(intent);

			}
		});
		popupView.findViewById(R.id.item_my_pub).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
				Intent intent = new Intent(LibraryActivity.this, MyPubActivity.class);
				intent.putExtra("tag", 0);
				startActivity(intent);
			}
		});
	}

	// 获取分类数据
	public void initCateList() {
		// The list is rebuilt from scratch on each call, so rebuilding after a search gives 7
		// names rather than adding to the previous 6.
		cateList = new ArrayList<Category>();
		String cates[];
		if (isTabSearch) {
			cates = new String[] { "搜索", "附近", "分类", "我的发布", "借入", "借出", "我的收藏" };
		} else {
			cates = new String[] { "附近", "分类", "我的发布", "借入", "借出", "我的收藏" };
		}

		for (int i = 0; i < cates.length; i++) {
			Category cate = new Category();
			cate.setName(cates[i]);
			cateList.add(cate);
		}
	}

	@Override
	public void onSuccessResult(String response, int requestCode) {
		super.onSuccessResult(response, requestCode);
		Log.v(TAG, "返回数据>>>>>>" + response);
		switch (requestCode) {
		case 1:
			CategoryResult cfr = CategoryResult.parseToT(response, CategoryResult.class);
			// Only a non-null result with code 0 and a non-empty list replaces cateList; otherwise
			// the current tabs stay. The new list is saved under the screen title before the pages
			// are rebuilt.
			if (MyConstans.objectNotNull(cfr) && cfr.getCode() == 0) {
				cateList = cfr.getData();
				if (MyConstans.listNotNull(cateList) && cateList.size() > 0) {
					MyApplication.getInstance().saveObject(cateList, tittle);
					initPage();
				}

			}
			break;

		default:
			break;
		}
	}

	@Override
	@SuppressLint("NewApi")
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.layout_ib_back:
			finish();
			break;
		case R.id.layout_ib_search:
			Intent intent = new Intent(this, SearchActivity.class);
			// Request code 105 is matched in onActivityResult, where an OK result carries the
			// query in the "search" extra.
			startActivityForResult(intent, 105);
			overridePendingTransition(R.anim.search_in, R.anim.activity_exit);
			break;
		case R.id.layout_ib_option:
			if (mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			} else {
				// Anchored to the pager at the top right, shifted 20 px horizontally and down by
				// the status bar height.
				mPopupWindow.showAtLocation(pager, Gravity.TOP | Gravity.RIGHT, 20, Tools.getStatusHeight(this));
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {

		// Dismissed before super so the popup window is not left attached after the activity goes
		// away.
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
		super.onDestroy();
	}

	@SuppressLint("NewApi")
	private void initPage() {
		// The limit equals the tab count, so once created every page stays alive while switching
		// tabs.
		pager.setOffscreenPageLimit(cateList.size());
		LinkedList<Fragment> fragments = new LinkedList<Fragment>();
		Log.v(TAG, "分类列表长度》》》》" + cateList.size());
		// Search mode has an extra leading "搜索" tab, so "分类" sits at i=2 and indexes pass
		// unchanged, while normal mode has "分类" at i=1 and passes i+1. Each name therefore gets
		// the same number in both modes: "附近" gets 1 (search i=1, normal 0+1), and "我的收藏" gets 6.
		if (isTabSearch) {
			for (int i = 0; i < cateList.size(); i++) {
				if (i == 0) {
					// Only the search tab receives the query, through the "searchContent"
					// argument.
					BookListFragment cf = new BookListFragment(cateList.get(i), i);
					Bundle bundle = new Bundle();
					bundle.putString("searchContent", searchContent);
					cf.setArguments(bundle);
					fragments.add(cf);

				} else if (i == 2) {

					CategroyFragment categroyFragment = new CategroyFragment(cateList.get(i), i);
					fragments.add(categroyFragment);
				} else {
					BookListFragment cf = new BookListFragment(cateList.get(i), i);
					fragments.add(cf);
				}

			}

		} else {
			for (int i = 0; i < cateList.size(); i++) {
				if (i == 1) {

					CategroyFragment categroyFragment = new CategroyFragment(cateList.get(i), i + 1);
					fragments.add(categroyFragment);
				} else {
					BookListFragment cf = new BookListFragment(cateList.get(i), i + 1);
					fragments.add(cf);
				}

			}
		}

		// The adapter pairs cateList names with fragments by position, so both lists must have the
		// same length and order.
		tabAdapter = new OtherPagerSlidingTabAdapter(this, getSupportFragmentManager(), cateList, fragments);
		pager.setAdapter(tabAdapter);
		indicator.setIndicatorHeight(3);
		indicator.setTabPaddingLeftRight(18);
		indicator.setIndicatorColor(Color.parseColor("#009ee8"));
		indicator.setUnderlineColorResource(android.R.color.transparent);
		indicator.setTextSize(15);
		indicator.setSelectTextColor(Color.parseColor("#009ee8"));
		indicator.setShouldExpand(false);
		// Hands the inherited swipeBackLayout to the strip before the pager is attached.
		indicator.setSildingLayout(swipeBackLayout);
		indicator.setViewPager(pager);

	}


	@Override
	public void slidingSet(int status) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		android.util.Log.v(TAG, "onActivityResult...." + requestCode);
		// Switching to search mode here makes the following initCateList and initPage add the "搜索"
		// tab that carries the new query.
		if (requestCode == 105 && resultCode == RESULT_OK) {
			isTabSearch = true;
			searchContent = data.getStringExtra("search");
			// 旧的页按位置的 tag 留在 FragmentManager 里，新的适配器会把它们接回来，所以先移除
			android.support.v4.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			for (Fragment f : getSupportFragmentManager().getFragments()) {
				ft.remove(f);
			}
			// Committed synchronously, so the removal is finished before initPage attaches a new
			// adapter to the same pager.
			ft.commitNowAllowingStateLoss();
			initCateList();
			initPage();

		}
		if (requestCode == 110 && resultCode == RESULT_OK) {
			// 如果是扫码发布图书，闭到扫码返回的结果界面
			String code = data.getStringExtra("Code");

			Intent intent1 = new Intent(this, ScanBookInfoResultActivity.class);
			intent1.putExtra("SCAN_RESULT", code);
			startActivity(intent1);

		}
	}
}
