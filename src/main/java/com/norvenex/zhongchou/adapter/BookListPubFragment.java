/*
 * Lists the books the user has published, paged five at a time from URLs.GET_BOOKLIST_PUB, with
 * pull-down refresh and pull-up paging. Views are inflated once in onCreate and reattached in
 * onCreateView, and loading starts when the fragment becomes visible while no load has yet
 * succeeded. Each request carries a flag that returns through MyRequestCallBack, so
 * onSuccessResult knows whether to fill (3), append (4) or replace (5) the shared bookList.
 * Tapping a row opens ScanBookInfoResultActivity in update mode, and a RESULT_OK return reloads
 * the list from page 1.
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
import com.norvenex.zhongchou.MyApplication;
import com.norvenex.zhongchou.R;
import com.norvenex.zhongchou.ScanBookInfoResultActivity;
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

/*
 *已发布列表
 */
public class BookListPubFragment extends BaseListviewFragement {
	/**
	 * Because LOADSTATE starts equal to LOADFAIL, the first time the fragment becomes visible it
	 * loads. After any successful response the visible hint no longer reloads, but after a failure
	 * it tries again.
	 */
	private int LOADSTATE = 0, LOADSUCCESS = 1, LOADFAIL = 0;
	private View mParentView;
	ProgressBar bar;
	PullToRefreshListView pv;
	BookListResult bsr;
	private int pageNo = 1;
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
		// The pager is used only as the source of layout params; false keeps the new view detached
		// until setContentView.
		this.mParentView = inflater.inflate(R.layout.pulltorefreshlistview,
				(ViewGroup) getActivity().findViewById(R.id.pager), false);
		pv = (PullToRefreshListView) mParentView
				.findViewById(R.id.pull_refresh_list);
		bar = (ProgressBar) mParentView.findViewById(R.id.progressbar);
	}

	@Override
	protected void onCreateView(Bundle savedInstanceState) {
		super.onCreateView(savedInstanceState);
		// The same mParentView is reused across view recreation, so any parent still holding it is
		// emptied first, which removes all of that parent's children.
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
		// Guards against the hint arriving before onCreate has found pv. Divider settings and pull
		// modes are applied just before each automatic load.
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
		// Tools.getParamsQueryNew turns the user id, page, page size and module into the request
		// parameters.
		RequestParams rp = Tools.getParamsQueryNew(params,getActivity());
		MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.GET,
				URLs.GET_BOOKLIST_PUB, rp,
				new MyRequestCallBack(this, flag, false));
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
		// Responses are Base64-decoded and passed through Tools.getString with the token before
		// BookListResult parses them.
		result = Tools.getString(MyApplication.getToken(),Base64.decode(result));
		switch (flag) {
		case 3:
			bsr = BookListResult.parseToT(result, BookListResult.class);
			// A non-empty data list with code 0 is needed to show rows; otherwise the empty layout
			// appears and any earlier bookList is kept.
			if (MyConstans.objectNotNull(bsr) && bsr.getCode() == 0
					&& MyConstans.objectNotNull(bsr.getData())
					&& bsr.getData().size() > 0) {
				bookList = bsr.getData();
				MyApplication.getInstance().saveObject(bookList, CACHE_FILE_NAME);
				initAdpater(bookList);
			} else {
				emptyLayout.showEmpty();
			}
			break;
		case 4:

			bsr = BookListResult.parseToT(result, BookListResult.class);
			// A null data list or a non-zero code ends paging with the toast. An empty but
			// non-null page is treated as success and leaves the rows unchanged.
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
				// Clearing the existing list instead of assigning a new one keeps the adapter and
				// onItemClick reading the same object. When the refresh comes back empty, the
				// earlier rows are not cleared even though the empty layout shows.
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
		// pageNo was raised only by the pull-up path, so other flags leave it alone; a failed page
		// 4 request puts it back to 3.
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
		// Starting again from page 1 keeps later pull-ups in step with the freshly replaced list.
		pageNo = 1;
		loadData(5);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Incremented before loading and stepped back in onFaileResult if the request fails.
		pageNo++;
		loadData(4);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(mApplication,
				ScanBookInfoResultActivity.class);
		// The list position is one ahead of the bookList index, so position 2 reads bookList entry
		// 1. The book, its row id and the update flag all go to the edit screen.
		intent.putExtra("book", bookList.get(position - 1).getBook());
		intent.putExtra("bookuserid", bookList.get(position - 1).getId());
		intent.putExtra("update", true);
		// Started from this fragment, so the activity passes the result on to onActivityResult below.
		startActivityForResult(intent, 4097);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK answer to request 4097 reloads; a cancelled edit leaves the list as it
		// is.
		if (requestCode == 4097
				&& resultCode == Activity.RESULT_OK) {
			pageNo = 1;
			loadData(5);
		}
	}
}
