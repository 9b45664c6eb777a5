/*
 * Shows a pull-to-refresh list page whose source URL and tab position arrive in the arguments
 * bundle built by getInstance. onCreate reads those arguments back, derives a cache key and keeps
 * the hosting BaseActivity. onCreateView sets the layout and hands the injected list to
 * initPVBoth. Pull-down resets pageNo to 1 and pull-up advances it, each then calling loadData
 * with state 5 or 4, and a failure reported with flag 4 steps pageNo back.
 */
package com.norvenex.zhongchou.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.norvenex.zhongchou.BaseActivity;
import com.norvenex.zhongchou.R;

public class PubFragment extends BaseListviewFragement {
	public static final String URLS = "url";
	public static final String PAGE_NUMBER = "page";
	@ViewInject(R.id.pull_refresh_list)
	PullToRefreshListView pullRefreshList;
	private Activity mActivity;
	int position;
	private String cacheFile;

	private String url;
	private int pageNo = 1;

	BaseActivity baseActivity;

	public static PubFragment getInstance(String url,int position) {
		PubFragment pager = new PubFragment();
		// url is stored under URLS and position under the literal key "position", the same keys
		// onCreate reads back.
		Bundle bundle = new Bundle();
		bundle.putString(URLS, url);
		bundle.putInt("position", position);
		pager.setArguments(bundle);
		return pager;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		url = getArguments().getString(URLS);
		position = getArguments().getInt("position");
		// The cache key is the last 30 characters of url with position appended: a 40-character
		// url at position 2 gives characters 10 to 39 followed by "2". url must be at least 30
		// characters long, or substring throws.
		cacheFile = url.substring(url.length() - 30) + position;
		baseActivity = (BaseActivity) getActivity();

	}

	@Override
	protected void onCreateView(Bundle savedInstanceState) {
		super.onCreateView(savedInstanceState);
		setContentView(R.layout.pulltorefreshlistview);
		initPVBoth(pullRefreshList);
	}

	private void loadData(String url, int state, int pageNo) {
		RequestParams rp = new RequestParams();
		// The page number goes out as a string query parameter under PAGE_NUMBER ("page").
		rp.addQueryStringParameter(PAGE_NUMBER, "" + pageNo);
	}

	@Override
	public void onFaileResult(String result, int flag) {
		super.onFaileResult(result, flag);
		// This undoes the increment made by onPullUpToRefresh, so the failed page is requested
		// again next time: a pull-up from 2 to 3 that fails leaves pageNo at 2.
		if (flag == 4) {
			pageNo--;
		}
		emptyLayout.showError();
	}


	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		pageNo = 1;
		loadData(url, 5, pageNo);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		pageNo++;
		loadData(url, 4, pageNo);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

	}
}
