/*
 * Shows the user's collected score entries in a pull-to-refresh list, loading seven per page from
 * the server. On creation it shows a cached copy if there is one and otherwise requests page 1.
 * Pull-down reloads page 1, pull-up requests the next page, and returning from the detail screen
 * with its result code reloads page 1. Each request carries a flag through MyRequestCallBack (3
 * first load, 4 append, 5 replace), and onSuccessResult and onFaileResult switch on it. All of
 * these share pageNo, scorList and the adapter; the first load and full reloads write the list to
 * the cache, appended pages do not.
 */
package com.norvenex.zhongchou.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.telrodex.util.UIHelper;
import com.norvenex.zhongchou.MyApplication;
import com.norvenex.zhongchou.MyCollectedListActivity;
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

public class CollectedScoreListFragment extends BaseListviewFragement {
	@ViewInject(R.id.pull_refresh_list)
	PullToRefreshListView pv;
	/**
	 * Page last requested, starting at 1. Pull-up raises it before sending, and a failed append
	 * (flag 4) lowers it again so the next pull-up asks for the same page.
	 */
	private int pageNo=1;
	private List<Score> scorList;
	private ScoreListAdapter scoreListAdapter;

	/**
	 * Key under which MyApplication stores and reads the list; it is written after flag 3 and flag
	 * 5 responses.
	 */
	private static final String CACHE_FILE_NAME = "Collected_SCORE_LIST";
	ScoreListResult slr;
	private MyCollectedListActivity collectedListActivity;

	public static CollectedScoreListFragment newInstance() {
		return new CollectedScoreListFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast requires the host to be a MyCollectedListActivity, which then serves as the
		// context for the adapter, request parameters, toasts and starting the detail screen.
		collectedListActivity = (MyCollectedListActivity) getActivity();
	}

	@Override
	protected void onCreateView(Bundle savedInstanceState) {
		super.onCreateView(savedInstanceState);

		setContentView(R.layout.pulltorefreshlistview);
		initPVBoth(pv);
		lv.setDivider(null);
		lv.setDividerHeight(32);
		showListView(URLs.GET_SCORE_LIST);
	}

	private void showListView(String url) {
		// A non-empty cached list is shown with no network request. Only a missing or empty cache
		// triggers a flag 3 load, and not while isCancel is set.
		scorList = (List<Score>) MyApplication.getInstance().readObject(
				CACHE_FILE_NAME);
		if (MyConstans.listNotNull(scorList) && scorList.size() > 0) {
			initAdpater(scorList);
		} else {
			if (!isCancel) {
				loadData(url, 3, pageNo);
			}
		}
	}

	private void initAdpater(List<Score> bookList) {
		scoreListAdapter = new ScoreListAdapter(collectedListActivity,
				bookList);
		lv.setAdapter(scoreListAdapter);
		// Ends any refresh animation, because this runs after both cache loads and network
		// replies.
		pv.onRefreshComplete();
	}

	private void loadData(String url, int refersh, int pageNo) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("page", "" + pageNo);
		params.put("pagesize", "" + 7);// 一页要展示多少数据
		params.put("module", "" + "score");
		params.put("userid", MyApplication.getId());
		RequestParams rp = Tools.getParamsQueryNew(params, collectedListActivity);
		// The returned handle is kept in httpHandler, a field of the base fragment.
		httpHandler = MyApplication.getHttpUtilsInstance().send(
				HttpRequest.HttpMethod.GET, url, rp,
				new MyRequestCallBack(CollectedScoreListFragment.this, refersh,false));

	}

	@Override
	public void onSuccessResult(String response, int flag) {
		super.onSuccessResult(response, flag);
		pv.onRefreshComplete();
		// The reply body is Base64-decoded and passed with the user's token through
		// Tools.getString to get the text that is parsed.
		String string = Tools.getString(MyApplication.getToken(),
				Base64.decode(response));

		switch (flag) {
		case 3:

			// Flag 3 is the first load: a code of 0 with data replaces the list, caches it and
			// builds the adapter; any other result shows the empty layout.
			slr = ScoreListResult.parseToT(string, ScoreListResult.class);
			if (MyConstans.objectNotNull(slr)&&slr.getCode()==0&&MyConstans
					.objectNotNull(slr.getData())) {
				scorList = slr.getData();
				MyApplication.getInstance().saveObject(scorList,
	    				CACHE_FILE_NAME);
				initAdpater(scorList);
			}else {
				emptyLayout.showEmpty();
			}
			
			break;
		case 4:
			// Flag 4 appends the next page to the existing list. A failed or missing result is
			// reported as everything loaded, and pageNo stays raised.
			slr= ScoreListResult.parseToT(string, ScoreListResult.class);
			if (MyConstans.objectNotNull(slr)&&slr.getCode()==0&&MyConstans
					.objectNotNull(slr.getData())) {
				if (scorList == null) {
					scorList = new ArrayList<Score>();
				}
				scorList.addAll(slr.getData());
				if (scoreListAdapter == null) {
					initAdpater(scorList);
				} else {
					scoreListAdapter.refresh(scorList);
				}
			}else {
				UIHelper.ToastMessage(collectedListActivity, "加载完毕");
			}
			
			break;
		case 5:
			// Flag 5 clears and refills the same list object, so an existing adapter holding it
			// only needs refresh. An empty page shows the empty layout, and an error code shows
			// the server message.
			slr = ScoreListResult.parseToT(string, ScoreListResult.class);
			if (MyConstans.objectNotNull(slr)&&slr.getCode()==0&&MyConstans
					.objectNotNull(slr.getData())) {
				if (scorList == null) {
					scorList = new ArrayList<Score>();
				}
				scorList.clear();
				scorList.addAll(slr.getData());
				MyApplication.getInstance().saveObject(scorList,
	    				CACHE_FILE_NAME);
				if (scoreListAdapter == null) {
					initAdpater(scorList);
				} else {
					scoreListAdapter.refresh(scorList);
				}
				if (slr.getData().size() == 0) {
					emptyLayout.showEmpty();
				}
			}else {
				if (MyConstans.objectNotNull(slr)) {
					UIHelper.ToastMessage(getActivity(), slr.getMsg());
				}
				
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onFaileResult(String response, int flag) {
		super.onFaileResult(response, flag);
		// Only the append flag rolls back pageNo, because flags 3 and 5 always request page 1.
		if (flag == 4) {
			pageNo--;
		}

		Tools.getString(MyApplication.getToken(),
				Base64.decode(response));
		emptyLayout.showError();
		pv.onRefreshComplete();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		pageNo=1;
		loadData(URLs.COLECT, 5, pageNo);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		pageNo = pageNo + 1;
		loadData(URLs.COLECT, 4, pageNo);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}
	int requestCode=10000;
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent=new Intent(collectedListActivity,ScoreDetialActivity.class);
		// The clicked position is one more than the list index: position 1 opens scorList.get(0).
		intent.putExtra("score", scorList.get(position-1));
		collectedListActivity.startActivityFromFragment(this,
				intent, requestCode);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result equal to ScoreDetialActivity.RESULT_CODE, whatever the request code, fetches
		// page 1 again with flag 5.
		if (resultCode==ScoreDetialActivity.RESULT_CODE) {
			pageNo=1;
			loadData(URLs.COLECT, 5, pageNo);
		}
	}
}
