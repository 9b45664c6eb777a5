/*
 * Shows a paged book list inside LibraryActivity, where urlTag picks both the request endpoint and
 * the screen opened on item click. The first load starts when the fragment becomes visible and
 * runs initPVBoth and then loadData(3). After that, pull-down calls loadData(5) and pull-up calls
 * loadData(4). Each request's callback is built with that code, and onSuccessResult and
 * onFaileResult branch on the same values 3, 4 and 5. pageNo, bookList and bookListAdapter are the
 * state these paths share, and a RESULT_OK from an opened screen reloads the first page.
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
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.telrodex.util.UIHelper;
import com.norvenex.zhongchou.BookDetailActivity;
import com.norvenex.zhongchou.LibraryActivity;
import com.norvenex.zhongchou.MyApplication;
import com.norvenex.zhongchou.R;
import com.norvenex.zhongchou.ScanBookInfoResultActivity;
import com.norvenex.zhongchou.adapter.BookListAdapter;
import com.norvenex.zhongchou.entity.BookList;
import com.norvenex.zhongchou.entity.BookListResult;
import com.norvenex.zhongchou.entity.Category;
import com.norvenex.zhongchou.entity.URLs;
import com.norvenex.zhongchou.utils.Base64;
import com.norvenex.zhongchou.utils.MyConstans;
import com.norvenex.zhongchou.utils.MyRequestCallBack;
import com.norvenex.zhongchou.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("ValidFragment")
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class BookListFragment extends BaseListviewFragement {
	public static final String CACHE_FILE_MYCATE = "bookCateList";
	public static final String CACHE_FILE_MYCOLLECT = "bookCollectList";
	public static final String CACHE_FILE_MYNIBER = "bookNiberList";
	public static final String CACHE_FILE_MYPUB = "bookPubList";
	public static final String CACHE_FILE_NAME = "booklist";
	PullToRefreshListView pv;
	private GridView mGridView;
	LibraryActivity mActivity;
	private PopupWindow catePopup;
	private View mParentView;
	private BookListAdapter bookListAdapter;
	private int pageNo = 1;
	/**
	 * Sent as pagesize with every request, so each page holds up to 10 books.
	 */
	private int DefaultPageSize = 10;
	/**
	 * 列表类型，决定请求的接口和点击后的跳转
	 */
	private int urlTag = 0;
	private MyApplication mApplication;
	// 分类列表
	private List<Category> cateList;
	private String searchContent = "";

	BookListResult bsr;

	public BookListFragment() {

	}

	ProgressBar bar;

	private List<BookList> bookList;

	@SuppressLint("ValidFragment")
	public BookListFragment(Category category, int tag) {
		this.category = category;
		this.urlTag = tag;
	}

	private Category category;
	/**
	 * 页面加载状态
	 */
	private int LOADSTATE = 0;
	/**
	 * 页面加载成功
	 */
	private int LOADSUCCESS = 1;
	/**
	 * 页面加载失败
	 */
	private int LOADFAIL = 0;
	/**
	 * 数据加载状态 0 初始状态 1 加载更多
	 */
	private static int DATA_LOADSTATE = 0;
	/**
	 * 数据刷新
	 */
	private static final int DATA_REFRESH = 0;
	/**
	 * 加载更多
	 */
	private static final int DATA_MORE = 1;

	// 获取LibraryActivity
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the fragment is attached to any other activity
		// type.
		mActivity = (LibraryActivity) activity;
	}// end of onAttach

	// 创建UI
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApplication = (MyApplication) mActivity.getApplication();
		LayoutInflater inflater = mActivity.getLayoutInflater();
		// Inflated once, with the pager passed only to supply layout params and not attached to
		// it; onCreateView reuses this same view every time.
		mParentView = inflater.inflate(
				R.layout.allraisepulltorefreshlistview,
				(ViewGroup) mActivity.findViewById(R.id.pager), false);
		pv = (PullToRefreshListView) mParentView
				.findViewById(R.id.pull_refresh_list);
		bar = (ProgressBar) mParentView.findViewById(R.id.progressbar);

	}// end of onCreate

	// 创建 view
	@Override
	protected void onCreateView(Bundle savedInstanceState) {
		super.onCreateView(savedInstanceState);
		// A view that already has a parent cannot be added again, so the old parent is emptied
		// first; note that this removes all of that parent's children, not just mParentView.
		ViewGroup parent = (ViewGroup) mParentView.getParent();
		if (parent != null)
			parent.removeAllViewsInLayout();
		setContentView(mParentView);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

	}

	/**
	 * [setUserVisibleHint Fragment跟着Pager变化，用户可见的时候调用，这里处理网络加载]
	 * 
	 * @param isVisibleToUser
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser && pv != null) {
			// LOADFAIL and the initial LOADSTATE are both 0, so the first time the page is shown
			// it loads. After a success it does not reload when shown again, while after a failure
			// it rebuilds the list setup and retries.
			if (LOADSTATE == LOADFAIL) {
				initPVBoth(pv);
				// Clears the divider set up by initPVBoth, so no divider is drawn between rows.
				lv.setDivider(null);
				showListView();
			}
		}
	}

	/**
	 * [showListView 加载列表]
	 */
	private void showListView() {
		bookList = new ArrayList<BookList>();
		pageNo = 1;
		// No request is sent when isCancel is set, leaving the list empty and at page 1.
		if(!isCancel){
			loadData(3);
		}
	}

	/**
	 * 初始化列表
	 * 
	 * @param bookList
	 *            初始化列表数据
	 */
	private void initAdpater(List<BookList> bookList) {
		bookListAdapter = new BookListAdapter(mActivity, bookList, urlTag);
		lv.setAdapter(bookListAdapter);
		pv.onRefreshComplete();
	}

	/**
	 * 加载网络数据
	 * 
	 * @param refersh
	 */
	private void loadData(final int refersh) {
		String urls;
		Map<String, String> params = new HashMap<String, String>();
		params.put("page", "" + pageNo);
		params.put("pagesize", "" + DefaultPageSize);

		RequestParams rp;
		// Every branch sends page and pagesize plus its own extras. A tag with no case here, such
		// as 2, sends nothing.
		switch (urlTag) {
		case 0:// 搜索书籍
			// Needs arguments carrying searchContent; without arguments getArguments() returns
			// null and this line throws.
			searchContent = getArguments().getString("searchContent");
			params.put("userid", MyApplication.getId());
			params.put("module", "book");
			params.put("keyword", searchContent);
			rp = Tools.getParamsQueryNew(params, mActivity);
			httpHandler = MyApplication
					.getHttpUtilsInstance()
					.send(HttpRequest.HttpMethod.GET, URLs.SEARCH, rp,
							new MyRequestCallBack(this, refersh, false));
			break;
		case 1:
			urls = URLs.ADD_MY_BOOK;
			// Latitude and longitude are sent as text, together with isrented=false.
			params.put("lat", "" + MyApplication.getLat());
			params.put("lng", MyApplication.getLon()+"");
			params.put("isrented", "false");
			rp = Tools.getParamsQueryNew(params, mActivity);
			httpHandler = MyApplication
					.getHttpUtilsInstance()
					.send(HttpRequest.HttpMethod.GET, urls, rp,
							new MyRequestCallBack(this, refersh, false));
			break;
		case 3:
			urls = URLs.GET_BOOKLIST_PUB;
			params.put("userid", MyApplication.getId());
			rp = Tools.getParamsQueryNew(params, mActivity);
			httpHandler = MyApplication
					.getHttpUtilsInstance()
					.send(HttpRequest.HttpMethod.GET, urls, rp,
							new MyRequestCallBack(this, refersh, false));
			break;
		case 4:// 我的租借
			urls = URLs.BOOK_RENT;
			params.put("userid", MyApplication.getId());
			params.put("tag", "renter");
			rp = Tools.getParamsQueryNew(params, mActivity);
			httpHandler = MyApplication
					.getHttpUtilsInstance()
					.send(HttpRequest.HttpMethod.GET, urls, rp,
							new MyRequestCallBack(this, refersh, false));
			break;
		case 5:// 我的出租
			urls = URLs.BOOK_RENT;
			params.put("userid", MyApplication.getId());
			params.put("tag", "owner");
			rp = Tools.getParamsQueryNew(params, mActivity);
			httpHandler = MyApplication
					.getHttpUtilsInstance()
					.send(HttpRequest.HttpMethod.GET, urls, rp,
							new MyRequestCallBack(this, refersh, false));
			break;
		case 6:// 我的收藏 
			urls = URLs.COLECT;
			params.put("userid", MyApplication.getId());
			params.put("module", "book");
			rp = Tools.getParamsQueryNew(params, mActivity);
			httpHandler = MyApplication
					.getHttpUtilsInstance()
					.send(HttpRequest.HttpMethod.GET, urls, rp,
							new MyRequestCallBack(this, refersh, false));
		default:
			break;
		}
	}

	// 网络请求回调
	@Override
	public void onSuccessResult(String t, int flag) {
		super.onSuccessResult(t, flag);
		bar.setVisibility(View.GONE);
		pv.onRefreshComplete();
		LOADSTATE = LOADSUCCESS;
		// The body is Base64-decoded and then passed with the token to Tools.getString before it
		// is parsed; the failure path decodes the same way.
		t = Tools.getString(MyApplication.getToken(), Base64.decode(t));
		switch (flag) {
		
		case 3:// 首次加载
			// A first load fills the list only when code is 0 and the data is non-empty; a null
			// result, nonzero code or empty list shows the empty layout instead.
			bsr = BookListResult.parseToT(t, BookListResult.class);
			if (MyConstans.objectNotNull(bsr) && bsr.getCode() == 0
					&& MyConstans.objectNotNull(bsr.getData()) && bsr.getData().size() > 0) {
				bookList = bsr.getData();
				initAdpater(bookList);
			} else {
				emptyLayout.showEmpty();
			}
			break;
		case 4:// 加载更多
			bsr = BookListResult.parseToT(t, BookListResult.class);
			if (MyConstans.objectNotNull(bsr) && bsr.getCode() == 0
					&& MyConstans.objectNotNull(bsr.getData()) && bsr.getData().size() > 0) {
				// The list and adapter are created here if a page-more reply arrives before any
				// first load succeeded.
				if (bookList == null) {
					bookList = new ArrayList<BookList>();
				}
				bookList.addAll(bsr.getData());
				if (bookListAdapter == null) {
					initAdpater(bookList);
				} else {
					bookListAdapter.refresh(bookList);
				}
			}// 已加载完毕
			else if (MyConstans.objectNotNull(bsr) && bsr.getCode() == 0
					&& MyConstans.objectNotNull(bsr.getData()) && bsr.getData().size() == 0) {
				// An empty page means there is nothing more, so the page number steps back. For
				// example, pageNo 3 returns nothing and drops to 2, so the next pull-up asks for
				// page 3 again.
				pageNo = pageNo - 1;
				UIHelper.ToastMessage(mActivity, "加载完毕");
			} 
			else {
				pageNo = pageNo - 1;
				UIHelper.ToastMessage(mActivity, "加载失败");
			}

			break;
		case 5:// 下拉刷新
			// 初始化adpater
			bsr = BookListResult.parseToT(t, BookListResult.class);
			// Unlike the first load, code 0 with an empty list is accepted here: the old rows are
			// cleared and then the empty layout is shown.
			if (MyConstans.objectNotNull(bsr) && bsr.getCode() == 0
					&& MyConstans.objectNotNull(bsr.getData())) {
				if (bookList == null) {
					bookList = new ArrayList<BookList>();
				}
				bookList.clear();
				bookList.addAll(bsr.getData());
				if (bookListAdapter == null) {
					initAdpater(bookList);
				} else {
					bookListAdapter.refresh(bookList);
				}
				if (bsr.getData().size() == 0) {
					emptyLayout.showEmpty();
				}
			} else if (MyConstans.objectNotNull(bsr) && bsr.getCode() != 0) {
				// A parsed reply with a nonzero code shows the server's message rather than the
				// empty layout.
				UIHelper.ToastMessage(getActivity(), bsr.getMsg());
			} else {
				emptyLayout.showEmpty();
			}
			break;
		
		default:
			break;
		}

	}

	// 网络请求失败
	@Override
	public void onFaileResult(String t, int flag) {
		super.onFaileResult(t, flag);
		t = Tools.getString(MyApplication.getToken(), Base64.decode(t));
		bar.setVisibility(View.GONE);
		LOADSTATE = LOADFAIL;
		// Only a failed page-more request rolls pageNo back, so the next pull-up asks for the same
		// page again; setting LOADFAIL also makes the next visibility retry the full load.
		if (flag == 4) pageNo = pageNo - 1;
		emptyLayout.showError();
		pv.onRefreshComplete();
	}

	
	/**
	 * 项目下拉刷新
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Refresh always restarts from page 1, and the reply replaces the whole list.
		pageNo = 1;
		DATA_LOADSTATE = DATA_REFRESH;
		loadData(5);
	}

	/**
	 * 加载更多
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The page is advanced before the request; the failure and empty-reply paths undo this
		// step.
		pageNo = pageNo + 1;
		DATA_LOADSTATE = DATA_MORE;
		loadData(4);

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	// listview 单个item监听事件
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent;
		switch (urlTag) {
		case 0:// 书籍搜索
			intent = new Intent(mActivity, BookDetailActivity.class);
			// position is treated as one ahead of bookList, so tapping position 1 opens
			// bookList.get(0).
			intent.putExtra("bookUserId", bookList.get(position - 1).getId());
			intent.putExtra("tag", 0);
			startActivity(intent);
			break;
		case 1:
			intent = new Intent(mActivity, BookDetailActivity.class);
			intent.putExtra("bookUserId", bookList.get(position - 1).getId());
			intent.putExtra("tag", 1);
			startActivity(intent);
			break;
		case 2:
			break;
		case 3:// 新书发售
			intent = new Intent(mActivity, ScanBookInfoResultActivity.class);
			// The entry is passed with update set to true; its reply comes back through
			// onActivityResult with request code 106.
			intent.putExtra("book", bookList.get(position - 1).getBook());
			intent.putExtra("bookuserid", bookList.get(position - 1).getId());
			intent.putExtra("update", true);
			intent.putExtra("userimages", bookList.get(position - 1).userimages);
			startActivityForResult(intent, 106);
			break;
		case 4:// 我的租借
			intent = new Intent(mActivity, BookDetailActivity.class);
			// Tags 4 and 5 pass the nested book's id, while the other tags pass the entry's own
			// getId().
			intent.putExtra("bookUserId", bookList.get(position - 1).getBook().id);
			intent.putExtra("tag", 4);
			startActivity(intent);
			break;
		case 5:// 我的出租
			intent = new Intent(mActivity, BookDetailActivity.class);
			intent.putExtra("bookUserId", bookList.get(position - 1).getBook().id);
			intent.putExtra("tag", 5);
			startActivity(intent);
			break;
		case 6://我的收藏
			intent = new Intent(mActivity, BookDetailActivity.class);
			intent.putExtra("bookUserId", bookList.get(position - 1).getId());
			intent.putExtra("tag", 6);
			startActivity(intent);
		default:
			break;
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// requestCode is not checked, so any screen returning RESULT_OK reloads page 1 through the
		// pull-down path, which replaces the current rows.
		if (resultCode == Activity.RESULT_OK) {
			Log.v("BookListFragment", "onactivityresult");
			pageNo = 1;
			loadData(5);
		}
	}

}
