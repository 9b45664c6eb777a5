/*
 * Lists the current user's collected score entries in a pull-to-refresh list, fetching them page
 * by page from the collect endpoint with module "score". The view tree is inflated once in
 * onCreate and reattached in onCreateView. Loading starts only when the page becomes visible and
 * the last load has not succeeded. Each response is Base64-decoded, converted with the user's
 * token and parsed into a ScoreListResult. By flag 3 (first load), 4 (next page) or 5 (reload),
 * the result replaces or extends scorList, which is saved under "scoreListCollect", the file name
 * later handed to ScoreDetialActivity.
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
import com.norvenex.zhongchou.MyCollectActivity;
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

public class ScoreCollectFragment extends BaseListviewFragement {

	public static final String CACHE_FILE_NAME = "积分发布";
	ProgressBar bar;
	PullToRefreshListView pullRefreshList;
	private MyCollectActivity mActivity;
	private MyApplication mApplication;
	private ScoreListAdapter scoreListAdapter;
	ScoreListResult scoreListResult;
	private List<Score> scorList = new ArrayList<Score>();
	/**
	 * LOADSTATE starts equal to LOADFAIL (both 0), so the first visible hint triggers a load.
	 * onSuccessResult sets it to LOADSUCCESS and onFaileResult sets it back to LOADFAIL.
	 */
	private int LOADSTATE = 0;
	private int LOADSUCCESS = 1;
	private int LOADFAIL = 0;
	private int pageNo = 1;
	private int defaultSize = 5;
	private View mParentView;
	public final String SCORE_LIST_COLLECT = "scoreListCollect";

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// These casts throw ClassCastException if the host is not a MyCollectActivity or its
		// application is not a MyApplication.
		mActivity = (MyCollectActivity) activity;
		mApplication = (MyApplication) activity.getApplication();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = mActivity.getLayoutInflater();
		// The layout is inflated against the activity's pager view with attachToRoot false, so it
		// gets layout params for that parent without being added to it. The same view object is
		// reused by every later onCreateView.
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
		// mParentView can still sit in an earlier container when the view is recreated, so that
		// container is emptied before setContentView adds the view again.
		if (p != null) {
			p.removeAllViewsInLayout();
		}
		setContentView(mParentView);
	}
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			// 在这里做数据加载
			if (pullRefreshList != null && LOADSTATE == LOADFAIL) {
				initPVBoth(pullRefreshList);
				lv.setDivider(null);
				lv.setDividerHeight(32);
				showListView();
			}
		}
	}
	public void showListView() {
		if (!isCancel) {
			// A first load always restarts from page 1 with flag 3, and only while isCancel is
			// false.
			pageNo = 1;
			loadData(3);
		}
	}

	private void loadData(int refresh) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("page", "" + pageNo);
		params.put("pagesize", "" + defaultSize);
		params.put("userid", MyApplication.getId());
		params.put("module", "score");
		RequestParams rp = Tools.getParamsQueryNew(params, mActivity);

		// refresh is handed to MyRequestCallBack. It is the same 3/4/5 value that onSuccessResult
		// and onFaileResult switch on.
		httpHandler = MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.GET,
				URLs.COLECT, rp, new MyRequestCallBack(this, refresh, false));

	}

	private void initAdpater(List<Score> bookList) {
		scoreListAdapter = new ScoreListAdapter(mActivity, bookList);
		lv.setAdapter(scoreListAdapter);
		pullRefreshList.onRefreshComplete();
	}

	@Override
	public void onSuccessResult(String result, int flag) {
		super.onSuccessResult(result, flag);
		pullRefreshList.onRefreshComplete();
		bar.setVisibility(View.GONE);
		LOADSTATE = LOADSUCCESS;
		String string = Tools.getString(MyApplication.getToken(),
				Base64.decode(result));
		Log.v("BookListFragment", "本页数据》》》" + string);
		switch (flag) {
		case 3:// 首次加载
			scoreListResult = ScoreListResult.parseToT(string,
					ScoreListResult.class);
			// A first load is treated as empty unless the result is non-null, its code is 0 and
			// its data holds at least one row. When empty, the empty view is shown and nothing is
			// cached.
			if (MyConstans.objectNotNull(scoreListResult)
					&& scoreListResult.getCode() == 0
					&& MyConstans.objectNotNull(scoreListResult.getData())
					&& scoreListResult.getData().size() > 0) {// 成功
				scorList = scoreListResult.getData();

				// The cache uses the same name that onItemClick passes as fileName, so the detail
				// screen is pointed at exactly the rows listed here.
				mApplication.saveObject(scorList, "scoreListCollect");

				initAdpater(scorList);
			} else {
				emptyLayout.showEmpty();
				return;
			}
			break;

		case 4:// 上拉刷新
			scoreListResult = ScoreListResult.parseToT(string,
					ScoreListResult.class);
			if (MyConstans.objectNotNull(scoreListResult)
					&& scoreListResult.getCode() == 0
					&& MyConstans.objectNotNull(scoreListResult.getData())) {

				// The new page is appended: with 5 rows shown and 5 returned, scorList holds 10.
				// The adapter is then refreshed, or created if no first load had succeeded.
				if (scorList == null)
					scorList = new ArrayList<Score>();
				scorList.addAll(scoreListResult.getData());
				if (scoreListAdapter == null) {
					initAdpater(scorList);
				} else {
					scoreListAdapter.refresh(scorList);
				}
				mApplication.saveObject(scorList, "scoreListCollect");
			} else {

				// A non-zero code shows the server's message as a toast. A null result or missing
				// data shows the empty view instead.
				if (MyConstans.objectNotNull(scoreListResult)
						&& scoreListResult.getCode() != 0) {

					UIHelper.ToastMessage(getActivity(),
							scoreListResult.getMsg());

				} else {
					emptyLayout.showEmpty();
				}
				return;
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
				// The list is cleared and refilled in place, so scorList stays the same object the
				// adapter was built with.
				scorList.clear();
				scorList.addAll(scoreListResult.getData());
				mApplication.saveObject(scorList, "scoreListCollect");
				if (scoreListAdapter == null) {
					initAdpater(scorList);
				} else {
					scoreListAdapter.refresh(scorList);
				}
				// A valid but empty reload still clears and caches the list, then shows the empty
				// view.
				if (scoreListResult.getData().size() == 0)
					emptyLayout.showEmpty();
			} else {
				if (MyConstans.objectNotNull(scoreListResult)
						&& scoreListResult.getCode() != 0) {
					UIHelper.ToastMessage(getActivity(),
							scoreListResult.getMsg());
				} else {
					emptyLayout.showEmpty();
				}
			}
			break;
		}

	}

	@Override
	public void onFaileResult(String result, int flag) {
		super.onFaileResult(result, flag);
		// This steps back the page that onPullUpToRefresh advanced, so the next pull-up asks for
		// the same page again.
		if (flag == 4) {
			pageNo--;
		}
		bar.setVisibility(View.GONE);
		LOADSTATE = LOADFAIL;
		Tools.getString(MyApplication.getToken(),
				Base64.decode(result));
		emptyLayout.showError();
		pullRefreshList.onRefreshComplete();

	}

	// 下拉刷新
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		pageNo = 1;
		loadData(5);

	}

	// 加载更多
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		pageNo++;
		loadData(4);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(mApplication, ScoreDetialActivity.class);
		// position - 1 skips the list's header row, so the first row (position 1) maps to index 0
		// of the cached list. urlTag 3 is the collect value also used by ScoreListFragment.
		intent.putExtra("position", position - 1);
		intent.putExtra("urlTag", 3);
		intent.putExtra("fileName", "scoreListCollect");
		mActivity.startActivity(intent);

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

}
