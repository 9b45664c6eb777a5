/*
 * Base for list screens built on a pull-to-refresh ListView. In onCreate a subclass calls one of
 * three setup methods, which bind lv and emptyLayout (two of them also pv) and register this
 * activity as refresh and item-click listener. The subclass then implements the refresh and
 * item-click callbacks, while failed requests switch the empty layout to its error view.
 */
package com.norvenex.zhongchou;

import android.os.Bundle;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quadaren.emptylayout.EmptyLayout;

public abstract class BaseListActivity extends BaseActivity implements OnRefreshListener2<ListView>,
		OnItemClickListener {
	public PullToRefreshListView pv;
	public ListView lv;
	public EmptyLayout emptyLayout;
	public TextView topBarTittle;
	/**
	 * Shared constants for subclasses, with distinct values so they can be told apart.
	 */
	public static final int LOAD_MORE = 4;
	public static final int LOAD = 3;
	public static final int REFERSH = 5;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Both pull directions; the pull-up labels are set in initLoadingViewTittle.
	 */
	public void initPVBoth() {
		setContentView(R.layout.activity_pulltorefresh_list);
		pv = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		pv.setMode(Mode.BOTH);
		topBarTittle = (TextView) findViewById(R.id.topbar_title);
		initLoadingViewTittle(pv);
		lv = pv.getRefreshableView();
		lv.setOnItemClickListener(this);
		emptyLayout = new EmptyLayout(this, lv);
	}

	private void initLoadingViewTittle(PullToRefreshListView pvE) {
		pvE.setMode(Mode.BOTH);
		pvE.setOnRefreshListener(this);
		// getLoadingLayoutProxy(false, true) addresses only the end loading layout, so only the
		// pull-up labels change.
		pvE.getLoadingLayoutProxy(false, true).setPullLabel(this.getString(R.string.pull_up_to_loadmore));
		pvE.getLoadingLayoutProxy(false, true).setRefreshingLabel(this.getString(R.string.loading));
		pvE.getLoadingLayoutProxy(false, true).setReleaseLabel(this.getString(R.string.release_to_loadmore));
	}

	public void initPVOnlayRefresh() {
		setContentView(R.layout.activity_pulltorefresh_list);
		pv = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		pv.setMode(Mode.PULL_FROM_START);
		pv.setOnRefreshListener(this);
		// setRefreshing(true) puts the list into its refreshing state at once.
		pv.setRefreshing(true);
		lv = pv.getRefreshableView();
		lv.setOnItemClickListener(this);
		emptyLayout = new EmptyLayout(this, lv);
	}

	/**
	 * Uses a view supplied by the caller without storing it in pv, with pulling disabled.
	 */
	public void initPVNO(PullToRefreshListView pv) {
		pv.setMode(Mode.DISABLED);
		pv.setOnRefreshListener(this);
		pv.setRefreshing(true);
		lv = pv.getRefreshableView();
		lv.setOnItemClickListener(this);
		emptyLayout = new EmptyLayout(this, lv);
	}

	@Override
	public void onFaileResult(String response, int requestType) {
		super.onFaileResult(response, requestType);
		// emptyLayout is set only by the init methods, so one of them must have run before any
		// request fails.
		emptyLayout.showError();
	}
}
