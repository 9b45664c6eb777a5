/*
 * Shows a tabbed list of ScoreListFragment pages in a MyViewPager, driven by a
 * PagerSlidingTabStrip. The screen also offers an options popup and a search entry. onCreate reads
 * the intent to choose search mode, then builds the tab titles and fragments. A search result
 * returned from SearchActivity under request 103 switches to search mode and rebuilds both, adding
 * a leading tab that carries the keyword. Results for activities started by a fragment are
 * forwarded to the fragment last recorded in startActivityFromFragment.
 */
package com.norvenex.zhongchou;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build.VERSION;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.norvenex.zhongchou.adapter.MyPagerSlidingTabAdapter;
import com.norvenex.zhongchou.fragment.ScoreListFragment;
import com.norvenex.zhongchou.utils.Tools;
import com.norvenex.zhongchou.views.MyViewPager;
import com.norvenex.zhongchou.views.PagerSlidingTabStrip;

import java.util.LinkedList;

@SuppressLint({ "NewApi", "RtlHardcoded" })
public class CategoryListActivity extends BaseActivity {
	@ViewInject(R.id.category_layout)
	LinearLayout layout;
	@ViewInject(R.id.category_rl)
	RelativeLayout rl_layout;
	@ViewInject(R.id.tabs)
	private PagerSlidingTabStrip indicator;// indicator
	@ViewInject(R.id.pager)
	private MyViewPager pager;// viewpager
	@ViewInject(R.id.layout_ib_back)
	LinearLayout layout_back;
	@ViewInject(R.id.layout_ib_option)
	LinearLayout layout_option;
	@ViewInject(R.id.layout_ib_search)
	LinearLayout layout_search;
	private LinkedList<Fragment> fragmentList;/* 存储fragment链表 */
	private LinkedList<String> tabTitleList;/* 存储所要显示的标签页的标题链表 */
	private String categoryUrl;
	private DisplayMetrics dm;
	// Holds only the most recent fragment that started an activity for a result, so earlier
	// fragments do not receive forwarded results.
	private Fragment mFragmentForResult;
	private PopupWindow mPopupWindow;
	private int screenHeight, screenWidth;
	// Set from the SEARCH_TITLE extra or by a returned search; initLinedList and initPage both
	// read it to decide whether to add the keyword tab.
	private boolean isTabSearch = false;
	private String searchContent="";
	private final String TAG = "CategoryListActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dm = getResources().getDisplayMetrics();
		screenHeight = dm.heightPixels;
		screenWidth = dm.widthPixels;
		categoryUrl = getIntent().getStringExtra("CATEGORY_URL");
		isTabSearch = getIntent().getBooleanExtra("SEARCH_TITLE", false);
		if(isTabSearch){
			//若显示搜索结果，则取出搜索关键词
			searchContent = getIntent().getStringExtra("searchContent");
		}
		//同sdk19以上版本支持沉浸式状态栏的方法
		 if(VERSION.SDK_INT>=19){
		     getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);       
	    }
		 setContentView(R.layout.category_page);
		// Injection must follow setContentView so the @ViewInject fields find their views; the
		// listeners and pages set up below depend on those fields.
		ViewUtils.inject(this);
		initPopup();
		layout_back.setOnClickListener(this);
		layout_option.setOnClickListener(this);
		layout_search.setOnClickListener(this);
		initLinedList();
		initPage();
	}

	// Builds the option popup once. The background drawable together with the outside-touchable
	// and focusable flags lets an outside tap dismiss it. Each item dismisses the popup and starts
	// a screen with a tag extra: 0 and 1 go to WebViewActivity, and 2 goes to the collection and
	// my-publications screens.
	private void initPopup() {
		View optionView = View.inflate(this, R.layout.item_category_option,
				null);
		mPopupWindow = new PopupWindow(optionView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		optionView.findViewById(R.id.item_explain).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(CategoryListActivity.this,
								WebViewActivity.class);
						intent.putExtra("title", "");
						intent.putExtra("tag", 0);
						startActivity(intent);
						mPopupWindow.dismiss();
					}
				});
		optionView.findViewById(R.id.item_pub).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(CategoryListActivity.this,WebViewActivity.class);
						intent.putExtra("title", "");
						intent.putExtra("tag", 1);
						startActivity(intent);
						mPopupWindow.dismiss();
						mPopupWindow.dismiss();
					}
				});
		optionView.findViewById(R.id.item_collect).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						mPopupWindow.dismiss();
						Intent intent = new Intent(CategoryListActivity.this,MyCollectActivity.class);
						intent.putExtra("tag", 2);
						startActivity(intent);
					}
				});
		optionView.findViewById(R.id.item_my_pub).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						mPopupWindow.dismiss();
						Intent intent = new Intent(CategoryListActivity.this,
								MyPubActivity.class);
						intent.putExtra("tag", 2);
						startActivity(intent);
					}
				});
	}

	/**
	 * @category 初始化标签页链表，用来显示标题
	 */
	private void initLinedList() {
		// The list is reused on every rebuild, and clearing it keeps titles from an earlier mode
		// from piling up: search mode yields four titles, and normal mode yields three.
		if (tabTitleList == null) {
			tabTitleList = new LinkedList<String>();
		} else {
			tabTitleList.clear();
		}
		if(isTabSearch){
			tabTitleList.add("");
		}
		tabTitleList.add("");
		tabTitleList.add("");
		tabTitleList.add("");
	}

	@Override
	protected void onResume() {
		super.onResume();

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
			// onActivityResult matches request code 103 to switch into search mode.
			startActivityForResult(intent, 103);
			overridePendingTransition(R.anim.search_in, R.anim.activity_exit);
			break;
		case R.id.layout_ib_option:
			if (mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			} else {
				// Anchors the popup at the top-right corner, 20 px in from the right edge and
				// pushed down by the status bar height.
				mPopupWindow.showAtLocation(pager, Gravity.RIGHT
						| Gravity.TOP, 20, Tools.getStatusHeight(this));
			}
			break;
		}

	}

	/**
	 * 获取标题栏高度
	 */
	private int getStateHeigh() {
		// Subtracts the visible frame's top, the status bar height, from the content view's top,
		// giving the height of whatever lies between them.
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;
		int contentTop = getWindow().findViewById(Window.ID_ANDROID_CONTENT)
				.getTop();
		return contentTop - statusBarHeight;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Runs after the default back handling, so an open popup is dismissed as the activity
		// closes.
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
	}
	

	@SuppressLint("NewApi")
	private void initPage() {
		// An offscreen limit equal to the tab count keeps every page's fragment alive while
		// swiping.
		pager.setOffscreenPageLimit(tabTitleList.size());
		LinkedList<Fragment> fragments = new LinkedList<Fragment>();
		if(isTabSearch ){
			//初始化支持搜索显示的视图项
			for (int i = 0; i < tabTitleList.size(); i++) {
				// Search mode numbers its four fragments 0 to 3 and gives only the first the
				// keyword; normal mode numbers its three fragments 1 to 3, so the shared tabs get
				// the same index in both modes.
				ScoreListFragment sf = new ScoreListFragment(i);
				if(i == 0){
					Bundle bundle =new Bundle();
					bundle.putString("searchContent", searchContent);
					sf.setArguments(bundle);
				}
				fragments.add(sf);
			}
		}else{
			//初始化不支持搜索显示的视图项
			for (int i = 0; i < tabTitleList.size(); i++) {
				ScoreListFragment sf = new ScoreListFragment(i + 1);
				fragments.add(sf);
			}	
		}
		
		MyPagerSlidingTabAdapter tabAdapter = new MyPagerSlidingTabAdapter(
				CategoryListActivity.this, getSupportFragmentManager(),
				tabTitleList, fragments);
		pager.setAdapter(tabAdapter);
		indicator.setIndicatorHeight(3);
		indicator.setIndicatorColor(Color.parseColor("#009ee8"));
		indicator.setUnderlineColorResource(android.R.color.transparent);
		indicator.setTextSize(15);
		indicator.setSelectTextColor(Color.parseColor("#009ee8"));
		indicator.setShouldExpand(true);
		indicator.setSildingLayout(swipeBackLayout);
		indicator.setViewPager(pager);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Fragment-started requests carry a non-zero value in the upper 16 bits. For example, a
		// fragment code of 5 arriving as 65541 gives an index of 1, and the fragment receives
		// 65541 & 0xffff = 5. The search request 103 has zero upper bits, so it is never
		// forwarded.
		int index = requestCode >> 16;
		if (index != 0) {
			index--;
			if (mFragmentForResult != null) {
				mFragmentForResult.onActivityResult(requestCode & 0xffff,
						resultCode, data);
			}
		}
		Log.v("chuifeng", requestCode + "...." + resultCode);
		if(requestCode == 103&&resultCode==RESULT_OK){
			Log.v("chuifeng", "");
			isTabSearch = true;
			// Rebuilding the titles and pages with the new keyword installs a fresh adapter, so
			// the pager shows the search-mode tabs.
			searchContent = data.getStringExtra("search");
			initLinedList();
			initPage();
		}
	}


	/**
	 * Call when launching an activity for result from a
	 * Fragment hosted in the main activity.
	 */
	public void startActivityFromFragment(Fragment fragment,
			Intent intent, int requestCode) {
		// Record the fragment relaying the startActivityForResult
		// call, so we can forward the callback to it.
		mFragmentForResult = fragment;
		super.startActivityFromFragment(fragment, intent, requestCode);
	}

}
