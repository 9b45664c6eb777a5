/*
 * Shows the user's collected items for module flowads as a paged pull-to-refresh list, 5 per page.
 * The list view is inflated once in onCreate and re-attached in each onCreateView. Loading is
 * started from setUserVisibleHint whenever the fragment becomes visible while LOADSTATE equals
 * LOADFAIL. Each request carries a flag (3 first load, 4 append next page, 5 reload page) that the
 * reply callbacks use to decide whether to replace, append or show the empty state.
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

public class ShuabaCollectedFragment extends BaseListviewFragement {

	/**
	 * Built once in onCreate and reused, so scroll position and adapter survive the fragment's
	 * view being recreated.
	 */
	private View mParentView; // 全部View父容器
	private List<ShuabaInfo> shuabaList;
	private ShuabaResult sbr;
	/**
	 * Starts at 0, which equals LOADFAIL, so the first time the fragment becomes visible it loads;
	 * after a success later visits do not reload, and after a failure the next visit retries.
	 */
	private int LOADSTATE = 0;
	private int LOADSUCCESS = 1;
	private int LOADFAIL = 0;
	private MyApplication mApplication;
	private ShuabaAdapter adapter;
	PullToRefreshListView pv;
	ProgressBar bar;
	/**
	 * pageNo is 1-based and is moved by the pull handlers before each request; defaultSize is sent
	 * as pagesize.
	 */
	private int pageNo = 1, defaultSize = 5;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mApplication = (MyApplication) activity.getApplication();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LayoutInflater inflater = getActivity().getLayoutInflater();
		mParentView = inflater.inflate(R.layout.pulltorefreshlistview,
				(ViewGroup) getActivity().findViewById(R.id.pager), false);
		pv = (PullToRefreshListView) mParentView
				.findViewById(R.id.pull_refresh_list);
		bar = (ProgressBar) mParentView.findViewById(R.id.progressbar);
	}

	@Override
	protected void onCreateView(Bundle savedInstanceState) {
		super.onCreateView(savedInstanceState);

		// A view that still has a parent cannot be added again, so the cached view is detached
		// first; removeAllViewsInLayout clears every child of that old parent, not only this view.
		ViewGroup p = (ViewGroup) mParentView.getParent();
		if (p != null) {
			p.removeAllViewsInLayout();
		}
		setContentView(mParentView);

	}

	// 切换到本Fragment触发此方法
	public void showListView() {
		pageNo = 1;
		loadData(3);
	}

	// 逢切换Fragment就调用
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The pv null check keeps this from running before onCreate has built the list, since the
		// pager may call this method early.
		if (isVisibleToUser && pv != null && LOADSTATE == LOADFAIL) {
			initPVBoth(pv);
			// Dividers are removed and replaced with a 32 px gap between items.
			lv.setDivider(null);
			lv.setDividerHeight(32);

			showListView();
		}
	}

	// refresh: 3 首次加载, 4 上拉加载, 5 下拉刷新
	private void loadData(int refresh) {
		Map<String, String> params = new HashMap<String, String>();

		params.put("userid", MyApplication.getId());
		params.put("module", "flowads");
		params.put("page", pageNo + "");
		params.put("pagesize", defaultSize + "");

		// Parameters are turned into the request by Tools.getParamsQueryNew, and the refresh value
		// is the flag returned to the callbacks; false is passed through to MyRequestCallBack.
		RequestParams rp = Tools.getParamsQueryNew(params, getActivity());
		MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.GET, URLs.COLECT,
				rp, new MyRequestCallBack(this, refresh, false));
	}

	private void initAdpater(List<ShuabaInfo> shuabaList) {
		// Every call builds a new adapter around the given list; the final argument 2 is passed
		// through to ShuabaAdapter as is.
		adapter = new ShuabaAdapter(getActivity(), shuabaList, this, 2);
		lv.setAdapter(adapter);
		pv.onRefreshComplete();
	}

	@Override
	public void onSuccessResult(String str, int flag) {
		super.onSuccessResult(str, flag);
		bar.setVisibility(View.GONE);
		pv.onRefreshComplete();
		// Any reply marks the load as succeeded, even when the body turns out empty or unparsable,
		// so the next visit does not retry.
		LOADSTATE = LOADSUCCESS;
		String string = Tools.getString(MyApplication.getToken(),
				Base64.decode(str));
		
			switch (flag) {
			case 3:
				sbr = ShuabaResult.parseToT(string, ShuabaResult.class);
				if (MyConstans.objectNotNull(sbr) && sbr.getCode() == 0
						&& MyConstans.objectNotNull(sbr.data) && sbr.data.size() > 0) {
					shuabaList = sbr.data;
					initAdpater(shuabaList);
				}else{
					emptyLayout.showEmpty();
				}
				break;

			case 4:
				sbr = ShuabaResult.parseToT(string, ShuabaResult.class);
				// Unlike flags 3 and 5 an empty page is accepted, appending nothing, because
				// reaching the end while paging is not an empty list.
				if (MyConstans.objectNotNull(sbr) && sbr.getCode() == 0
						&& MyConstans.objectNotNull(sbr.data)) {
					if (shuabaList == null)
						shuabaList = new ArrayList<ShuabaInfo>();
					shuabaList.addAll(sbr.data);
					if (adapter == null) {
						initAdpater(shuabaList);
					} else {
						adapter.refresh(shuabaList);
					}
				}else{
					UIHelper.ToastMessage(getActivity(), "");
				}
				break;
			case 5:
				sbr = ShuabaResult.parseToT(string, ShuabaResult.class);
				if (MyConstans.objectNotNull(sbr) && sbr.getCode() == 0
						&& MyConstans.objectNotNull(sbr.data) && sbr.data.size() > 0) {
					if (shuabaList == null)
						shuabaList = new ArrayList<ShuabaInfo>();
					// The existing list object is cleared and refilled rather than replaced, so an
					// adapter already holding it sees the new items after refresh.
					shuabaList.clear();
					shuabaList.addAll(sbr.data);
					if (adapter == null) {
						initAdpater(shuabaList);
					} else {
						adapter.refresh(shuabaList);
					}
				}else{
					emptyLayout.showEmpty();
				}
				break;

			default:
				break;
			}
	}

	@Override
	public void onFaileResult(String str, int flag) {
		super.onFaileResult(str, flag);
		if (flag == 4) {
			// Rolls back the increment from onPullUpToRefresh, e.g. a failed request for page 3
			// resets pageNo to 2 so the next pull-up asks for page 3 again.
			pageNo--;
		}
		bar.setVisibility(View.GONE);
		LOADSTATE = LOADFAIL;
		Tools.getString(MyApplication.getToken(),
				Base64.decode(str));
		emptyLayout.showError();
		pv.onRefreshComplete();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// 下拉刷新
		pageNo = 1;
		loadData(5);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// 上拉加载
		pageNo++;
		loadData(4);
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
		// Code 121 with RESULT_OK applies the returned ShuabaInfo to the item at
		// adapter.currentPositon; code 122 with RESULT_OK re-requests through the flag-5 path at
		// the current pageNo.
		if(requestCode == 121 && resultCode == Activity.RESULT_OK){
			ShuabaInfo dynamicData = (ShuabaInfo)data.getSerializableExtra("shubaInfo");
			adapter.loadDiscussData(dynamicData, adapter.currentPositon);
		}
		if(requestCode == 122 && resultCode == Activity.RESULT_OK){
			loadData(5);
		}		
	}
}
