/*
 * Shows the current user's own ShuabaInfo posts in a paged list, five per page, loaded when the
 * fragment becomes visible. onCreate inflates the view once, and setUserVisibleHint starts a first
 * load (flag 3) only when pv exists and LOADSTATE still equals LOADFAIL, its starting value.
 * onSuccessResult marks the load as done and replaces (3, 5) or appends to (4) shuabaList before
 * building or refreshing the ShuabaAdapter, while onFaileResult marks it failed so the next
 * visible hint reloads from page 1. Pull gestures and activity results move pageNo and reload the
 * same way.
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
import com.telrodex.util.UIHelper;
import com.norvenex.zhongchou.MyApplication;
import com.norvenex.zhongchou.R;
import com.norvenex.zhongchou.adapter.ShuabaAdapter;
import com.norvenex.zhongchou.entity.ShuabaInfo;
import com.norvenex.zhongchou.entity.ShuabaResult;
import com.norvenex.zhongchou.entity.URLs;
import com.norvenex.zhongchou.utils.Base64;
import com.norvenex.zhongchou.utils.MyConstans;
import com.norvenex.zhongchou.utils.MyRequestCallBack;
import com.norvenex.zhongchou.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我发布的刷吧列表的fragment
 */
public class ShuabaPubFragment extends BaseListviewFragement {

	/** 主的view */
	private View mParentView;
	/** 变量缓存 */
	private MyApplication mApplication;
	/** 当前页码 */
	private int pageNo = 1;
	/** 查询个数 */
	private int defaultSize = 5;
	/** 刷吧实例 */
	private ShuabaResult shuabaResult;
	/** ListView */
	PullToRefreshListView pv;
	/** 显示等待的progressbar */
	ProgressBar bar;
	/** 记录的数据 */
	private List<ShuabaInfo> shuabaList;
	/**
	 * Built with mode 1 over shuabaList; onActivityResult for 121 reads its currentPositon.
	 */
	private ShuabaAdapter adapter;
	/**
	 * Starts equal to LOADFAIL, both 0, so the first visible hint after onCreate loads; success
	 * sets it to LOADSUCCESS and stops further loads on visibility.
	 */
	private int LOADSTATE = 0;
	private int LOADSUCCESS = 1;
	private int LOADFAIL = 0;

	@Override
	@SuppressWarnings("deprecation")
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mApplication = (MyApplication) activity.getApplication();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = getActivity().getLayoutInflater();
		// Inflated once per instance with attach set to false, so the same view is reused by every
		// later onCreateView.
		mParentView = inflater.inflate(R.layout.pulltorefreshlistview,
				(ViewGroup) getActivity().findViewById(R.id.pager), false);
		pv = (PullToRefreshListView) mParentView
				.findViewById(R.id.pull_refresh_list);
		bar = (ProgressBar) mParentView.findViewById(R.id.progressbar);
	}

	@Override
	protected void onCreateView(Bundle savedInstanceState) {
		super.onCreateView(savedInstanceState);
		// The cached view may still belong to an earlier container, and a view can have only one
		// parent, so that container is emptied first.
		ViewGroup p = (ViewGroup) mParentView.getParent();
		if (p != null) {
			p.removeAllViewsInLayout();
		}
		// No request is sent here; loading waits for setUserVisibleHint.
		setContentView(mParentView);
	}

	public void showListView() {
		// Paging restarts at 1 so a reload after a failure doesn't start from a page left by
		// pull-up.
		pageNo = 1;
		loadData(3);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// pv is only set in onCreate, so a hint that arrives earlier does nothing and loading
		// waits for the next visible hint.
		if (isVisibleToUser && pv != null) {
			if (LOADSTATE == LOADFAIL) {
				// List setup and the divider gap of 32 run again on each visible hint after a
				// failure, not just the first.
				initPVBoth(pv);
				lv.setDivider(null);
				lv.setDividerHeight(32);
				showListView();
			}
		}
	}

	/**
	 * 加载服务器的数据
	 */
	private void loadData(int refersh) {
		Map<String, String> params = new HashMap<String, String>();
		// Only page and pagesize are sent; pageNo 3 sends page=3 and pagesize=5.
		params.put("page", "" + pageNo);
		params.put("pagesize", "" + defaultSize);
		RequestParams rp = Tools.getParamsQueryNew(params, getActivity());
		MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.GET,
				URLs.MY_SHUABA, rp,
				new MyRequestCallBack(this, refersh, false));
	}

	private void initAdpater(List<ShuabaInfo> shuabaList) {
		adapter = new ShuabaAdapter(getActivity(), shuabaList, this, 1);
		lv.setAdapter(adapter);
		pv.onRefreshComplete();
	}

	@Override
	public void onSuccessResult(String str, int flag) {
		super.onSuccessResult(str, flag);
		bar.setVisibility(View.GONE);
		pv.onRefreshComplete();
		// Any successful reply marks the fragment as loaded, even one that ends in the empty
		// layout, so it won't reload on becoming visible again.
		LOADSTATE = LOADSUCCESS;
		String string = Tools.getString(MyApplication.getToken(),
				Base64.decode(str));

		switch (flag) {
		case 3:
			shuabaResult = ShuabaResult.parseToT(string, ShuabaResult.class);
			if (MyConstans.objectNotNull(shuabaResult)
					&& shuabaResult.getCode() == 0
					&& MyConstans.objectNotNull(shuabaResult.data)
					&& shuabaResult.data.size() > 0) {
				shuabaList = shuabaResult.data;
				initAdpater(shuabaList);
			} else {
				emptyLayout.showEmpty();
			}
			break;
		case 5:
			shuabaResult = ShuabaResult.parseToT(string, ShuabaResult.class);
			if (MyConstans.objectNotNull(shuabaResult)
					&& shuabaResult.getCode() == 0
					&& MyConstans.objectNotNull(shuabaResult.data)
					&& shuabaResult.data.size() > 0) {
				if (shuabaList == null) {
					shuabaList = new ArrayList<ShuabaInfo>();
				}
				// Items are replaced in place; an empty or failed reply shows the empty layout but
				// keeps the old items.
				shuabaList.clear();
				shuabaList.addAll(shuabaResult.data);
				if (adapter == null) {
					initAdpater(shuabaList);
				} else {
					adapter.refresh(shuabaList);
				}
			} else {
				emptyLayout.showEmpty();
			}
			break;
		case 4:
			shuabaResult = ShuabaResult.parseToT(string, ShuabaResult.class);
			// Data size isn't checked here: a valid empty page appends nothing and refreshes
			// silently, and only a null parse, non-zero code or null data gives the toast.
			if (MyConstans.objectNotNull(shuabaResult)
					&& shuabaResult.getCode() == 0
					&& MyConstans.objectNotNull(shuabaResult.data)) {

				if (shuabaList == null) {
					shuabaList = new ArrayList<ShuabaInfo>();
				}
				shuabaList.addAll(shuabaResult.data);
				if (adapter == null) {
					initAdpater(shuabaList);
				} else {
					adapter.refresh(shuabaList);
				}
			} else {
				UIHelper.ToastMessage(getActivity(), "加载完毕");
			}
			break;
		}
	}

	@Override
	public void onFaileResult(String str, int flag) {
		super.onFaileResult(str, flag);
		bar.setVisibility(View.GONE);
		Tools.getString(MyApplication.getToken(), Base64.decode(str));
		// Failure re-arms the load on visibility, and for a pull-up the page number is rolled back
		// so the same page is asked for again.
		LOADSTATE = LOADFAIL;
		if (flag == 4) {
			pageNo--;
		}
		emptyLayout.showError();
		pv.onRefreshComplete();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-down restarts at page 1 and replaces the list through case 5.
		pageNo = 1;
		loadData(5);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Advanced before the request: with pages 1 and 2 shown this asks for page 3.
		pageNo++;
		loadData(4);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// For 121, the returned "shuabaInfo" item is applied at the adapter's currentPositon.
		if (requestCode == 121 && resultCode == Activity.RESULT_OK) {
			ShuabaInfo dynamicData = (ShuabaInfo) data
					.getSerializableExtra("shuabaInfo");
			// Needs a non-null data intent and an adapter built by an earlier successful load.
			adapter.loadDiscussData(dynamicData, adapter.currentPositon);
		}
		// For 122, the list is reloaded with flag 5 from the first page.
		if (requestCode == 122 && resultCode == Activity.RESULT_OK) {
			pageNo = 1;
			loadData(5);
		}

	}
}
