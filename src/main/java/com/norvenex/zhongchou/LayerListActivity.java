/*
 * Shows a paged list of enterprise entries fetched with the user's id and location, with pull-down
 * refresh and pull-up paging. onCreate sets up the list through initPVBoth, then loadData(LOAD)
 * requests the first page. Each request carries a flag (LOAD, LOAD_MORE or REFERSH) that comes
 * back to onSuccessResult, which then replaces, appends to, or clears and refills nearUserList,
 * the list the adapter shows. pageNo is shared state: pull-down resets it to 1, pull-up increments
 * it before requesting, and a failed LOAD_MORE takes it back. Tapping a row opens
 * EnterpriseActivity with a URL built from that entry's Id.
 */
package com.norvenex.zhongchou;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quadaren.emptylayout.EmptyLayout;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.telrodex.util.UIHelper;
import com.norvenex.zhongchou.adapter.EnterpriseListAdapter;
import com.norvenex.zhongchou.entity.EnterpriseInfo;
import com.norvenex.zhongchou.entity.EnterpriseListResult;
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

/**
 * 基层列表界面，支持下拉刷新和上拉加载
 */
public class LayerListActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener2<ListView> {
	private LinearLayout back;
	private EnterpriseListAdapter enterpriseListAdapter;
	/**
	 * One-based page index sent as "page"; loadData reads it, so callers must set it first.
	 */
	private int pageNo = 1;
	private int defaultSize = 10;
	private EnterpriseListResult nur;
	/**
	 * All loaded pages in order; the adapter is built over this list.
	 */
	private List<EnterpriseInfo> nearUserList = new ArrayList<EnterpriseInfo>();
	public EmptyLayout emptyLayout;
	PullToRefreshListView pv;
	public ListView lv;
	ProgressBar bar;

	/**
	 * Flags passed through MyRequestCallBack that tell the result handlers which kind of load
	 * finished.
	 */
	public static final int LOAD = 3;
	public static final int LOAD_MORE = 4;
	public static final int REFERSH = 5;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// API level 19 is the first to offer FLAG_TRANSLUCENT_STATUS, so older devices skip it.
		if (Build.VERSION.SDK_INT >= 19) {
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}

		setContentView(R.layout.activity_layer);
		pv = (PullToRefreshListView) findViewById(R.id.layer_pull_refresh_list);
		bar = (ProgressBar) findViewById(R.id.layer_progressbar);
		back = (LinearLayout) findViewById(R.id.layer_back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				LayerListActivity.this.finish();

			}
		});
		// initPVBoth assigns lv, so it must run before lv gets its click listener.
		initPVBoth(pv);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Map<String, String> params = new HashMap<String, String>();
				// Positions are offset by one because the refreshable ListView holds a header row
				// at position 0; tapping the first entry gives position 1 and index 0.
				params.put("id", nearUserList.get(position - 1).Id);
				String url = Tools.getParamsUrl(params,
						LayerListActivity.this, URLs.GET_ENTERPRISE);

				Intent intent = new Intent(LayerListActivity.this,
						EnterpriseActivity.class);
				intent.putExtra("url", url);
				startActivity(intent);
			}
		});
		loadData(LOAD);
	}

	/**
	 * 上拉下拉都有的
	 */

	public void initPVBoth(PullToRefreshListView pv) {
		// BOTH turns on pull-down and pull-up; the labels below set only the bottom (pull-up)
		// loading view.
		pv.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.BOTH);
		pv.setOnRefreshListener(this);

		// Shows the refreshing indicator while the first load is in flight; the result handlers
		// end it with onRefreshComplete.
		pv.setRefreshing(true);
		pv.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多");
		pv.getLoadingLayoutProxy(false, true).setRefreshingLabel("加载中……");
		pv.getLoadingLayoutProxy(false, true).setReleaseLabel("释放加载更多");
		lv = pv.getRefreshableView();
		lv.setDividerHeight(DensityUtil.dip2px(getApplicationContext(), 12));

		// Wraps lv so empty and error states can be shown in place of the list.
		emptyLayout = new EmptyLayout(this, lv);

	}

	private void initAdpater(List<EnterpriseInfo> nearList) {
		// The adapter is built over the nearUserList field, so later changes to that list are what
		// refresh passes on.
		enterpriseListAdapter = new EnterpriseListAdapter(LayerListActivity.this, nearUserList);
		lv.setDivider(null);
		lv.setAdapter(enterpriseListAdapter);
		pv.onRefreshComplete();
	}

	private void loadData(int flag) {
		Map<String, String> params = new HashMap<String, String>();

		params.put("userid", MyApplication.getId());
		params.put("page", pageNo + "");
		params.put("pagesize", defaultSize + "");
		params.put("lat", MyApplication.getLat() + "");
		params.put("lng", MyApplication.getLon() + "");

		RequestParams rp = Tools.getParamsQueryNew(params,LayerListActivity.this);
		// Every load is a GET with the current pageNo, page size 10 and the stored coordinates.
		MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.GET,
				URLs.LAYER_URL, rp, new MyRequestCallBack(this, flag));
	}

	@Override
	public void onSuccessResult(String response, int flag) {
		super.onSuccessResult(response, flag);

		// The progress bar and refresh animation stop for every flag before the body is handled.
		bar.setVisibility(View.GONE);
		pv.onRefreshComplete();

		response = Tools.getString(MyApplication.getToken(),
				Base64.decode(response));
		Log.v("visitor", "LayerListActivity---" + response);
		switch (flag) {
		case LOAD:
			nur = EnterpriseListResult.parseToT(response, EnterpriseListResult.class);

			if (MyConstans.objectNotNull(nur) && nur.getCode() == 0 && MyConstans.objectNotNull(nur.data)) {

				// A first load replaces the list outright; an empty list shows the empty view
				// instead of an adapter.
				nearUserList = nur.data;

				if (MyConstans.objectNotNull(nearUserList)
						&& nearUserList.size() > 0) {
					initAdpater(nearUserList);

				} else {
					emptyLayout.showEmpty();
				}
			} else if (MyConstans.objectNotNull(nur) && nur.getCode() != 0) {
				UIHelper.ToastMessage(this, nur.getMsg());

			} else {
				emptyLayout.showEmpty();
			}

			pv.onRefreshComplete();
			break;

		case LOAD_MORE:

			nur = EnterpriseListResult.parseToT(response, EnterpriseListResult.class);

			if (MyConstans.objectNotNull(nur) && nur.getCode() == 0 && MyConstans.objectNotNull(nur.data)) {
				if (nearUserList == null)
					nearUserList = new ArrayList<EnterpriseInfo>();

				// A further page is appended, so two full pages of 10 leave 20 entries; an empty
				// page leaves the list unchanged.
				nearUserList.addAll(nur.data);

				if (enterpriseListAdapter == null) {

					initAdpater(nearUserList);

				} else {

					enterpriseListAdapter.refresh(nearUserList);
				}
			} else if (MyConstans.objectNotNull(nur) && nur.getCode() != 0) {
				UIHelper.ToastMessage(this, nur.getMsg());

			} else {
				emptyLayout.showEmpty();
			}
			pv.onRefreshComplete();
			break;
		case REFERSH:

			nur = EnterpriseListResult.parseToT(response, EnterpriseListResult.class);
			if (MyConstans.objectNotNull(nur) && nur.getCode() == 0 && MyConstans.objectNotNull(nur.data)) {

				if (nearUserList == null)
					nearUserList = new ArrayList<EnterpriseInfo>();
				// Clearing in place keeps the same list object the adapter was built with before
				// the first page is refilled.
				nearUserList.clear();

				nearUserList.addAll(nur.data);

				if (enterpriseListAdapter == null) {

					initAdpater(nearUserList);

				} else {
					enterpriseListAdapter.refresh(nearUserList);
				}

				// An empty refresh still updates the adapter, then overlays the empty view.
				if (nur.data.size() == 0)

					emptyLayout.showEmpty();

			} else if (MyConstans.objectNotNull(nur) && nur.getCode() != 0) {
				UIHelper.ToastMessage(this, nur.getMsg());

			} else {
				emptyLayout.showEmpty();
			}

			break;

		default:
			break;
		}
	}

	@Override
	public void onFaileResult(String response, int flag) {
		super.onFaileResult(response, flag);
		if (flag == LOAD_MORE) {
			// pageNo was raised before the request, so lowering it makes the next pull-up ask for
			// the same page again, for example 2 to 3 then back to 2.
			pageNo--;
		}
		bar.setVisibility(View.GONE);
		response = Tools.getString(MyApplication.getToken(),Base64.decode(response));
		emptyLayout.showError();
		pv.onRefreshComplete();

	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

		// Pulling down always restarts from the first page.
		pageNo = 1;
		loadData(REFERSH);

	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Raised before loading, so from page 1 this requests page 2.
		pageNo++;
		loadData(LOAD_MORE);
	}

}
