/*
 * Lists enterprises in a paged, pull-to-refresh list and opens the detail screen for a tapped row.
 * The first load waits until the fragment becomes visible to the user and is repeated on later
 * visibility only after a failure, as tracked by LOADSTATE. Requests go out through
 * MyRequestCallBack with flag 3 (first page), 4 (append the next page) or 5 (replace with page 1),
 * and onSuccessResult and onFaileResult switch on that flag. pageNo is shared between the pull
 * handlers and the result handlers.
 */
package com.norvenex.zhongchou.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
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
import com.norvenex.zhongchou.EnterpriseActivity;
import com.norvenex.zhongchou.EnterpriseListActivity;
import com.norvenex.zhongchou.MyApplication;
import com.norvenex.zhongchou.R;
import com.norvenex.zhongchou.adapter.EnterpriseListAdapter;
import com.norvenex.zhongchou.entity.Category;
import com.norvenex.zhongchou.entity.EnterpriseInfo;
import com.norvenex.zhongchou.entity.EnterpriseListResult;
import com.norvenex.zhongchou.entity.URLs;
import com.norvenex.zhongchou.utils.Base64;
import com.norvenex.zhongchou.utils.MyConstans;
import com.norvenex.zhongchou.utils.MyRequestCallBack;
import com.norvenex.zhongchou.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
@SuppressLint("ValidFragment")
public class EnterpriseListFragment extends BaseListviewFragement {

	public static final String CACHE_FILE_NAME = "booklist";

	public static final String CACHE_FILE_MYNIBER = "bookNiberList";

	public static final String CACHE_FILE_MYCATE = "bookCateList";

	public static final String CACHE_FILE_MYPUB = "bookPubList";

	public static final String CACHE_FILE_MYCOLLECT = "bookCollectList";

	ProgressBar bar;

	/**
	 * The cast in onAttach means this fragment can only be attached to an EnterpriseListActivity.
	 */
	EnterpriseListActivity mActivity;

	private View mParentView;

	PullToRefreshListView pv;

	EnterpriseListResult esr;

	private int pageNo = 1;
	private int DefaultPageSize = 10;

	/**
	 * Picks the endpoint in loadData; only 1 is handled there.
	 */
	private int urlTag = 0;

	/**
	 * Starts equal to LOADFAIL, so the first time the fragment becomes visible the list is loaded.
	 */
	private int LOADSTATE = 0;
	private int LOADSUCCESS = 1;
	private int LOADFAIL = 0;

	private EnterpriseListAdapter bookListAdapter;

	private static final int DATA_REFRESH = 0;
	private static final int DATA_MORE = 1;

	private List<EnterpriseInfo> bookList;

	private Category category;

	public EnterpriseListFragment() {
	}

	/**
	 * category is kept but not read by any code in this class.
	 */
	@SuppressLint("ValidFragment")
	public EnterpriseListFragment(Category cat, int urlTag) {
		this.category = cat;
		this.urlTag = urlTag;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (EnterpriseListActivity) activity;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = mActivity.getLayoutInflater();
		mParentView = inflater.inflate(
				R.layout.allraisepulltorefreshlistview,
				(ViewGroup) mActivity.findViewById(R.id.pager), false);
		pv = (PullToRefreshListView) mParentView
				.findViewById(R.id.pull_refresh_list);
		bar = (ProgressBar) mParentView.findViewById(R.id.progressbar);
	}

	@Override
	protected void onCreateView(Bundle savedInstanceState) {
		super.onCreateView(savedInstanceState);
		// A View can have only one parent, so any old parent is emptied before mParentView is
		// attached again.
		ViewGroup p = (ViewGroup) mParentView.getParent();
		if (p != null) {
			p.removeAllViewsInLayout();
		}
		setContentView(mParentView);

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// pv is set in onCreate, so the null check skips visibility changes that arrive before it.
		if (isVisibleToUser && pv != null) {
			// After a successful load, becoming visible again does not reload; after a failure it
			// sets up the list and loads again.
			if (LOADSTATE == LOADFAIL) {
				initPVBoth(pv);
				lv.setDivider(null);
				showListView();
			}
		}

	}

	private void showListView() {
		// Starts with a fresh empty list and page 1, then loads page 1 with flag 3 unless the
		// inherited isCancel flag is set.
		bookList = new ArrayList<EnterpriseInfo>();
		pageNo = 1;

		if (!isCancel) {
			loadData(3);
		}
	}

	private void initAdpater(List<EnterpriseInfo> bookList) {
		bookListAdapter = new EnterpriseListAdapter(mActivity, bookList);
		lv.setAdapter(bookListAdapter);
		pv.onRefreshComplete();
	}

	private void loadData(int refersh) {
		Map<String, String> params = new HashMap<String, String>();
		// Only urlTag 1 has a request; for any other value nothing is sent and no result callback
		// runs.
		switch (urlTag) {
		case 1:
			params.put("page", "" + pageNo);
			params.put("pagesize", "" + DefaultPageSize);
			params.put("lat", "" + MyApplication.getLat());
			params.put("lng", "" + MyApplication.getLon());
			RequestParams rp = Tools.getParamsQueryNew(params, mActivity);
			// The handler is kept in the inherited httpHandler field.
			httpHandler = MyApplication.getHttpUtilsInstance().send(
					HttpRequest.HttpMethod.GET, URLs.ENTERPRISE_LIST_URL, rp,
					new MyRequestCallBack(this, refersh, false));

			break;
		}

	}

	@Override
	public void onSuccessResult(String str, int flag) {
		super.onSuccessResult(str, flag);
		bar.setVisibility(View.GONE);
		pv.onRefreshComplete();
		// Any reply that reaches here counts as loaded, even one with a non-zero code, so later
		// visibility changes will not reload.
		LOADSTATE = LOADSUCCESS;
		String res = Tools.getString(MyApplication.getToken(),
				Base64.decode(str));
		switch (flag) {
		case 3:

			esr = EnterpriseListResult.parseToT(res, EnterpriseListResult.class);
			if (MyConstans.objectNotNull(esr)
					&& esr.getCode().intValue() == 0
					&& MyConstans.objectNotNull(esr.data)
					&& esr.data.size() > 0) {
				// First load uses the parsed list itself as bookList; an empty or failed reply
				// shows the empty view.
				bookList = esr.data;
				initAdpater(bookList);
			} else {
				emptyLayout.showEmpty();
			}
			break;
		case 4:
			esr = EnterpriseListResult.parseToT(res, EnterpriseListResult.class);
			if (MyConstans.objectNotNull(esr)
					&& esr.getCode().intValue() == 0
					&& MyConstans.objectNotNull(esr.data)
					&& esr.data.size() > 0) {

				// Appends the page to the existing list, and creates the adapter only if no first
				// load has created one yet.
				if (bookList == null) {
					bookList = new ArrayList<EnterpriseInfo>();
				}
				bookList.addAll(esr.data);
				if (bookListAdapter == null) {
					initAdpater(bookList);
				} else {
					bookListAdapter.refresh(bookList);
				}
			} else {
				// A valid empty page shows the load-finished toast; a null or non-zero reply shows
				// the load-failed toast.
				if (MyConstans.objectNotNull(esr)
						&& esr.getCode().intValue() == 0
						&& MyConstans.objectNotNull(esr.data)
						&& esr.data.size() == 0) {
					UIHelper.ToastMessage(mActivity, "加载完毕");

				} else {
					UIHelper.ToastMessage(mActivity, "加载失败");
				}

			}
			break;
		case 5:
			esr = EnterpriseListResult.parseToT(res, EnterpriseListResult.class);
			if (MyConstans.objectNotNull(esr)
					&& esr.getCode().intValue() == 0
					&& MyConstans.objectNotNull(esr.data)) {
				// The list is refilled in place so an existing adapter keeps the same object, and
				// an empty page still clears the rows before the empty view is shown.
				if (bookList == null) {
					bookList = new ArrayList<EnterpriseInfo>();
				}
				bookList.clear();
				bookList.addAll(esr.data);
				if (bookListAdapter == null) {
					initAdpater(bookList);
				} else {
					bookListAdapter.refresh(bookList);
				}
				if (esr.data.size() == 0) {
					emptyLayout.showEmpty();
				}
			} else {
				// A non-zero code shows the server's message; a null reply or null data shows the
				// empty view.
				if (MyConstans.objectNotNull(esr)
						&& esr.getCode().intValue() != 0) {
					UIHelper.ToastMessage(getActivity(), esr.getMsg());
				} else {
					emptyLayout.showEmpty();
				}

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
		// Reverts the pull-up increment on a failed append, but never below page 1; e.g. 2 falls
		// back to 1, while 1 stays 1.
		if (flag == 4 && pageNo > 1) {
			--pageNo;
		}
		Tools.getString(MyApplication.getToken(), Base64.decode(result));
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

		++pageNo;

		loadData(4);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any request code with RESULT_OK reloads page 1 with flag 5.
		if (resultCode == Activity.RESULT_OK) {
			Log.v("BookListFragment", "onactivityresult");
			pageNo = 1;
			loadData(5);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView arg0, int arg1) {

	}

	@Override
	public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Map<String, String> params = new HashMap<String, String>();
		// The list adds a header row, so the first data row arrives as position 1 and maps to
		// bookList index 0; the chosen id is put into the detail URL passed to EnterpriseActivity.
		params.put("id", bookList.get(position - 1).Id);
		String url = Tools.getParamsUrl(params, getActivity(),
				URLs.GET_ENTERPRISE);
		Intent intent = new Intent(getActivity(), EnterpriseActivity.class);
		intent.putExtra("url", url);
		startActivity(intent);
	}

}
