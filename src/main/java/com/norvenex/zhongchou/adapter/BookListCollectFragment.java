/*
 * Shows the books the user has collected in a pull-to-refresh list, fetched from URLs.COLECT five
 * at a time. The layout is inflated once in onCreate and reattached in onCreateView, and the first
 * load starts from setUserVisibleHint once the list exists and no load has yet succeeded. loadData
 * sends a GET for the current pageNo with a flag that MyRequestCallBack hands back to
 * onSuccessResult or onFaileResult: 3 fills the list, 4 appends a page and 5 replaces it. bookList
 * and bookListAdapter are shared by those branches and by onItemClick, which opens
 * BookDetailActivity for the tapped row.
 */
package com.norvenex.zhongchou.adapter;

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
import com.telrodex.util.UIHelper;
import com.norvenex.zhongchou.BookDetailActivity;
import com.norvenex.zhongchou.MyApplication;
import com.norvenex.zhongchou.R;
import com.norvenex.zhongchou.entity.BookList;
import com.norvenex.zhongchou.entity.BookListResult;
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

public class BookListCollectFragment extends BaseListviewFragement {
	/**
	 * LOADSTATE starts at 0, the same value as LOADFAIL, so the first visible-hint call triggers a
	 * load. Any successful response sets LOADSUCCESS, even an empty one, which stops further
	 * automatic loads.
	 */
	private int LOADSTATE = 0, LOADSUCCESS = 1, LOADFAIL = 0;
	private View mParentView;
	ProgressBar bar;
	PullToRefreshListView pv;
	BookListResult bsr;
	private int pageNo = 1;
	/**
	 * Sent as pagesize on every request, so each page holds at most five rows.
	 */
	private int defaultSize = 5;
	public static final String CACHE_FILE_NAME = "书籍发布";
	private List<BookList> bookList;
	private BookListAdapter bookListAdapter;
	private MyApplication mApplication;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mApplication = (MyApplication) activity.getApplication();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = getActivity().getLayoutInflater();
		// Passing false only borrows the pager's layout params; the view is attached later through
		// setContentView.
		this.mParentView = inflater.inflate(R.layout.pulltorefreshlistview,
				(ViewGroup) getActivity().findViewById(R.id.pager), false);
		pv = (PullToRefreshListView) mParentView
				.findViewById(R.id.pull_refresh_list);
		bar = (ProgressBar) mParentView.findViewById(R.id.progressbar);
	}

	@Override
	protected void onCreateView(Bundle savedInstanceState) {
		super.onCreateView(savedInstanceState);
		// mParentView is built once per fragment and may still sit in the parent from an earlier
		// onCreateView, so that parent is emptied before the view is set again.
		// removeAllViewsInLayout clears every child of that parent, not just this view.
		ViewGroup parent = (ViewGroup) this.mParentView.getParent();
		if (parent != null) {
			parent.removeAllViewsInLayout();
		}
		setContentView(mParentView);
	}

	public void showListView() {
		pageNo = 1;
		loadData(3);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// pv stays null until onCreate has run, and this hint can arrive before that, so the check
		// keeps the load from touching missing views.
		if (isVisibleToUser && pv != null && LOADSTATE == LOADFAIL) {
			initPVBoth(pv);
			lv.setDivider(null);
			lv.setDividerHeight(32);
			showListView();
		}
	}

	// flag: 3 = first load, 4 = load more, 5 = refresh
	private void loadData(int flag) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", MyApplication.getId());
		params.put("page", pageNo + "");
		params.put("pagesize", defaultSize + "");
		params.put("module", "book");
		RequestParams rp = Tools.getParamsQueryNew(params,getActivity());
		MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.GET,
				URLs.COLECT, rp, new MyRequestCallBack(this, flag, false));
	}

	private void initAdpater(List<BookList> list) {
		bookListAdapter = new BookListAdapter(getActivity(), list, 2);
		lv.setAdapter(bookListAdapter);
		pv.onRefreshComplete();
	}

	@Override
	public void onSuccessResult(String result, int flag) {
		super.onSuccessResult(result, flag);
		bar.setVisibility(View.GONE);
		LOADSTATE = LOADSUCCESS;
		// The body arrives Base64-encoded and goes through Tools.getString with the session token
		// before it is parsed.
		result = Tools.getString(MyApplication.getToken(),Base64.decode(result));
		switch (flag) {
		case 3:
			bsr = BookListResult.parseToT(result, BookListResult.class);
			// A first load counts as filled only when the code is 0 and the data list is
			// non-empty; any other outcome shows the empty layout and leaves bookList as it was.
			if (MyConstans.objectNotNull(bsr) && bsr.getCode() == 0
					&& MyConstans.objectNotNull(bsr.getData())
					&& bsr.getData().size() > 0) {
				// bookList holds the parsed result's own list object, so later appends and clears
				// change that same list.
				bookList = bsr.getData();
				MyApplication.getInstance().saveObject(bookList, CACHE_FILE_NAME);
				initAdpater(bookList);
			} else {
				emptyLayout.showEmpty();
			}
			break;
		case 4:

			bsr = BookListResult.parseToT(result, BookListResult.class);
			// Unlike the other branches there is no size check: an empty page appends nothing and
			// the adapter is redrawn with the same rows. The toast appears only when parsing
			// fails, the code is non-zero or the data is null.
			if (MyConstans.objectNotNull(bsr) && bsr.getCode() == 0
					&& MyConstans.objectNotNull(bsr.getData())) {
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
				UIHelper.ToastMessage(getActivity(), "加载完毕");
			}
			pv.onRefreshComplete();
			break;
		case 5:

			bsr = BookListResult.parseToT(result, BookListResult.class);
			if (MyConstans.objectNotNull(bsr) && bsr.getCode() == 0
					&& MyConstans.objectNotNull(bsr.getData())
					&& bsr.getData().size() > 0) {
				if (bookList == null) {
					bookList = new ArrayList<BookList>();
				}
				// The list is cleared and refilled in place rather than replaced, so the adapter
				// can keep the same list object. When the refresh returns no rows, the old rows
				// stay in the adapter while the empty layout is shown.
				bookList.clear();
				bookList.addAll(bsr.getData());
				MyApplication.getInstance().saveObject(bookList, CACHE_FILE_NAME);
				if (bookListAdapter == null) {
					initAdpater(bookList);
				} else {
					bookListAdapter.refresh(bookList);
				}
				pv.onRefreshComplete();
			} else {
				pv.onRefreshComplete();
				emptyLayout.showEmpty();
			}
			break;
		}
	}

	@Override
	public void onFaileResult(String result, int flag) {
		super.onFaileResult(result, flag);
		bar.setVisibility(View.GONE);
		LOADSTATE = LOADFAIL;
		// Only load-more moved pageNo forward, so only it is moved back. For example, a failed
		// request for page 3 resets pageNo to 2, and the next pull-up asks for page 3 again.
		if (flag == 4) {
			pageNo--;
		}
		emptyLayout.showError();
		pv.onRefreshComplete();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Resetting to 1 means a later pull-up asks for page 2 no matter how far earlier paging
		// went.
		pageNo = 1;
		loadData(5);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Advanced before the request; it is stepped back if that request fails, but not if the
		// page comes back empty.
		pageNo++;
		loadData(4);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(mApplication, BookDetailActivity.class);
		// Positions are shifted by one, so list position 1 maps to bookList index 0.
		intent.putExtra("bookUserId", bookList.get(position - 1).getId());
		getActivity().startActivity(intent);
	}
}
