/*
 * Configures a pull-to-refresh list for subclasses: each init method sets the
 * PullToRefreshListView mode and registers this fragment as its refresh listener. It then stores
 * the inner ListView in lv with this fragment as item-click listener and wraps lv in a new
 * EmptyLayout. A subclass must call one of these methods before touching lv or emptyLayout,
 * because both stay null until then. The methods differ in refresh mode, in whether the refreshing
 * state starts at once, and in extra list styling.
 */
package com.norvenex.zhongchou.fragment;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quadaren.emptylayout.EmptyLayout;
import com.norvenex.zhongchou.utils.DensityUtil;

@SuppressLint("NewApi")
public abstract class BaseListviewFragement extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener, AbsListView.OnScrollListener{
	
	/** 列表 */
	public ListView lv;
	/** 提示 */
	public EmptyLayout emptyLayout;

	/**
	 * 初始化刷新控件(下拉刷新  上拉加载)
	 */
	public void initPVBoth(PullToRefreshListView pv){
		pv.setMode(PullToRefreshBase.Mode.BOTH);
		pv.setOnRefreshListener(BaseListviewFragement.this);
		pv.setRefreshing(true);
		//上拉加载的提示文字
		pv.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多");
		// Only the end-side loading layout, the pull-up footer, gets these labels; the start-side
		// header keeps the library's own text.
		pv.getLoadingLayoutProxy(false, true).setRefreshingLabel("加载中……");
		pv.getLoadingLayoutProxy(false, true).setReleaseLabel("释放加载更多");
		
		lv = pv.getRefreshableView();
		lv.setHeaderDividersEnabled(false);
		//设置拉动的listview之间的空间
		lv.setDividerHeight(DensityUtil.dip2px(getApplicationContext(), 12));
		//设置listview的背景色
		lv.setCacheColorHint(android.R.color.transparent);
		lv.setOnItemClickListener(BaseListviewFragement.this);
		emptyLayout = new EmptyLayout(getActivity(), lv);
	}
	/**
	 * 初始化刷新控件(下拉刷新 )
	 */
	public void initPVOnlyRefresh(PullToRefreshListView pv){
		pv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		pv.setOnRefreshListener(BaseListviewFragement.this);
		pv.setRefreshing(true);
		
		lv = pv.getRefreshableView();
		lv.setOnItemClickListener(BaseListviewFragement.this);
		// Only this variant registers the scroll listener, so onScroll callbacks reach a subclass
		// just when it uses pull-down-only mode.
		lv.setOnScrollListener(BaseListviewFragement.this);
		emptyLayout = new EmptyLayout(getActivity(), lv);
	}

	/**
	 * 初始化刷新控件 不具备下拉刷新和上啦加载点击进入详情
	 */
	public void initPVNO(PullToRefreshListView pv){
		pv.setMode(PullToRefreshBase.Mode.DISABLED);
		pv.setOnRefreshListener(BaseListviewFragement.this);
		pv.setRefreshing(true);
		
		lv = pv.getRefreshableView();
		lv.setOnItemClickListener(BaseListviewFragement.this);
		emptyLayout = new EmptyLayout(getActivity(), lv);
	}
	

	/**
	 * 初始化刷新控件 不具备下拉刷新和上啦加载，不自动进入刷新状态
	 */
	public void initPVNoRefresh(PullToRefreshListView pv){
		pv.setMode(PullToRefreshBase.Mode.DISABLED);
		// Unlike initPVNO, no setRefreshing call follows, so the list starts without showing the
		// refreshing state.
		pv.setOnRefreshListener(BaseListviewFragement.this);
		
		lv = pv.getRefreshableView();
		lv.setOnItemClickListener(BaseListviewFragement.this);
		emptyLayout = new EmptyLayout(getActivity(), lv);
	}
}
