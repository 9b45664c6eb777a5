/*
 * Searches users by keyword and shows the matches, page by page, in a pull-to-refresh list whose
 * rows open a user detail screen. The search button first swaps the list out for the input panel
 * and, when pressed again with text, submits the query; pulling down reloads page 1 and pulling up
 * asks for the next page. Every request goes through search, and the callback hands its flag back
 * to onSuccessResult or onFaileResult, where 1 replaces the results and 2 appends them. pageNo,
 * keyword and nearUserList are shared by these paths, and nearUserList must stay the list the
 * adapter shows so that taps map to the right user.
 */
package com.norvenex.zhongchou;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quadaren.emptylayout.EmptyLayout;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.telrodex.util.UIHelper;
import com.norvenex.zhongchou.adapter.NearPeopleListAdapter;
import com.norvenex.zhongchou.entity.ConcernResult;
import com.norvenex.zhongchou.entity.NearUser;
import com.norvenex.zhongchou.entity.URLs;
import com.norvenex.zhongchou.utils.Base64;
import com.norvenex.zhongchou.utils.DensityUtil;
import com.norvenex.zhongchou.utils.MyConstans;
import com.norvenex.zhongchou.utils.MyRequestCallBack;
import com.norvenex.zhongchou.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactSearchActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener {
	@ViewInject(R.id.layout_ib_back)
	LinearLayout back;
	@ViewInject(R.id.layout_ib_search)
	LinearLayout search;
	@ViewInject(R.id.progressbar)
	ProgressBar bar;
	@ViewInject(R.id.tv_autocomplete)
	AutoCompleteTextView autoText;
	@ViewInject(R.id.contact_search_list)
	PullToRefreshListView pv;
	@ViewInject(R.id.contact_list_layout)
	FrameLayout listLayout;
	@ViewInject(R.id.search_layout)
	RelativeLayout searchLayout;
	@ViewInject(R.id.btn_search)
	TextView tv_search;
	/**
	 * 1-based page to request; a pull-up increments it before sending, and a rejected or failed
	 * append decrements it again.
	 */
	private int pageNo = 1;
	/**
	 * Sent as pagesize, so each page holds at most 8 users.
	 */
	private int defaultSize = 8;
	public EmptyLayout emptyLayout;
	public ListView lv;
	/**
	 * Backs both the adapter and the onItemClick lookups; a flag-1 result replaces it and a flag-2
	 * result extends it.
	 */
	private List<NearUser> nearUserList = new ArrayList<NearUser>();
	private NearPeopleListAdapter nearPeopleAdapter;
	/**
	 * Last submitted trimmed keyword, reused by both pull gestures; it stays null until a search
	 * is submitted.
	 */
	private String keyword;
	private ConcernResult nur;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= 19) {
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		setContentView(R.layout.activity_contact_search);
		ViewUtils.inject(this);
		back.setOnClickListener(this);
		search.setOnClickListener(this);
		initPVBoth(pv);
	}

	/**
	 * Enables pulls from both ends, relabels the bottom pull texts, spaces rows 12dp apart and
	 * attaches the empty/error overlay to the inner ListView; lv must be set here before any
	 * result arrives, because initAdpater and emptyLayout rely on it.
	 */
	public void initPVBoth(PullToRefreshListView pv) {
		pv.setMode(PullToRefreshBase.Mode.BOTH);
		pv.setOnRefreshListener(this);
		pv.setRefreshing(true);
		pv.setOnItemClickListener(this);
		pv.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多");// 滑到底部上拉是效果和文字
		pv.getLoadingLayoutProxy(false, true).setRefreshingLabel("加载中……");// 刷新时文字
		pv.getLoadingLayoutProxy(false, true).setReleaseLabel("释放加载更多");// 释放时文字
		lv = pv.getRefreshableView();
		lv.setDividerHeight(DensityUtil.dip2px(getApplicationContext(), 12));

		emptyLayout = new EmptyLayout(this, lv);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_ib_back:
			this.finish();
			overridePendingTransition(R.anim.activity_in, R.anim.search_exit);
			break;
		case R.id.layout_ib_search:

			// Two-step button: while the input panel is hidden a press only reveals it, and the
			// query is sent on the next press.
			if (searchLayout.getVisibility() == View.GONE) {
				listLayout.setVisibility(View.GONE);
				searchLayout.setVisibility(View.VISIBLE);
				tv_search.setText("搜索");
			} else {
				if (TextUtils.isEmpty(autoText.getText())) {
					Toast.makeText(this, "请输入要搜索的内容",
							Toast.LENGTH_SHORT).show();
				} else {
					keyword = autoText.getText().toString().trim();
					// A new keyword restarts at page 1 with flag 1, so pages from an earlier
					// keyword are discarded.
					pageNo = 1;
					search(keyword, 1);
				}
			}
			break;
		default:
			break;
		}

	}

	/**
	 * flag travels through MyRequestCallBack and comes back in the result callbacks to choose
	 * replace (1) or append (2); the caller must set pageNo first.
	 */
	public void search(String keyword, int flag) {
		Map<String, String> params = new HashMap<String, String>();

		params.put("page", "" + pageNo);
		params.put("pagesize", "" + defaultSize);
		params.put("module", "user");
		params.put("keyword", keyword);

		// Tools.getParamsQueryNew turns the plain map into the request parameters that are
		// actually sent.
		RequestParams rp = Tools.getParamsQueryNew(params, this);
		MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.GET, URLs.SEARCH,
				rp, new MyRequestCallBack(this, flag, false));

	}

	/**
	 * Builds a new adapter over the nearUserList field rather than the argument, so callers must
	 * update that field first.
	 */
	private void initAdpater(List<NearUser> nearList) {
		nearPeopleAdapter = new NearPeopleListAdapter(this, nearUserList);
		lv.setDivider(null);
		lv.setAdapter(nearPeopleAdapter);
		pv.onRefreshComplete();
	}

	@Override
	public void onSuccessResult(String data, int flag) {
		super.onSuccessResult(data, flag);
		// The body is Base64-decoded and passed with the session token through Tools.getString
		// before it is parsed.
		String result = Tools.getString(MyApplication.getToken(),
				Base64.decode(data));
		Log.d("search test", "ContactSearc success data = " + result);
		// Any reply hides the progress bar and the input panel and relabels the button, so the
		// next press reopens the panel.
		bar.setVisibility(View.GONE);
		searchLayout.setVisibility(View.GONE);
		tv_search.setText("重新搜索");
		listLayout.setVisibility(View.VISIBLE);
		switch (flag) {
		case 1:
			// Code 0 with data counts as success; a non-zero code shows the server's message and
			// keeps the current list; a reply that parses to nothing shows the empty view.
			nur = ConcernResult.parseToT(result, ConcernResult.class);
			if (MyConstans.objectNotNull(nur) && nur.getCode() == 0
					&& MyConstans.objectNotNull(nur.data)) {

				nearUserList = nur.data;

				if (MyConstans.objectNotNull(nearUserList)
						&& nearUserList.size() > 0) {
					initAdpater(nearUserList);
				} else {
					// An empty page empties the list, so its empty view shows.
					initAdpater(nearUserList);
					emptyLayout.showEmpty();
				}
			} else if (MyConstans.objectNotNull(nur) && nur.getCode() != 0) {
				UIHelper.ToastMessage(this, nur.getMsg());
			} else {
				emptyLayout.showEmpty();
			}
			pv.onRefreshComplete();
			break;
		case 2:

			nur = ConcernResult.parseToT(result, ConcernResult.class);
			if (MyConstans.objectNotNull(nur) && nur.getCode() == 0
					&& MyConstans.objectNotNull(nur.data)) {
				if (nearUserList == null) {
					nearUserList = new ArrayList<NearUser>();
				}
				// Appends the new page; for example, 8 users from page 1 plus 8 from page 2 give
				// 16 rows, and positions still line up with the adapter.
				nearUserList.addAll(nur.data);

				if (nearPeopleAdapter == null) {

					initAdpater(nearUserList);
				} else {
					nearPeopleAdapter.refresh(nearUserList);
				}
			} else if (MyConstans.objectNotNull(nur) && nur.getCode() != 0) {
				// Rolls pageNo back so the next pull-up asks for the same page again, e.g. from 2
				// back to 1, then 2 again on retry.
				pageNo--;
				UIHelper.ToastMessage(this, nur.getMsg());
			} else {
				emptyLayout.showEmpty();
			}
			pv.onRefreshComplete();
			break;
		}

	}

	@Override
	public void onFaileResult(String data, int flag) {
		super.onFaileResult(data, flag);
		// Only an append moved pageNo forward, so only flag 2 is undone; a flag-1 failure stays on
		// page 1.
		if (flag == 2) {
			pageNo--;
		}
		Tools.getString(MyApplication.getToken(), Base64.decode(data));
		bar.setVisibility(View.GONE);
		searchLayout.setVisibility(View.GONE);
		tv_search.setText("重新搜索");
		listLayout.setVisibility(View.VISIBLE);
		emptyLayout.showError();
		pv.onRefreshComplete();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.finish();
		overridePendingTransition(R.anim.activity_in, R.anim.search_exit);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, GuestUserDetailActivity.class);
		// Click positions are offset by one from nearUserList, so the first result arrives as
		// position 1 and is read from index 0.
		String userId = nearUserList.get(position - 1).Id;
		intent.putExtra("userid", userId);
		startActivity(intent);
	}
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Reuses the last keyword; a pull-down restarts from page 1 and replaces the list.
		pageNo = 1;
		search(keyword, 1);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Advances before sending so the request asks for the following page; the failure paths
		// undo this.
		pageNo++;
		search(keyword, 2);
	}
}
