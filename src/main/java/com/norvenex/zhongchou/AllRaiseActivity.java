/*
 * Shows crowdfunding lists as swipeable tabs: a pager holds one list fragment per tab, and a
 * sliding tab strip is bound to it. onCreate reads the intent extras (category URL, search flag,
 * search text and title), then builds the tab titles, the fragments and the adapter through
 * initLinedList and initPage. A popup behind the option button opens web pages or the user's own
 * lists. The search button starts SearchActivity for request 104; a successful result drops the
 * existing fragments and rebuilds the tabs with a leading search tab.
 */
package com.norvenex.zhongchou;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.norvenex.zhongchou.adapter.AllRaiseListFragment;
import com.norvenex.zhongchou.adapter.MyPagerSlidingTabAdapter;
import com.norvenex.zhongchou.entity.Category;
import com.norvenex.zhongchou.entity.CategoryResult;
import com.norvenex.zhongchou.utils.Base64;
import com.norvenex.zhongchou.utils.MyConstans;
import com.norvenex.zhongchou.utils.MyRequestCallBack;
import com.norvenex.zhongchou.utils.Tools;
import com.norvenex.zhongchou.views.MyViewPager;
import com.norvenex.zhongchou.views.PagerSlidingTabStrip;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class AllRaiseActivity extends BaseActivity {
	private final String TAG = "CategoryListActivity";
	@ViewInject(R.id.layout_ib_back)
	LinearLayout layout_back;
	@ViewInject(R.id.layout_ib_option)
	LinearLayout layout_option;
	@ViewInject(R.id.layout_ib_search)
	LinearLayout layout_search;
	@ViewInject(R.id.pager)
	private MyViewPager pager;
	@ViewInject(R.id.tabs)
	private PagerSlidingTabStrip indicator;
	private MyPagerSlidingTabAdapter tabAdapter;
	@ViewInject(R.id.topbar_title)
	TextView topTittle;
	private LinkedList<String> tabTitleList;
	private Fragment mFragmentForResult;
	/**
	 * When true, a "搜索" tab sits at index 0 and the fragments are numbered from 0; otherwise
	 * numbering starts at 1. So with 4 tabs the fragments get 0,1,2,3, and with 3 tabs they get
	 * 1,2,3, and "最新" receives 1 either way.
	 */
	private boolean isTabSearch = false;
	private PopupWindow mPopupWindow;
	private DisplayMetrics dm;
	private String searchContent = "";
	private String tittle;
	private LinkedList<Category> cateList;
	private String categoryUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dm = getResources().getDisplayMetrics();
		categoryUrl = getIntent().getStringExtra("CATEGORY_URL");
		// The search text is read only when the search flag is set, so otherwise searchContent
		// keeps its initial value.
		isTabSearch = getIntent().getBooleanExtra("SEARCH_TITLE", false);
		if (isTabSearch) {
			searchContent = getIntent().getStringExtra("searchContent");
		}
		// On API 19 and above the status bar is made translucent before the layout is set.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		setContentView(R.layout.category_page);
		// Injection must follow setContentView so the annotated ids resolve, and must precede the
		// listener calls below, which would otherwise hit null fields.
		ViewUtils.inject(this);
		// The popup is built here so that onClick can show it later without a null check.
		initPopup();
		layout_back.setOnClickListener(this);
		layout_option.setOnClickListener(this);
		layout_search.setOnClickListener(this);
		tittle = getIntent().getStringExtra("TITle");
		topTittle.setText(tittle);
		// This runs last because the tab titles depend on isTabSearch, which was read above.
		initLinedList();
	}

	private void initPopup() {
		View optionView = View.inflate(this, R.layout.item_category_option, null);
		mPopupWindow = new PopupWindow(optionView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The popup is given a background alongside being outside-touchable and focusable, so a
		// touch outside it or the back key closes it.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		TextView explain = (TextView) optionView.findViewById(R.id.item_option_explain);
		TextView pub = (TextView) optionView.findViewById(R.id.item_option_pub);
		explain.setText("众筹说明");
		pub.setText("众筹发布");
		// Both web entries open WebViewActivity and differ only by title and tag (2 or 3); the two
		// entries below open the user's own lists with tag 3.
		optionView.findViewById(R.id.item_explain).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(AllRaiseActivity.this, WebViewActivity.class);
				intent.putExtra("title", "众筹说明");
				intent.putExtra("tag", 2);
				startActivity(intent);
				mPopupWindow.dismiss();
			}
		});
		optionView.findViewById(R.id.item_pub).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(AllRaiseActivity.this, WebViewActivity.class);
				intent.putExtra("title", "众筹发布");
				intent.putExtra("tag", 3);
				startActivity(intent);
				mPopupWindow.dismiss();
			}
		});
		optionView.findViewById(R.id.item_collect).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mPopupWindow.dismiss();
				Intent intent = new Intent(AllRaiseActivity.this, MyCollectActivity.class);
				intent.putExtra("tag", 3);
				startActivity(intent);
			}
		});
		optionView.findViewById(R.id.item_my_pub).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mPopupWindow.dismiss();
				Intent intent = new Intent(AllRaiseActivity.this, MyPubActivity.class);
				intent.putExtra("tag", 3);
				startActivity(intent);
			}
		});
	}

	private void initTabList() {
		// Cached categories are keyed by the page title, the same key that onSuccessResult saves
		// under.
		cateList = (LinkedList<Category>) MyApplication.getInstance().readObject(tittle);
		if (MyConstans.listNotNull(cateList)) {
			if (isTabSearch) {
				Category category = new Category();
				category.setName("搜索");
				// Inserting the search entry changes the list object returned from the cache.
				cateList.addFirst(category);
			}
		} else {
			// With no cache, an empty parameter map is sent and the reply arrives in
			// onSuccessResult with flag 1.
			Map<String, String> params = new HashMap<String, String>();
			RequestParams rp = Tools.getParamsQueryNew(params, this);
			MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.GET, categoryUrl, rp,
					new MyRequestCallBack(this, 1));
		}
	}

	private void initLinedList() {
		// The same list instance is reused on rebuilds, and clear stops titles from piling up
		// after a search result.
		if (tabTitleList == null) {
			tabTitleList = new LinkedList<String>();
		} else {
			tabTitleList.clear();
		}
		if (isTabSearch) {
			tabTitleList.add("搜索");
		}
		tabTitleList.add("最新");
		tabTitleList.add("已参与");
		tabTitleList.add("收藏");
		// initPage reads tabTitleList, so it has to be called after the titles are filled.
		initPage();
	}

	@Override
	public void onSuccessResult(String result, int flag) {
		super.onSuccessResult(result, flag);
		// The response is Base64-decoded and then passed with the app token through
		// Tools.getString before it is parsed.
		String string = Tools.getString(MyApplication.getToken(), Base64.decode(result));
		switch (flag) {
		case 1:// 获取众筹分类
			CategoryResult cfr = CategoryResult.parseToT(string, CategoryResult.class);
			if (MyConstans.objectNotNull(cfr)) {
				if (cfr.getCode() == 0) {
					cateList = cfr.getData();
					if (MyConstans.listNotNull(cateList) && cateList.size() > 0) {
						// The categories are saved before the search entry is added, so the cache
						// holds only what the server returned.
						MyApplication.getInstance().saveObject(cateList, tittle);
						if (isTabSearch) {
							Category category = new Category();
							category.setName("搜索");
							cateList.addFirst(category);
						}
					}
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
			Intent intent = new Intent(AllRaiseActivity.this, SearchActivity.class);
			// Request code 104 is the one onActivityResult checks for.
			startActivityForResult(intent, 104);
			overridePendingTransition(R.anim.search_in, R.anim.activity_exit);
			break;
		case R.id.layout_ib_option:
			if (mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			} else {
				// Anchored at the top right, 20 pixels in from the edge and pushed down by the
				// status bar height so it sits below it.
				mPopupWindow.showAtLocation(pager, Gravity.RIGHT | Gravity.TOP, 20,
						Tools.getStatusHeight(AllRaiseActivity.this));
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// A popup still showing is dismissed before the activity's window goes away.
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
		super.onDestroy();
	}

	@SuppressLint("NewApi")
	private void initPage() {
		// Setting the offscreen limit to the tab count keeps every page alive, e.g. all 4 when the
		// search tab is present.
		pager.setOffscreenPageLimit(tabTitleList.size());
		LinkedList<Fragment> fragments = new LinkedList<Fragment>();
		if (isTabSearch) {
			for (int i = 0; i < tabTitleList.size(); i++) {
				AllRaiseListFragment cf = new AllRaiseListFragment(i);
				if (i == 0) {
					Bundle bundle = new Bundle();
					bundle.putString("searchContent", searchContent);
					cf.setArguments(bundle);
				}
				fragments.add(cf);
			}
		} else {
			for (int i = 0; i < tabTitleList.size(); i++) {
				AllRaiseListFragment cf = new AllRaiseListFragment(i + 1);
				fragments.add(cf);
			}
		}
		// The adapter takes parallel lists, so titles and fragments must have the same length and
		// order.
		tabAdapter = new MyPagerSlidingTabAdapter(this, getSupportFragmentManager(), tabTitleList, fragments);
		pager.setAdapter(tabAdapter);
		/**
		 * 设置 indicator
		 */
		indicator.setIndicatorHeight(3);
		indicator.setIndicatorColor(Color.parseColor("#009ee8"));
		// 设置没有点击时候的 底部指示器的颜色
		indicator.setUnderlineColorResource(android.R.color.transparent);
		indicator.setTextSize(15);
		indicator.setSelectTextColor(Color.parseColor("#009ee8"));
		indicator.setShouldExpand(true);
		// The strip receives the swipeBackLayout field it uses, and it is bound to the pager only
		// after the pager has an adapter.
		indicator.setSildingLayout(swipeBackLayout);
		indicator.setViewPager(pager);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 104 && resultCode == RESULT_OK) {
			isTabSearch = true;
			// With RESULT_OK the returned intent is expected to be non-null and to carry the
			// "search" extra.
			searchContent = data.getStringExtra("search");
			// 旧的页按位置的 tag 留在 FragmentManager 里，新的适配器会把它们接回来，所以先移除
			android.support.v4.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			for (Fragment f : getSupportFragmentManager().getFragments()) {
				ft.remove(f);
			}
			// The removal is committed synchronously so the old fragments are gone before
			// initLinedList builds a new adapter.
			ft.commitNowAllowingStateLoss();
			initLinedList();
		}
	}

	@Override
	public void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode) {
		// The requesting fragment is recorded before the start is passed on to the superclass.
		mFragmentForResult = fragment;
		super.startActivityFromFragment(fragment, intent, requestCode);
	}
}
