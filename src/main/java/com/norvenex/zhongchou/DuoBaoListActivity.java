/*
 * Shows a paged grid of DuoBaoEntity items fetched from DUOBAO_LIST_URL, 16 per page. The first
 * load, a pull-up and a pull-down all go through loadPage with currentPage. The request code
 * (LOAD_INITIAL, LOAD_MORE or LOAD_REFRESH) tells onSuccessResult whether to set, append to or
 * replace the list. A pull-up advances currentPage before its request and the failure paths step
 * it back, while a pull-down resets it to 1. The record link and item taps require a logged-in
 * user and otherwise open the login screen.
 */
package com.norvenex.zhongchou;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.telrodex.util.ToastUtils;
import com.norvenex.zhongchou.entity.DuoBaoEntity;
import com.norvenex.zhongchou.entity.DuoBaoResult;
import com.norvenex.zhongchou.entity.URLs;
import com.norvenex.zhongchou.utils.HttpCallback;
import com.norvenex.zhongchou.utils.RequestUtils;
import com.norvenex.zhongchou.utils.ResponseDecoder;
import com.norvenex.zhongchou.utils.ValidUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DuoBaoListActivity extends BaseActivity {

	public static final String EXTRA_CHOUJIANG_FLAG = "choujiang_flag";

	/**
	 * These request codes travel through HttpCallback and come back as what, so their values must
	 * stay distinct.
	 */
	public static final int LOAD_INITIAL = 3;
	public static final int LOAD_MORE = 4;
	public static final int LOAD_REFRESH = 5;

	private LinearLayout backLayout;
	private TextView titleText;
	private TextView recordText;
	private PullToRefreshGridView gridView;
	private ProgressBar progressBar;

	private com.norvenex.zhongchou.adapter.DuoBaoAdapter adapter;
	public com.quadaren.emptylayout.EmptyLayout loadingHelper;
	private String toUserId;

	/**
	 * The 1-based page number sent with each request; while a request is in flight it already
	 * points at the page being requested.
	 */
	int currentPage = 1;
	private int pageSize = 16;

	private int choujiangFlag = 0;

	/**
	 * Holds the most recently parsed reply of any kind, and each response overwrites it.
	 */
	public DuoBaoResult result;

	/**
	 * The list the grid shows. setupAdapter is given this same object, so appending to it changes
	 * what the adapter holds.
	 */
	List<DuoBaoEntity> entities = new ArrayList<DuoBaoEntity>();

	private boolean fromTalkChoujiang = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// On API 19 and later the status bar is made translucent.
		if (android.os.Build.VERSION.SDK_INT >= 19) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}

		choujiangFlag = getIntent().getIntExtra(EXTRA_CHOUJIANG_FLAG, 0);
		fromTalkChoujiang = getIntent().getBooleanExtra(
				"from_talk_choujiang", false);
		toUserId = getIntent().getStringExtra("toid");
		setContentView(R.layout.activity_choujiang);

		initViews();

		loadPage(LOAD_INITIAL);
	}

	private void loadPage(int what) {

		Map<String, String> params = new HashMap<String, String>();
		params.put("page", "" + currentPage);

		params.put("pagesize", "" + pageSize);

		RequestParams reqParams = RequestUtils.buildParams(params, this);
		MyApplication.getHttpUtils().send(HttpRequest.HttpMethod.GET,
				URLs.DUOBAO_LIST_URL, reqParams, new HttpCallback(this, what, false));
	}

	private void initViews() {

		backLayout = (LinearLayout) findViewById(R.id.choujiang_back);
		titleText = (TextView) findViewById(R.id.choujiang_topbar_title);
		recordText = (TextView) findViewById(R.id.choujiang_record);
		gridView = (PullToRefreshGridView) findViewById(R.id.choujiang_grid);
		progressBar = (ProgressBar) findViewById(R.id.choujiang_progressbar);

		// These labels apply only to the pull-up (end) loading layout; the pull-down labels keep
		// the library defaults.
		gridView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多");
		gridView.getLoadingLayoutProxy(false, true).setRefreshingLabel("加载中……");
		gridView.getLoadingLayoutProxy(false, true).setReleaseLabel("释放加载更多");

		titleText.setText("天天夺宝");
		recordText.setText("夺宝记录");

		backLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		recordText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View itemView) {

				if (TextUtils.isEmpty(MyApplication.userId)) {
					com.telrodex.util.ToastUtils.show(DuoBaoListActivity.this,
							"请先登录");
					DuoBaoListActivity.this.startActivity(new Intent(
							DuoBaoListActivity.this,
							LoginActivity.class));
					return;
				}
				startActivity(new Intent(DuoBaoListActivity.this,
						DuoBaoRecordActivity.class));
			}
		});

		gridView.setOnRefreshListener(new OnRefreshListener2<GridView>() {

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				// The page is incremented before the request, and LOAD_MORE failures and empty
				// replies undo it. For example, on page 2 a pull-up asks for 3; an empty reply
				// sets the page back to 2, so the next pull asks for 3 again.
				currentPage += 1;
				loadPage(LOAD_MORE);
			}

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				// A pull-down restarts from page 1 and replaces the whole list on success.
				currentPage = 1;
				loadPage(LOAD_REFRESH);
			}
		});

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			private String entityId;

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Taps that arrive before any data has loaded are ignored.
				if (ValidUtils.isValid(entities) && entities.size() > 0) {

					if (TextUtils.isEmpty(MyApplication.userId)) {
						com.telrodex.util.ToastUtils.show(DuoBaoListActivity.this,
								"请先登录");
						DuoBaoListActivity.this.startActivity(new Intent(
								DuoBaoListActivity.this,
								LoginActivity.class));
						return;
					}

					entityId = entities.get(position).Id;
					if (!TextUtils.isEmpty(entityId)) {

						// Type 2 opens the detail screen; any other type opens the history detail
						// with has_choujiang set. Both pass on from_talk_choujiang.
						if (entities.get(position).Type == 2) {
							startActivity(new Intent(DuoBaoListActivity.this,
									DuoBaoDetailActivity.class).putExtra(
									DuoBaoDetailActivity.EXTRA_KEY, entityId).putExtra(
									"from_talk_choujiang", fromTalkChoujiang));
						} else {
							startActivity(new Intent(DuoBaoListActivity.this,
									ChoujiangHistoryDetailActivity.class)
									.putExtra("has_choujiang", true).putExtra(
											ChoujiangHistoryDetailActivity.EXTRA_KEY,
											entityId).putExtra(
											"from_talk_choujiang",
											fromTalkChoujiang));
						}

					}

				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	private void setupAdapter(List<DuoBaoEntity> entities) {

		// A new adapter is built on every initial load and refresh instead of updating the old
		// one.
		adapter = new com.norvenex.zhongchou.adapter.DuoBaoAdapter(this, entities);
		gridView.setAdapter(adapter);
		gridView.onRefreshComplete();
	}

	@Override
	public void onSuccessResult(String response, int what) {
		super.onSuccessResult(response, what);

		// Both loading indicators are reset for every reply before parsing, whatever its code.
		gridView.onRefreshComplete();
		progressBar.setVisibility(View.GONE);
		response = ResponseDecoder.decode(response);
		String str = RequestUtils.decryptResponse(MyApplication.getAppContext(), response);
		MyApplication.log("DuoBaoListActivity", str);

		switch (what) {
		case LOAD_INITIAL:
			result = DuoBaoResult.parseToT(str, DuoBaoResult.class);

			if (ValidUtils.isValid(result) && 0 == result.getCode()) {

				// An empty first page leaves the grid without an adapter, and a later LOAD_MORE
				// then creates one.
				if (ValidUtils.isValid((Object) result.data) && result.data.size() > 0) {
					entities = result.data;
					setupAdapter(entities);
				}
			}
			break;
		case LOAD_MORE:
			result = DuoBaoResult.parseToT(str, DuoBaoResult.class);
			if (ValidUtils.isValid(result) && 0 == result.getCode()
					&& ValidUtils.isValid((Object) result.data) && result.data.size() > 0) {
				if (null == entities) {
					entities = new ArrayList<DuoBaoEntity>();
				}
				// Appends in place; because the adapter was built on this same list, setData
				// receives the grown list.
				entities.addAll(result.data);

				if (null == adapter) {
					setupAdapter(entities);
				} else {
					adapter.setData(entities);
				}

			} else if (ValidUtils.isValid(result) && 0 != result.getCode()) {
				// A server error rolls currentPage back, as does an empty page below, so the same
				// page is requested again next time.
				currentPage -= 1;
				ToastUtils.show(this, result.getMsg());
			} else {
				currentPage -= 1;
				ToastUtils
						.show(

						this, "加载完毕");

			}
			break;
		case LOAD_REFRESH:
			result = DuoBaoResult.parseToT(str, DuoBaoResult.class);
			if (ValidUtils.isValid(result) && 0 == result.getCode()) {
				// A valid but empty list clears the grid, because the list is emptied before the
				// new adapter is set.
				if (ValidUtils.isValid((Object) result.data)) {

					if (null == entities) {
						entities = new ArrayList<DuoBaoEntity>();
					}
					entities.clear();
					entities.addAll(result.data);
					setupAdapter(entities);
				}
			} else {
				if (ValidUtils.isValid(result) && 0 != result.getCode()) {
					ToastUtils.show(this, result.getMsg());
				}

			}

			break;
		}
	}

	@Override
	public void onFaileResult(String result, int what) {
		super.onFaileResult(result, what);
		// Only LOAD_MORE moved the page forward, so only it is rolled back; initial and refresh
		// requests already ask for page 1.
		if (what == LOAD_MORE) {
			currentPage -= 1;
		}
		gridView.onRefreshComplete();
		progressBar.setVisibility(View.GONE);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
