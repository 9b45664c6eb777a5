/*
 * Shows one of four score lists in a pull-to-refresh list: search, all, SUBMIT_ANSWER or collect,
 * chosen by URL_TAG 0 to 3. URL_TAG comes from the constructor and survives recreation through
 * onSaveInstanceState and onCreate. Becoming visible triggers a first load, while pull gestures
 * page forward or reload from page 1. Each decoded response updates scorList, which is cached
 * under a name picked from URL_TAG so ScoreDetialActivity can open a row by its index. Returning
 * from that activity with its result code reloads the page it reports.
 */
package com.norvenex.zhongchou.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.telrodex.util.UIHelper;
import com.norvenex.zhongchou.CategoryListActivity;
import com.norvenex.zhongchou.MyApplication;
import com.norvenex.zhongchou.R;
import com.norvenex.zhongchou.ScoreDetialActivity;
import com.norvenex.zhongchou.adapter.ScoreListAdapter;
import com.norvenex.zhongchou.entity.Score;
import com.norvenex.zhongchou.entity.ScoreListResult;
import com.norvenex.zhongchou.entity.URLs;
import com.norvenex.zhongchou.utils.Base64;
import com.norvenex.zhongchou.utils.MyConstans;
import com.norvenex.zhongchou.utils.MyRequestCallBack;
import com.norvenex.zhongchou.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScoreListFragment extends BaseListviewFragement {

	private static final String CATEGORY = "category";
	/**
	 * This defaults to the all-list name, matching URL_TAG's default of 1. showListView overwrites
	 * it from URL_TAG before each first load.
	 */
	public String CACHE_FILE_NAME = "scoreListAll";
	public final String SCORE_LIST_SEARCH = "scoreListSearch";
	public final String SCORE_LIST_ALL = "scoreListAll";
	public final String SCORE_LIST_DO = "scoreListDo";
	public final String SCORE_LIST_COLLECT = "scoreListCollect";
	private static int SEARCH_TAG = 0;
	private static int ALL_TAG = 1;
	private static int ALREADY_TAG = 2;
	private static int COLLECT_TAG = 3;
	ProgressBar bar;
	PullToRefreshListView pullRefreshList;
	private CategoryListActivity mActivity;
	private MyApplication mApplication;
	private ScoreListAdapter scoreListAdapter;
	ScoreListResult scoreListResult;
	private int pageNo = 1;
	/**
	 * Four rows per page are sent as pagesize. pageNo counts pages of this size.
	 */
	private int defaultSize = 4;
	private List<Score> scorList = new ArrayList<Score>();

	private final String TAG = "ScoreListFragment";
	private int count = 0;

	private int currentSize = 0;
	private String searchContent = "";

	private int URL_TAG = 1;
	private int LOADSTATE = 0;
	private int LOADSUCCESS = 1;
	private int LOADFAIL = 0;

	public ScoreListFragment() {

	}

	/**
	 * When the system recreates the fragment it uses the empty constructor, so URL_TAG is
	 * restored from the saved state.
	 */
	@SuppressLint("ValidFragment")
	public ScoreListFragment(int urlTag) {

		URL_TAG = urlTag;

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (CategoryListActivity) activity;
		mApplication = (MyApplication) activity.getApplication();
	}

	private View mParentView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// When the key is missing, the current URL_TAG is kept. A fragment rebuilt through the
			// empty constructor would otherwise stay at 1, the all list.
			URL_TAG = savedInstanceState.getInt("urlTag", URL_TAG);
		}
		LayoutInflater inflater = mActivity.getLayoutInflater();
		mParentView = inflater.inflate(R.layout.pulltorefreshlistview,
				(ViewGroup) mActivity.findViewById(R.id.pager), false);
		pullRefreshList = (PullToRefreshListView) mParentView
				.findViewById(R.id.pull_refresh_list);
		bar = (ProgressBar) mParentView.findViewById(R.id.progressbar);

	}

	@Override
	protected void onCreateView(Bundle savedInstanceState) {
		super.onCreateView(savedInstanceState);
		ViewGroup p = (ViewGroup) mParentView.getParent();
		if (p != null) {
			p.removeAllViewsInLayout();
		}
		setContentView(mParentView);
	}

	public void showListView(String url) {

		// A URL_TAG outside 0 to 3 leaves CACHE_FILE_NAME unchanged, and loadData then sends no
		// request.
		switch (URL_TAG) {
		case 0: {
			CACHE_FILE_NAME = SCORE_LIST_SEARCH;
			break;
		}
		case 1: {
			CACHE_FILE_NAME = SCORE_LIST_ALL;
			break;
		}
		case 2: {
			CACHE_FILE_NAME = SCORE_LIST_DO;
			break;
		}
		case 3: {
			CACHE_FILE_NAME = SCORE_LIST_COLLECT;
			break;
		}
		default:
			break;
		}
		if (!isCancel) {
			// The first load uses the current pageNo without resetting it to 1, so it starts from
			// whatever page pageNo already holds.
			loadData(3, pageNo);
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			// Loading happens only once the view exists and no load has succeeded yet. The
			// endpoint itself is chosen from URL_TAG inside loadData.
			if (pullRefreshList != null && LOADSTATE == LOADFAIL) {
				// 在这里做数据加载
				initPVBoth(pullRefreshList);
				showListView(URLs.GET_SCORE_LIST);
			}

		}
	}

	private void initAdpater(List<Score> bookList) {
		scoreListAdapter = new ScoreListAdapter(mActivity, bookList);
		lv.setAdapter(scoreListAdapter);
		pullRefreshList.onRefreshComplete();
	}

	private void loadData(int refersh, int pageNo) {

		// Every list sends page, pagesize, user id, and the latitude and longitude from
		// MyApplication. Search and collect also add module "score", and search adds the keyword.
		Map<String, String> params = new HashMap<String, String>();
		params.put("page", "" + pageNo);
		params.put("pagesize", "" + defaultSize);
		params.put("userid", MyApplication.getId());
		params.put("lat", String.valueOf(MyApplication.getLat()));
		params.put("lng", String.valueOf(MyApplication.getLon()));
		switch (URL_TAG) {
		case 0: {
			// Search needs a "searchContent" string in the arguments bundle. Only this branch
			// reads getArguments(), so the other tags need no arguments.
			searchContent = this.getArguments().getString("searchContent");
			params.put("module", "score");
			params.put("keyword", searchContent);
			RequestParams rp = Tools.getParamsQueryNew(params, mActivity);
			// Each branch passes refersh to MyRequestCallBack as the 3/4/5 flag that
			// onSuccessResult switches on, and keeps the request handle in httpHandler.
			httpHandler = MyApplication.getHttpUtilsInstance().send(
					HttpRequest.HttpMethod.GET, URLs.SEARCH, rp,
					new MyRequestCallBack(this, refersh, false));
			break;
		}
		case 1: {
			RequestParams rp = Tools.getParamsQueryNew(params, mActivity);
			httpHandler = MyApplication.getHttpUtilsInstance().send(
					HttpRequest.HttpMethod.GET, URLs.GET_SCORE_LIST, rp,
					new MyRequestCallBack(this, refersh, false));
			break;
		}
		case 2: {
			Log.v(TAG, "页数>>>>" + pageNo);
			RequestParams rp = Tools.getParamsQueryNew(params, mActivity);
			httpHandler = MyApplication.getHttpUtilsInstance().send(
					HttpRequest.HttpMethod.GET, URLs.SUBMIT_ANSWER, rp,
					new MyRequestCallBack(this, refersh, false));
			break;
		}
		case 3: {
			params.put("module", "score");
			RequestParams rp = Tools.getParamsQueryNew(params, mActivity);
			httpHandler = MyApplication.getHttpUtilsInstance().send(
					HttpRequest.HttpMethod.GET, URLs.COLECT, rp,
					new MyRequestCallBack(this, refersh, false));
			break;
		}
		default:
			break;
		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// URL_TAG is saved under "urlTag", the key onCreate reads back.
		outState.putInt("urlTag", URL_TAG);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onSuccessResult(String result, int flag) {
		// Results that arrive after isCancel is set are dropped, with no view updates at all,
		// including the refresh indicator.
		if (!isCancel) {
			super.onSuccessResult(result, flag);
			bar.setVisibility(View.GONE);
			LOADSTATE = LOADSUCCESS;
			String string = Tools.getString(MyApplication.getToken(),
					Base64.decode(result));
			com.umeng.socialize.utils.Log.v(TAG, "本页数据》》》" + string);
			pullRefreshList.onRefreshComplete();
			switch (flag) {
			case 3:// 首次加载
				scoreListResult = ScoreListResult.parseToT(string,
						ScoreListResult.class);
				// A first load needs a non-null result with code 0 and at least one row. Otherwise
				// the empty view shows and nothing is cached.
				if (MyConstans.objectNotNull(scoreListResult)
						&& scoreListResult.getCode() == 0
						&& MyConstans.objectNotNull(scoreListResult.getData())
						&& scoreListResult.getData().size() > 0) {// 成功
					scorList = scoreListResult.getData();
					mApplication.saveObject(scorList, CACHE_FILE_NAME);
					initAdpater(scorList);
				} else {
					emptyLayout.showEmpty();
					return;
				}
				break;

			case 4:// 上拉刷新
				scoreListResult = ScoreListResult.parseToT(string,
						ScoreListResult.class);

				// A next-page response that is empty, has a non-zero code or fails to parse only
				// shows a "loading complete" toast. scorList and the cache stay unchanged, and
				// pageNo stays advanced.
				if (MyConstans.objectNotNull(scoreListResult)
						&& scoreListResult.getCode() == 0
						&& MyConstans.objectNotNull(scoreListResult.getData())
						&& scoreListResult.getData().size() > 0) {

					if (scorList == null)
						scorList = new ArrayList<Score>();
					// Appending 4 new rows to 8 cached ones gives 12. These are saved under
					// CACHE_FILE_NAME before the adapter is created or refreshed.
					scorList.addAll(scoreListResult.getData());

					mApplication.saveObject(scorList, CACHE_FILE_NAME);
					if (scoreListAdapter == null) {

						initAdpater(scorList);
					} else {
						scoreListAdapter.refresh(scorList);
					}
				} else {
					UIHelper.ToastMessage(mActivity, "加载完毕");
				}
				break;
			case 5:// 下拉刷新

				scoreListResult = ScoreListResult.parseToT(string,
						ScoreListResult.class);
				if (MyConstans.objectNotNull(scoreListResult)
						&& scoreListResult.getCode() == 0
						&& MyConstans.objectNotNull(scoreListResult.getData())) {

					if (scorList == null) {
						scorList = new ArrayList<Score>();
					}
					// The list is cleared and refilled in place, so it stays the list object
					// handed to the adapter. A valid but empty reload leaves an empty list and
					// keeps the adapter.
					scorList.clear();
					scorList.addAll(scoreListResult.getData());
					mApplication.saveObject(scorList, CACHE_FILE_NAME);
					if (scoreListAdapter == null) {

						initAdpater(scorList);
					} else {

						scoreListAdapter.refresh(scorList);
					}
				} else {
					emptyLayout.showEmpty();
				}
				break;
			}
		}

	}

	@Override
	public void onFaileResult(String result, int flag) {
		super.onFaileResult(result, flag);
		// The page is stepped back only above 1: a failed pull-up from 2 to 3 returns pageNo to 2.
		if (flag == 4 && pageNo > 1) {
			pageNo--;
		}
		// LOADSTATE is not changed here, so after an earlier success the visibility hint still
		// does not reload.
		bar.setVisibility(View.GONE);
		Tools.getString(MyApplication.getToken(),
				Base64.decode(result));
		emptyLayout.showError();
		pullRefreshList.onRefreshComplete();

	}

	// 下拉刷新
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		pageNo = 1;
		loadData(5, pageNo);

	}

	// 加载更多
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		pageNo++;
		loadData(4, pageNo);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// 给 每个Item 加上了header 所以有这句
		Intent intent = new Intent(mActivity, ScoreDetialActivity.class);
		Log.v("error", "scoreListfragment>>position>" + position);
		intent.putExtra("position", position - 1);
		intent.putExtra("urlTag", URL_TAG);
		intent.putExtra("fileName", CACHE_FILE_NAME);
		// The current page goes out as score_pageno, the key onActivityResult reads back.
		intent.putExtra("score_pageno", pageNo);
		// score_all is added only for the all list, URL_TAG 1.
		if (URL_TAG == 1) {
			intent.putExtra("score_all", true);
		}
		// Starting through the activity with this fragment routes the result back to this
		// fragment's onActivityResult, using requestCode 10000.
		mActivity.startActivityFromFragment(this, intent, requestCode);
	}

	int requestCode = 10000;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// data is read without a null check, so ScoreDetialActivity must return an Intent along
		// with its RESULT_CODE.
		if (resultCode == ScoreDetialActivity.RESULT_CODE) {
			int page = data.getIntExtra("score_pageno", 1);
			// A returned page beyond the one held here resets to 1; otherwise that page is
			// reloaded with flag 5. With pageNo 3, a returned page of 5 reloads page 1 and a
			// returned page of 2 reloads page 2. Flag 5 clears scorList, so only that page's rows
			// remain.
			if (page > pageNo) {
				pageNo = 1;
			} else {
				pageNo = page;

			}
			loadData(5, pageNo);
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Only a fling is logged, and the log shows currentSize as it stands.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
			com.umeng.socialize.utils.Log.v("MemoryCache", "当前缓存大小》》》》" + currentSize);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

}
