/*
 * Lists the books the current user has collected in a pull-to-refresh list, using the URLs.COLECT
 * endpoint. The first page is read from the object cache under CACHE_FILE_NAME and fetched only
 * when that cache is empty. Requests carry a flag: 3 for the first load, 4 to append the next
 * page, 5 to refresh. onSuccessResult and onFaileResult switch on that flag, and pageNo and
 * bookList are shared across calls.
 */
package com.norvenex.zhongchou.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.telrodex.util.UIHelper;
import com.norvenex.zhongchou.BookDetailActivity;
import com.norvenex.zhongchou.MyApplication;
import com.norvenex.zhongchou.MyCollectedListActivity;
import com.norvenex.zhongchou.R;
import com.norvenex.zhongchou.adapter.BookListAdapter;
import com.norvenex.zhongchou.entity.BookList;
import com.norvenex.zhongchou.entity.BookListResult;
import com.norvenex.zhongchou.entity.URLs;
import com.norvenex.zhongchou.utils.Base64;
import com.norvenex.zhongchou.utils.MyConstans;
import com.norvenex.zhongchou.utils.MyRequestCallBack;
import com.norvenex.zhongchou.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CollectedBookListFragment extends BaseListviewFragement {

	private int pageNo = 1;
	private int DefaultPageSize = 10;
	private List<BookList> bookList;
	BookListResult bsr;
	private BookListAdapter bookListAdapter;
	public static final String CACHE_FILE_NAME = "Collect_booklist";
	/**
	 * Set in onAttach, so the host must be a MyCollectedListActivity or the cast throws.
	 */
	MyCollectedListActivity mActivity;

	@ViewInject(R.id.pull_refresh_list)
	PullToRefreshListView pv;

	public static CollectedBookListFragment newInstance() {
		return new CollectedBookListFragment();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (MyCollectedListActivity) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void onCreateView(Bundle savedInstanceState) {
		super.onCreateView(savedInstanceState);
		// pv is filled by the ViewInject annotation, and it has to be usable before initPVBoth and
		// showListView are called below.
		setContentView(R.layout.pulltorefreshlistview);

		initPVBoth(pv);

		showListView(URLs.COLECT);
	}

	private void showListView(String url) {

		bookList = (List<BookList>) MyApplication.getInstance().readObject(CACHE_FILE_NAME);
		if (MyConstans.listNotNull(bookList) && bookList.size() > 0) {
			initAdpater(bookList);
		} else if (!isCancel) {
			loadData(url, 3, pageNo);
		}
	}

	private void initAdpater(List<BookList> bookList) {
		// The adapter is always built with view type 6, unlike CategroyFragment, which passes its
		// own urlTag.
		bookListAdapter = new BookListAdapter(mActivity, bookList, 6);
		lv.setAdapter(bookListAdapter);
		pv.onRefreshComplete();
	}

	private void loadData(String url, int refersh, int pageNo) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("page", "" + pageNo);
		params.put("pagesize", "" + DefaultPageSize);
		// Restricts the request to book collections of the user whose id MyApplication returns.
		params.put("module", "book");
		params.put("userid", MyApplication.getId());
		RequestParams rp = Tools.getParamsQueryNew(params, mActivity);
		httpHandler = MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.GET, url, rp,
				new MyRequestCallBack(this, refersh, false));
	}

	@Override
	public void onSuccessResult(String str, int flag) {
		super.onSuccessResult(str, flag);
		String string = Tools.getString(MyApplication.getToken(), Base64.decode(str));
		switch (flag) {
		case 3:
			bsr = BookListResult.parseToT(string, BookListResult.class);
			// Flag 3 caches a non-empty first page. An empty or unusable result shows the empty
			// view.
			if (MyConstans.objectNotNull(bsr) && bsr.getCode() == 0 && MyConstans.objectNotNull(bsr.getData())
					&& bsr.getData().size() > 0) {
				bookList = bsr.getData();
				MyApplication.getInstance().saveObject(bookList, CACHE_FILE_NAME);
				initAdpater(bookList);
			} else {
				emptyLayout.showEmpty();
			}
			break;
		case 4:
			bsr = BookListResult.parseToT(string, BookListResult.class);
			// Unlike flag 3, an empty page is accepted here and appends nothing, and the appended
			// list is not written to the cache.
			if (MyConstans.objectNotNull(bsr) && bsr.getCode() == 0 && MyConstans.objectNotNull(bsr.getData())) {
				if (bookList == null) {
					bookList = new ArrayList<BookList>();
				}
				bookList.addAll(bsr.getData());
				if (bookListAdapter == null) {
					initAdpater(bookList);
				} else {
					bookListAdapter.refresh(bookList);
				}
			} else {
				UIHelper.ToastMessage(mActivity, "加载完毕");
			}
			pv.onRefreshComplete();
			break;
		case 5:
			bsr = BookListResult.parseToT(string, BookListResult.class);
			if (MyConstans.objectNotNull(bsr) && bsr.getCode() == 0 && MyConstans.objectNotNull(bsr.getData())) {
				if (bookList == null) {
					bookList = new ArrayList<BookList>();
				}
				bookList.clear();
				bookList.addAll(bsr.getData());
				// Only a successful refresh rewrites the cache, so the next launch starts from the
				// latest first page.
				MyApplication.getInstance().saveObject(bookList, CACHE_FILE_NAME);
				if (bookListAdapter == null) {
					initAdpater(bookList);
				} else {
					bookListAdapter.refresh(bookList);
				}
				if (bsr.getData().size() == 0) {
					emptyLayout.showEmpty();
				}
			} else if (MyConstans.objectNotNull(bsr)) {
				UIHelper.ToastMessage(mActivity, bsr.getMsg());
			}
			pv.onRefreshComplete();
			break;
		}
	}
	/**
	 * Every failed flag shows the error view; a failed pull-up (flag 4) steps pageNo back.
	 */
	@Override
	public void onFaileResult(String str, int flag) {
		super.onFaileResult(str, flag);
		Tools.getString(MyApplication.getToken(), Base64.decode(str));
		if (flag == 4) {
			pageNo--;
		}
		emptyLayout.showError();
		pv.onRefreshComplete();
	}
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// A pull-down always starts again from page 1.
		this.pageNo = 1;
		loadData(URLs.COLECT, 5, pageNo);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Incremented before the request is sent. The failure path steps it back if the load
		// fails.
		this.pageNo++;
		loadData(URLs.COLECT, 4, pageNo);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(mActivity, BookDetailActivity.class);
		// Position is offset by the list's header row.
		intent.putExtra("bookUserId", bookList.get(position - 1).getId());
		startActivity(intent);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}

}
