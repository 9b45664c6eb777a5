/*
 * Shows the current user's published score entries in a pull-to-refresh list that loads page by
 * page from the server. The view is inflated once in onCreate and reused, and the first load
 * starts when the fragment becomes visible. Each request carries a mode number (3 first load, 4
 * next page, 5 refresh) that onSuccessResult uses to replace, append or reset the list. After
 * every successful load the full list is saved to the cache, and item clicks pass the row index
 * and cache name to the detail screen.
 */
package com.norvenex.zhongchou.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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
import com.umeng.socialize.utils.Log;
import com.telrodex.util.UIHelper;
import com.norvenex.zhongchou.MyApplication;
import com.norvenex.zhongchou.MyPubActivity;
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

public class ScorePubFragment extends BaseListviewFragement {

	/**
	 * File name under which the latest full list is cached, including pages appended by
	 * paging.
	 */
	public static final String CACHE_FILE_NAME = "积分发布";
	private MyApplication mApplication;



	private View mParentView;
	private MyPubActivity mActivity;
	ProgressBar bar;
	PullToRefreshListView pv;

	private ScoreListAdapter scoreListAdapter;
	private List<Score> scorList = new ArrayList<Score>();

	/**
	 * Starts equal to LOADFAIL, so the first time the fragment is shown it loads; success switches
	 * it to LOADSUCCESS so later visibility changes do not reload, and failure resets it so the
	 * next visibility retries.
	 */
	private int LOADSTATE = 0;
	private int LOADSUCCESS = 1;
	private int LOADFAIL = 0;
	/**
	 * Page currently requested, 1-based; pull-up raises it and onFaileResult lowers it again if
	 * that page fails.
	 */
	private int pageNo = 1;
	private int defaultSize = 5;
	ScoreListResult slr;

	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mApplication = (MyApplication) activity.getApplication();
		mActivity = (MyPubActivity) getActivity();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The view is built here rather than in onCreateView so that the same list and loaded rows
		// survive when the fragment's view is recreated.
		LayoutInflater inflate = mActivity.getLayoutInflater();
		mParentView = inflate.inflate(R.layout.pulltorefreshlistview,
				(ViewGroup) mActivity.findViewById(R.id.pager), false);
		pv = (PullToRefreshListView) mParentView.findViewById(R.id.pull_refresh_list);
		bar = (ProgressBar) mParentView.findViewById(R.id.progressbar);
	}

	protected void onCreateView(Bundle savedInstanceState) {
		super.onCreateView(savedInstanceState);
		ViewGroup p = (ViewGroup) mParentView.getParent();
		// A reused mParentView may still be attached to its previous container, and a view cannot
		// be given a second parent.
		if (p != null) {
			p.removeAllViewsInLayout();
		}
		setContentView(mParentView);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			// pv stays null until onCreate runs, and this hint can arrive before that.
			if (pv != null) {
				if (LOADSTATE == LOADFAIL) {
					initPVBoth(pv);
					lv.setDivider(null);
					lv.setDividerHeight(32);
					showListView();
				}
			}
		}
	}

	public void showListView() {
		if (isCancel) {
			return;
		}
		pageNo = 1;
		// Mode 3 replaces the list and shows the empty layout when the first page has no rows.
		loadData(3);
	}

	
	
	private void loadData(int refresh) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("page", pageNo + "");
		params.put("pagesize", defaultSize + "");
		params.put("userid", MyApplication.getId());
		RequestParams rp = Tools.getParamsQueryNew(params, mActivity);
		// The refresh value is handed to MyRequestCallBack; onSuccessResult and onFaileResult read
		// it as flag.
		httpHandler = MyApplication
		.getHttpUtilsInstance().send(HttpRequest.HttpMethod.GET,
				URLs.GET_SCORE_PUB, rp,
				new MyRequestCallBack(this, refresh, false));
	}

	
	private void initAdpater(List<Score> bookList) {
		scoreListAdapter = new ScoreListAdapter(mActivity, bookList);
		lv.setAdapter(scoreListAdapter);
		pv.onRefreshComplete();
	}

	@Override
	public void onSuccessResult(String json, int flag) {
		super.onSuccessResult(json, flag);
		pv.onRefreshComplete();
		bar.setVisibility(View.GONE);
		LOADSTATE = LOADSUCCESS;
		String result = Tools.getString(MyApplication.getToken(),
				Base64.decode(json));
		Log.v("BookListFragment", "本页数据》》》" + result);
		// 3: first load, 4: load next page, 5: pull-down refresh
		switch (flag) {
		case 3:
			slr = ScoreListResult.parseToT(result,
					ScoreListResult.class);
			if (MyConstans.objectNotNull(slr) && slr.getCode() == 0 &&
					MyConstans.objectNotNull(slr.getData()) && slr.getData()
					.size() > 0) {
				scorList = slr.getData();
				// Only a non-empty first page is cached; an empty one leaves the previous cache
				// file in place.
				MyApplication.getInstance().saveObject(scorList,
						CACHE_FILE_NAME);
				initAdpater(scorList);

			} else {
				emptyLayout.showEmpty();
			}
			break;
		case 4:
			slr = ScoreListResult.parseToT(result,
					ScoreListResult.class);
			if (MyConstans.objectNotNull(slr) && slr.getCode() == 0 &&
					MyConstans.objectNotNull(slr.getData())) {
				if (scorList == null) {
					scorList = new ArrayList<Score>();
				}
				// Appending rather than replacing keeps the earlier pages, so after pages 1 and 2
				// of size 5 the list and cache hold up to 10 rows.
				scorList.addAll(slr.getData());
				MyApplication.getInstance().saveObject(scorList,
						CACHE_FILE_NAME);
				if (scoreListAdapter == null) {

					initAdpater(scorList);
				} else {
					scoreListAdapter.refresh(scorList);
				}
			} else if (MyConstans.objectNotNull(slr) && slr.getCode() != 0) {
				UIHelper.ToastMessage(getActivity(),
						slr.getMsg());
			} else {
				emptyLayout.showEmpty();
			}
			break;
		case 5:
			slr = ScoreListResult.parseToT(result,
					ScoreListResult.class);
			if (MyConstans.objectNotNull(slr) && slr.getCode() == 0 &&
					MyConstans.objectNotNull(slr.getData())) {
				if (scorList == null) {
					scorList = new ArrayList<Score>();
				}
				// Cleared in place rather than replaced, so an adapter that already holds this
				// list sees the new contents.
				scorList.clear();
				scorList.addAll(slr.getData());
				MyApplication.getInstance().saveObject(scorList,
						CACHE_FILE_NAME);
				if (scoreListAdapter == null) {
					initAdpater(scorList);
				} else {
					scoreListAdapter.refresh(scorList);
				}
				// The adapter is still updated first so old rows disappear even when the refreshed
				// page is empty.
				if (slr.getData().size() == 0) {
					emptyLayout.showEmpty();
				}
			} else if (MyConstans.objectNotNull(slr) && slr.getCode() != 0) {
				UIHelper.ToastMessage(getActivity(),
						slr.getMsg());
			} else {
				emptyLayout.showEmpty();
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void onFaileResult(String result, int flag) {
		super.onFaileResult(result, flag);
		bar.setVisibility(View.GONE);
		LOADSTATE = LOADFAIL;
		// A failed next page rolls the counter back, so that a retry asks for the same page: a
		// failing page 3 leaves pageNo at 2 and the next pull-up requests 3 again.
		if (flag == 4 && pageNo > 1) {
			pageNo = pageNo - 1;
		}
		result = Tools.getString(MyApplication.getToken(),
				Base64.decode(result));
		emptyLayout.showError();
		pv.onRefreshComplete();
	}

	@Override
	public void onPullDownToRefresh(
			PullToRefreshBase<ListView> refreshView) {
		pageNo = 1;
		loadData(5);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		pageNo = pageNo + 1;
		loadData(4);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		Intent intent = new Intent(mApplication,
				ScoreDetialActivity.class);
		// Shifted by one so that list position 1 maps to index 0 of the list saved under
		// CACHE_FILE_NAME.
		intent.putExtra("position", position - 1);
		intent.putExtra("fileName", CACHE_FILE_NAME);
		mActivity.startActivity(intent);
	}

	@Override
	public void onScrollStateChanged(AbsListView view,
			int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

}
