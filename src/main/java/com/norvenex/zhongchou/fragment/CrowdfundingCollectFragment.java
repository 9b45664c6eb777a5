/*
 * Loads the current user's crowdfunding entries from URLs.COLECT, five per page, and shows them in
 * a pull-to-refresh list whose items open a detail screen. The list layout is inflated once in
 * onCreate and attached again each time onCreateView runs. While nothing has loaded yet, or the
 * last request failed, becoming visible sets up the list and starts a first load. Every request
 * goes through loadData with a type code (3 first load, 4 load more, 5 refresh), and
 * onSuccessResult and onFaileResult branch on that code. pageNo, crowdfundingList and the adapter
 * are shared by all three paths.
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
import com.norvenex.zhongchou.AllRaiseDetailActivity;
import com.norvenex.zhongchou.MyApplication;
import com.norvenex.zhongchou.R;
import com.norvenex.zhongchou.adapter.AllRaiseListAdapter;
import com.norvenex.zhongchou.entity.CrowdFundingInfo;
import com.norvenex.zhongchou.entity.CrowdFundingResult;
import com.norvenex.zhongchou.entity.URLs;
import com.norvenex.zhongchou.utils.MyConstans;
import com.norvenex.zhongchou.utils.MyRequestCallBack;
import com.norvenex.zhongchou.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CrowdfundingCollectFragment extends BaseListviewFragement {
	/**
	 * Key under which the first page and each refreshed list are saved through saveObject; loading
	 * more does not rewrite it.
	 */
	public static final String CACHE_FILE_NAME = "众筹发布";
	private MyApplication mApplication;
	ProgressBar bar;
	PullToRefreshListView pv;
	private List<CrowdFundingInfo> crowdfundingList;
	private AllRaiseListAdapter allRaiseListAdapter;
	Activity mActivity;
	CrowdFundingResult slr;
	/**
	 * Starts equal to LOADFAIL (both 0), so the first visible call to setUserVisibleHint triggers
	 * a load. It becomes LOADSUCCESS after any successful response, even an empty one.
	 */
	private int LOADSTATE = 0;
	private int LOADSUCCESS = 1;
	private int LOADFAIL = 0;

	/**
	 * 1-based page sent as "page"; reset to 1 for a first load or refresh, raised by one before
	 * each load-more request.
	 */
	private int pageNo = 1;
	private int defaultSize = 5;
	private View mParentView;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
		mApplication = (MyApplication) activity.getApplication();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = mActivity.getLayoutInflater();
		// attachToRoot is false, so the pager only supplies layout parameters for the root; the
		// same view object is reused on every onCreateView.
		mParentView = inflater.inflate(R.layout.pulltorefreshlistview,
				(ViewGroup) mActivity.findViewById(R.id.pager), false);

		pv = (PullToRefreshListView) mParentView
				.findViewById(R.id.pull_refresh_list);
		bar = (ProgressBar) mParentView.findViewById(R.id.progressbar);
	}

	@Override
	protected void onCreateView(Bundle savedInstanceState) {
		super.onCreateView(savedInstanceState);
		// A View can have only one parent, so a reused view still inside an old container is
		// detached first; removeAllViewsInLayout clears every child of that container, not only
		// this view.
		ViewGroup p = (ViewGroup) mParentView.getParent();
		if (p != null) {
			p.removeAllViewsInLayout();
		}
		setContentView(mParentView);
	}

	public void showListView() {
		if (!isCancel) {
			pageNo = 1;
			loadData(3);
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			// pv stays null until onCreate has run, so a visibility hint that arrives earlier is
			// ignored.
			if (pv != null) {
				if (LOADSTATE == LOADFAIL) {
					this.initPVBoth(pv);
					lv.setDivider(null);
					lv.setDividerHeight(32);
					showListView();
				}
			}
		}
	}

	/**
	 * Sends page pageNo of size defaultSize for the current user as a GET, tagged with module
	 * "crowdfunding". The type code goes to MyRequestCallBack along with this fragment, and the
	 * result handlers below branch on the same codes.
	 */
	private void loadData(int type) {
		Map<String, String> params = new HashMap<String, String>();

		params.put("page", pageNo + "");
		params.put("pagesize", defaultSize + "");
		params.put("userid", MyApplication.getId());
		params.put("module", "crowdfunding");

		RequestParams rp = Tools.getParamsQueryNew(params, mActivity);

		httpHandler = MyApplication.getHttpUtilsInstance().send(
				HttpRequest.HttpMethod.GET,
				(URLs.COLECT),
				rp,
				new MyRequestCallBack(
						CrowdfundingCollectFragment.this, type, false));

	}

	/**
	 * Binds a new adapter to the given list instance, so later appends to that same list can be
	 * shown through refresh.
	 */
	private void initAdpater(List<CrowdFundingInfo> crowdFundingList) {
		allRaiseListAdapter = new AllRaiseListAdapter(mActivity,
				crowdFundingList);
		lv.setAdapter(allRaiseListAdapter);
		pv.onRefreshComplete();
	}

	@Override
	public void onSuccessResult(String response, int type) {
		super.onSuccessResult(response, type);
		pv.onRefreshComplete();
		bar.setVisibility(View.GONE);
		LOADSTATE = LOADSUCCESS;

		// The body arrives Base64-encoded and is turned into text by Tools.getString with the
		// session token before it is parsed.
		response = Tools.getString(MyApplication.getToken(),
				com.norvenex.zhongchou.utils.Base64.decode(response));
		Log.v("BookListFragment", "本页数据》》》"
				+ response);
		// 3: first load, 4: load more, 5: pull-down refresh
		switch (type) {
		case 3:
			slr = CrowdFundingResult.parseToT(
					response, CrowdFundingResult.class);
			// The list is replaced only when the code is 0 and at least one entry came back. A
			// null result, a non-zero code or zero entries show the empty layout and keep any
			// earlier list.
			if (MyConstans.objectNotNull(slr)
					&& slr.getCode() == 0
					&& MyConstans.objectNotNull(slr.data)
					&& slr.data.size() > 0) {
				crowdfundingList = slr.data;

				MyApplication.getInstance().saveObject(crowdfundingList,
						CACHE_FILE_NAME);
				initAdpater(crowdfundingList);

			} else {
				emptyLayout.showEmpty();
			}
			break;
		case 4:
			slr = CrowdFundingResult.parseToT(response,
					CrowdFundingResult.class);
			// A non-zero server code shows the server message as a toast; a missing result or
			// missing data shows the empty layout instead.
			if (MyConstans.objectNotNull(slr)
					&& slr.getCode() == 0
					&& MyConstans.objectNotNull(slr.data)) {
				if (crowdfundingList == null) {
					crowdfundingList = new ArrayList<CrowdFundingInfo>();
				}
				crowdfundingList.addAll(slr.data);
				if (allRaiseListAdapter == null) {
					initAdpater(crowdfundingList);
				} else
					allRaiseListAdapter.refresh(crowdfundingList);
			} else {
				if (MyConstans.objectNotNull(slr)
						&& slr.getCode() != 0) {
					UIHelper.ToastMessage(getActivity(), slr.getMsg());
				} else
					emptyLayout.showEmpty();
			}
			break;
		case 5:
			slr = CrowdFundingResult.parseToT(response,
					CrowdFundingResult.class);
			if (MyConstans.objectNotNull(slr)
					&& slr.getCode() == 0
					&& MyConstans.objectNotNull(slr.data)) {
				if (crowdfundingList == null) {
					crowdfundingList = new ArrayList<CrowdFundingInfo>();
				}
				// Clearing and refilling, instead of reassigning, keeps the list the adapter was
				// built with; zero entries leave it empty and show the empty layout.
				crowdfundingList.clear();
				crowdfundingList.addAll(slr.data);

				MyApplication.getInstance().saveObject(crowdfundingList,
						CACHE_FILE_NAME);
				if (allRaiseListAdapter == null) {
					initAdpater(crowdfundingList);
				} else
					allRaiseListAdapter.refresh(crowdfundingList);
				if(slr.data.size()==0){
					emptyLayout.showEmpty();
				}

			} else {
				if (MyConstans.objectNotNull(slr)
						&& slr.getCode() != 0) {
					UIHelper.ToastMessage(getActivity(), slr.getMsg());
				} else
					emptyLayout.showEmpty();
			}
			break;
		}
	}

	@Override
	public void onFaileResult(String msg, int type) {
		super.onFaileResult(msg, type);
		msg = Tools.getString(MyApplication.getToken(),
				com.norvenex.zhongchou.utils.Base64.decode(msg));
		bar.setVisibility(View.GONE);
		// Marks the fragment for a reload the next time it becomes visible.
		LOADSTATE = LOADFAIL;
		// Undoes the increment from onPullUpToRefresh, so a failure on page 3 sets pageNo back to
		// 2 and the next pull-up asks for page 3 again.
		if (type == 4) {
			pageNo--;
		}
		emptyLayout.showError();
		pv.onRefreshComplete();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		pageNo = 1;
		loadData(5);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Raised before sending so loadData asks for the next page; onFaileResult lowers it again
		// if the request fails.
		this.pageNo++;
		loadData(4);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		
		Intent intent = new Intent(mApplication,AllRaiseDetailActivity.class);
		// The click position is one ahead of the list index: position 1 opens element 0. That
		// entry's Id is passed as "CFID".
		intent.putExtra("CFID", crowdfundingList.get(position-1).Id);
		mActivity.startActivity(intent);
		
	}
}
