/*
 * Shows one paged crowdfunding list in a pull-to-refresh list, where urlTag picks the source: 0
 * keyword search, 1 full list, 2 purchased, 3 favourites. loadData sends a GET with the page,
 * pagesize 7 and user id, tagged with a code (3 first load, 4 load more, 5 refresh) that
 * onSuccessResult and onFaileResult switch on. The first load starts from setUserVisibleHint once
 * the views exist and no load has succeeded. First loads and refreshes replace the list, cache it
 * under CACHE_FILE_NAME and bind it through AllRaiseListAdapter, while load-more appends to it.
 */
package com.norvenex.zhongchou.adapter;

import android.annotation.SuppressLint;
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
import com.norvenex.zhongchou.entity.Category;
import com.norvenex.zhongchou.entity.CrowdFundingInfo;
import com.norvenex.zhongchou.entity.CrowdFundingResult;
import com.norvenex.zhongchou.entity.Score;
import com.norvenex.zhongchou.entity.URLs;
import com.norvenex.zhongchou.fragment.BaseListviewFragement;
import com.norvenex.zhongchou.utils.Base64;
import com.norvenex.zhongchou.utils.MyConstans;
import com.norvenex.zhongchou.utils.MyRequestCallBack;
import com.norvenex.zhongchou.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 众筹列表（搜索、列表、已购买、收藏）
 * 
 */
@SuppressLint("ValidFragment")
public class AllRaiseListFragment extends BaseListviewFragement {

	private List<CrowdFundingInfo> crowdfundingList;
	CrowdFundingResult slr;
	private MyApplication application;
	private List<Score> scorList;
	ProgressBar bar;
	private int urlTag = 0;// 0 搜索 1 众筹列表 2 已购买 3 收藏
	/**
	 * Page requested next, starting at 1. Pull-down resets it to 1, pull-up adds 1, and a failed
	 * pull-up takes it back.
	 */
	private int pageNo = 1;
	private final String TAG = "ScoreListFragment";
	private int count = 0;
	private View mParentView;
	PullToRefreshListView pv;
	private AllRaiseListAdapter allRaiseListAdapter;
	private int currentSize = 0;
	// 搜索界面传入搜索关键字
	private String searchContent = "";
	public static final String CACHE_FILE_NAME = "CROWDFUNDING_LIST";
	/**
	 * It starts equal to LOADFAIL (both are 0), which lets the first visible setUserVisibleHint
	 * start loading. Only a successful response sets LOADSUCCESS.
	 */
	private int LOADSTATE = 0;
	private int LOADSUCCESS = 1;
	private int LOADFAIL = 0;
	private Category cate;
	private static final String CATEGORY = "category";

	/**
	 * In search mode (urlTag 0) loadData reads the keyword from the fragment arguments under
	 * "searchContent", so those arguments must be set before the first load.
	 */
	public AllRaiseListFragment(int urlTag) {
		super();
		this.urlTag = urlTag;
	}

	public AllRaiseListFragment(Category cate, int urlTag) {
		super();
		this.cate = cate;
		this.urlTag = urlTag;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		application = (MyApplication) activity.getApplication();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = getActivity().getLayoutInflater();
		// The layout is inflated once per fragment instance. The activity's pager is used as
		// parent only for layout parameters (attach is false), so pv and bar exist before the
		// fragment becomes visible.
		mParentView = inflater
				.inflate(R.layout.allraisepulltorefreshlistview,
						(ViewGroup) getActivity().findViewById(R.id.pager),
						false);

		pv = (PullToRefreshListView) mParentView
				.findViewById(R.id.pull_refresh_list);
		bar = (ProgressBar) mParentView.findViewById(R.id.progressbar);

	}

	@Override
	protected void onCreateView(Bundle savedInstanceState) {
		super.onCreateView(savedInstanceState);
		// mParentView is reused each time the view is created. A view that still has a parent
		// cannot be added again, so the old parent's children are removed first.
		ViewGroup p = (ViewGroup) mParentView.getParent();
		if (p != null) {
			p.removeAllViewsInLayout();
		}
		super.setContentView(mParentView);
	}

	public void showListView() {
		loadData(3);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		Log.v("ScoreListFragment", "enter setUserVisibleHint>>>>" + count++);
		// The pv check skips calls made before onCreate has built the views. After a success,
		// becoming visible again does not reload; after a failure, it retries from the first-load
		// path.
		if (isVisibleToUser && pv != null && LOADSTATE == LOADFAIL) {
			this.initPVBoth(pv);
			showListView();
		}
	}

	private void initAdpater(List<CrowdFundingInfo> crowdFundingList) {
		allRaiseListAdapter = new AllRaiseListAdapter(getActivity(),
				crowdFundingList);
		lv.setAdapter(allRaiseListAdapter);
		pv.onRefreshComplete();
	}

	/**
	 * @param refersh
	 *            3 首次加载 4 上拉加载更多 5 下拉刷新
	 */
	private void loadData(final int refersh) {
		RequestParams params;
		Map<String, String> map = new HashMap<String, String>();
		// Every source sends page, pagesize and userid through Tools.getParamsQueryNew. Search and
		// favourites also add module crowdfunding, and search adds the keyword. Any other urlTag
		// sends no request.
		switch (urlTag) {
		case 0:
			searchContent = getArguments().getString("searchContent");
			map.put("userid", MyApplication.getId());
			map.put("page", "" + pageNo);
			map.put("pagesize", "7");
			map.put("module", "crowdfunding");
			map.put("keyword", searchContent);
			params = Tools.getParamsQueryNew(map, getActivity());
			MyApplication.getHttpUtilsInstance().send(
					HttpRequest.HttpMethod.GET,
					URLs.SEARCH, params,
					new MyRequestCallBack(AllRaiseListFragment.this, refersh,
							false));
			break;
		case 1:
			map.put("page", "" + pageNo);
			map.put("pagesize", "7");
			map.put("userid", MyApplication.getId());
			params = Tools.getParamsQueryNew(map, getActivity());
			MyApplication.getHttpUtilsInstance().send(
					HttpRequest.HttpMethod.GET,
					URLs.GET_ZHONGCHOU_LIST, params,
					new MyRequestCallBack(AllRaiseListFragment.this, refersh,
							false));
			break;
		case 2:
			map.put("page", "" + pageNo);
			map.put("pagesize", "7");
			map.put("userid", MyApplication.getId());
			params = Tools.getParamsQueryNew(map, getActivity());
			MyApplication.getHttpUtilsInstance().send(
					HttpRequest.HttpMethod.GET,
					URLs.GET_ZHONGCHOU_HASPAY, params,
					new MyRequestCallBack(AllRaiseListFragment.this, refersh,
							false));
			break;
		case 3:
			map.put("page", "" + pageNo);
			map.put("pagesize", "7");
			map.put("userid", MyApplication.getId());
			map.put("module", "crowdfunding");
			params = Tools.getParamsQueryNew(map, getActivity());
			MyApplication.getHttpUtilsInstance().send(
					HttpRequest.HttpMethod.GET,
					URLs.COLECT, params,
					new MyRequestCallBack(AllRaiseListFragment.this, refersh,
							false));

			break;
		default:
			break;
		}
	}

	@Override
	public void onSuccessResult(String result, int flag) {
		super.onSuccessResult(result, flag);
		bar.setVisibility(View.GONE);

		LOADSTATE = LOADSUCCESS;

		Log.v(TAG, "本页数据》》》" + result);
		// The body is Base64-decoded, then passed with the user token to Tools.getString, and only
		// the result is parsed as CrowdFundingResult.
		String beforejson = Base64.decode(result);
		String json = Tools.getString(MyApplication.getToken(), beforejson);
		switch (flag) {
		// 首次加载
		case 3:
			slr = CrowdFundingResult.parseToT(json, CrowdFundingResult.class);
			// A response counts as data only when parsing gave an object, code is 0 and data is
			// non-empty. Anything else on a first load shows the empty layout.
			if (MyConstans.objectNotNull(slr) && (slr.getCode() == 0)
					&& MyConstans.objectNotNull(slr.data) && slr.data.size() > 0) {
				crowdfundingList = slr.data;
				MyApplication.getInstance().saveObject(crowdfundingList, CACHE_FILE_NAME);
				initAdpater(crowdfundingList);
			} else {
				pv.onRefreshComplete();
				emptyLayout.showEmpty();
			}
			break;
		// 上拉加载更多（数据在页面底部）
		case 4:
			slr = CrowdFundingResult.parseToT(json, CrowdFundingResult.class);

			if (MyConstans.objectNotNull(slr) && (slr.getCode() == 0)
					&& MyConstans.objectNotNull(slr.data) && slr.data.size() > 0) {
				if (crowdfundingList == null) {
					crowdfundingList = new ArrayList<CrowdFundingInfo>();
				}
				// The new page is appended after the rows already loaded. An empty or failed-code
				// page keeps the list as it is and shows the all-loaded toast.
				crowdfundingList.addAll(slr.data);
				if (allRaiseListAdapter == null) {
					initAdpater(crowdfundingList);
				} else {
					allRaiseListAdapter.refresh(crowdfundingList);
				}
			} else {
				UIHelper.ToastMessage(getActivity(), "加载完毕");
			}
			pv.onRefreshComplete();
			break;
		// 下拉刷新（数据在页面顶部）
		case 5:
			slr = CrowdFundingResult.parseToT(json, CrowdFundingResult.class);
			if (MyConstans.objectNotNull(slr) && (slr.getCode() == 0)
					&& MyConstans.objectNotNull(slr.data) && slr.data.size() > 0) {
				if (crowdfundingList == null) {
					crowdfundingList = new ArrayList<CrowdFundingInfo>();
				}
				// Refresh clears and refills the existing list instead of assigning a new one, so
				// the list the adapter was built with stays current. It also rewrites the cache.
				crowdfundingList.clear();
				crowdfundingList.addAll(slr.data);
				MyApplication.getInstance().saveObject(crowdfundingList, CACHE_FILE_NAME);
				if (allRaiseListAdapter == null) {
					initAdpater(crowdfundingList);
				} else {
					allRaiseListAdapter.refresh(crowdfundingList);
				}
				pv.onRefreshComplete();
			} else {
				pv.onRefreshComplete();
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
		LOADSTATE = LOADFAIL;
		// Only a failed load-more steps the page back, so the next pull-up asks for the same page
		// again. For example, a failure at page 3 leaves pageNo at 2, and the next pull-up
		// requests 3.
		if (flag == 4 && pageNo > 1) {
			pageNo -= 1;
		}
		bar.setVisibility(View.GONE);
		emptyLayout.showError();
		pv.onRefreshComplete();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		pageNo = 1;
		loadData(5);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		pageNo += 1;
		loadData(4);
	}

	int requestCode = 10000;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(getActivity(), AllRaiseDetailActivity.class);
		// List positions run one ahead of crowdfundingList indices here, so row 1 opens element 0.
		// The item's Id goes to the detail activity as CFID.
		intent.putExtra("CFID", crowdfundingList.get(position - 1).Id);
		// The result returns to this fragment under requestCode 10000, and onActivityResult only
		// hands it to the superclass.
		getActivity().startActivityFromFragment(this, intent, requestCode);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

}
