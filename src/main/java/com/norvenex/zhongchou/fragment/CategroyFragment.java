/*
 * Shows book categories as a grid and, once one is picked, that category's books in a
 * pull-to-refresh list, inside a LibraryActivity pager. The category list comes from the app
 * object cache when present and otherwise from GET_BOOK_CATEGORY. Each request passes a flag to
 * MyRequestCallBack, and onSuccessResult or onFaileResult switches on that flag: 4 appends the
 * next page, 5 and 6 replace the list, and 7 fills the category grid. pageNo, bookList, the
 * adapter and currentCategoryID are shared by these callbacks. The visibility of the grid, list,
 * progress bar and expand button decides whether categories or books are on screen.
 */
package com.norvenex.zhongchou.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zentania.tagin.Tag;
import com.zentania.tagin.TagCloudView;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.telrodex.util.UIHelper;
import com.norvenex.zhongchou.BookDetailActivity;
import com.norvenex.zhongchou.LibraryActivity;
import com.norvenex.zhongchou.MyApplication;
import com.norvenex.zhongchou.R;
import com.norvenex.zhongchou.adapter.BookListAdapter;
import com.norvenex.zhongchou.entity.BookList;
import com.norvenex.zhongchou.entity.BookListResult;
import com.norvenex.zhongchou.entity.Category;
import com.norvenex.zhongchou.entity.CategoryResult;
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
public class CategroyFragment extends BaseListviewFragement implements
		TagCloudView.TagClickSetting {
	/**
	 * Flag for the category-list request, handled by the last case in onSuccessResult.
	 */
	private static final int CATEGROY_LOAD = 7;
	private int pageNo = 1;
	private int DefaultPageSize = 10;
	private List<Category> cateList;
	private static final int DATA_REFRESH = 0;
	private static final int DATA_MORE = 1;
	private static final String CATEGORY = "category";
	private List<BookList> bookList = new ArrayList<BookList>();
	BookListResult bsr;
	private BookListAdapter bookListAdapter;
	public static final String CACHE_FILE_NAME = "booklist";
	public static final String CACHE_FILE_MYPUB = "bookPubList";
	public static final String CACHE_FILE_MYCOLLECT = "bookCollectList";
	public static final String CACHE_FILE_MYNIBER = "bookNiberList";
	public static final String CACHE_FILE_MYCATE = "bookCateList";
	private PopupWindow catePopup;
	private MyApplication mApplication;
	private View mParentView;
	private GridView mGridView;
	private TagCloudView mTagCloudView;
	private String currentCategoryID;
	public LibraryActivity mActivity;
	ProgressBar bar;
	private static int DATA_LOADSTATE = DATA_REFRESH;
	ImageButton btn_explan;
	PullToRefreshListView pv;
	FrameLayout mFrameLayout;
	private int urlTag = 0;
	/**
	 * Starts at 0, which equals LOADFAIL, so the first time the page becomes visible the list is
	 * still set up in setUserVisibleHint.
	 */
	private int LOADSTATE = 0;// 记录当前网络数据加载成功与失败

	private int LOADSUCCESS = 1;
	private int LOADFAIL = 0;

	private Category category;

	public CategroyFragment() {
	}

	@SuppressLint("ValidFragment")
	public CategroyFragment(Category category, int tag) {
		this.category = category;
		this.urlTag = tag;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (LibraryActivity) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mActivity must already be set by onAttach, because the application, the inflater and the
		// pager parent all come from it.
		mApplication = (MyApplication) mActivity.getApplication();
		LayoutInflater inflater = mActivity.getLayoutInflater();
		// The pager is passed only for layout parameters (attachToRoot is false), and the view is
		// built once here so that onCreateView can reuse it.
		mParentView = inflater.inflate(R.layout.fragment_categroy,
				(ViewGroup) mActivity.findViewById(R.id.pager), false);
		pv = (PullToRefreshListView) mParentView
				.findViewById(R.id.pull_refresh_list);
		bar = (ProgressBar) mParentView.findViewById(R.id.progressbar);
		btn_explan = (ImageButton) mParentView.findViewById(R.id.btn_explan);
		mGridView = (GridView) mParentView.findViewById(R.id.item_gv);
		mFrameLayout = (FrameLayout) mParentView
				.findViewById(R.id.framelayout_content);
		btn_explan.setOnClickListener(this);

	}

	@Override
	protected void onCreateView(Bundle savedInstanceState) {
		super.onCreateView(savedInstanceState);
		// 防止每次打开及进入重新加载
		ViewGroup p = (ViewGroup) mParentView.getParent();
		if (p != null) {
			p.removeAllViewsInLayout();
		}
		setContentView(mParentView);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// The expand button brings the category grid back over the book list and hides itself
		// until a category is picked again.
		case R.id.btn_explan:
			mGridView.setVisibility(View.VISIBLE);
			btn_explan.setVisibility(View.GONE);

			break;
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// pv is null until onCreate has run, which also guards the btn_explan access when the
		// pager sets the hint early.
		if (isVisibleToUser) {
			if (pv != null) {
				btn_explan.setVisibility(View.GONE);
				// The list is set up again only after a failed or not-yet-made load, so a
				// successful list is not reset each time the page is shown.
				if (LOADSTATE == LOADFAIL) {
					initPVBoth(pv);
					lv.setDivider(null);
					lv.setDividerHeight(32);
				}
				showListView();
			}
		}
	}

	private List<Tag> createTags(List<Category> cateList) {
		List<Tag> tempList = new ArrayList<Tag>();
		for (int i = 0; i < cateList.size(); i++) {
			tempList.add(new Tag(cateList.get(i).name, 2, cateList.get(i)
					.getId()));
		}
		return tempList;
	}

	private void showListView() {
		pv.onRefreshComplete();
		// Categories are cached under the R.string.book string key, the same key case 7 of
		// onSuccessResult saves to. With a cached list, no network request is made.
		cateList = (List<Category>) MyApplication.getInstance().readObject(
				getString(R.string.book));
		if (MyConstans.listNotNull(cateList)) {
			bar.setVisibility(View.GONE);
			mGridView.setVisibility(View.VISIBLE);
			initCatePagte(cateList);
		} else if (!isCancel) {
			loadCategroyData(CATEGROY_LOAD, pageNo);
		}
	}

	private void initAdpater(List<BookList> bookList) {
		// urlTag from the constructor is handed on to the adapter unchanged.
		bookListAdapter = new BookListAdapter(mActivity, bookList, urlTag);
		lv.setAdapter(bookListAdapter);
		pv.onRefreshComplete();
	}

	/** 加载藏书室的数据 **/
	private void loadBookData(int loading, int pageNo) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("page", "" + pageNo);
		params.put("pagesize", "" + DefaultPageSize);
		// classid comes from currentCategoryID, so this relies on a grid or tag click having set
		// that field before a pull-down or pull-up.
		params.put("classid", currentCategoryID);
		params.put("lat", "" + MyApplication.getLat());
		params.put("lng", MyApplication.getLon() + "");
		params.put("isrented", false + "");
		RequestParams rp = Tools.getParamsQueryNew(params, mActivity);
		MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.GET,
				URLs.ADD_MY_BOOK, rp,
				new MyRequestCallBack(this, loading, false));
	}

	/***
	 * 加载图书分类
	 */
	private void loadCategroyData(int loadging, int pageNo) {
		Map<String, String> params = new HashMap<String, String>();
		RequestParams rp = Tools.getParamsQueryNew(params, mActivity);
		// The handle is kept in httpHandler, a field that is not declared in this file.
		httpHandler = MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.GET,
				URLs.GET_BOOK_CATEGORY, rp,
				new MyRequestCallBack(this, loadging, false));
	}

	@Override
	public void onSuccessResult(String str, int flag) {
		super.onSuccessResult(str, flag);

		pv.onRefreshComplete();
		bar.setVisibility(View.GONE);
		LOADSTATE = LOADSUCCESS;

		// Every response is Base64-decoded and then passed with the app token through
		// Tools.getString before it is parsed.
		String string = Tools.getString(
				MyApplication.getToken(),
				Base64.decode(str));
		switch (flag) {
		// Flag 3 replaces bookList with the first page and caches it under CACHE_FILE_NAME. An
		// unusable result or an empty page shows the empty view.
		case 3:
			bsr = BookListResult.parseToT(string, BookListResult.class);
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
		// Flag 4 comes from a pull-up and appends to bookList. A parsed result with no usable data
		// only shows a toast, and pageNo keeps its incremented value.
		case 4:
			bsr = BookListResult.parseToT(string, BookListResult.class);
			if (MyConstans.objectNotNull(bsr) && bsr.getCode() == 0
					&& MyConstans.objectNotNull(bsr.getData())
					&& MyConstans.objectNotNull(bsr.getData())
					&& bsr.getData().size() > 0) {
				if (bookList == null) {
					bookList = new ArrayList<BookList>();
				}
				bookList.addAll(bsr.getData());
				if (bookListAdapter == null) {
					initAdpater(bookList);
				} else {
					bookListAdapter.refresh(bookList);
				}
			} else if (MyConstans.objectNotNull(bsr)) {
				UIHelper.ToastMessage(mActivity, "加载完毕");
			}
			break;
		// Flag 5 comes from a pull-down and refills bookList in place. A parsed result with a
		// nonzero code or no data shows the server message as a toast.
		case 5:
			bsr = BookListResult.parseToT(string,BookListResult.class);
			if (MyConstans.objectNotNull(bsr) && bsr.getCode() == 0
					&& MyConstans.objectNotNull(bsr.getData())
					&& bsr.getData().size() > 0) {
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
			} else if (MyConstans.objectNotNull(bsr)) {
				UIHelper.ToastMessage(mActivity, bsr.getMsg());
			}
			break;
		// Flag 6 comes from picking a category. It either replaces the list and hides any empty
		// view, or clears the list and shows the empty view. In both cases the list is made
		// visible again, because the click handler hid it.
		case 6:
			bsr = BookListResult.parseToT(string, BookListResult.class);
			if (MyConstans.objectNotNull(bsr) && bsr.getCode() == 0
					&& MyConstans.objectNotNull(bsr.getData())
					&& bsr.getData().size() > 0) {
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
				if(emptyLayout.getEmptyView()!=null){
					emptyLayout.getEmptyView().setVisibility(View.GONE);					
				}
			} else {
				clearBookData();
				emptyLayout.showEmpty();
			}
			pv.setVisibility(View.VISIBLE);
			break;
		// If the category list arrives with code 0 but empty, nothing is saved and the screen is
		// left as it is. Only a missing result or a nonzero code shows the empty view.
		case CATEGROY_LOAD:
			CategoryResult cfr = CategoryResult.parseToT(string, CategoryResult.class);
			if (MyConstans.objectNotNull(cfr) && cfr.getCode() == 0) {
				cateList = cfr.getData();
				if (MyConstans.listNotNull(cateList) && cateList.size() > 0) {
					MyApplication.getInstance().saveObject(cateList,
							getString(R.string.book));
					initCatePagte(cateList);
					mGridView.setVisibility(View.VISIBLE);
				}
			} else {
				emptyLayout.showEmpty();
			}
			break;
		}
	}

	/**
	 * Empties bookList and refreshes the adapter, creating one if none exists yet, so the rows of
	 * the previous category do not stay on screen.
	 */
	private void clearBookData() {
		bookList.clear();
		if (bookListAdapter == null) {
			initAdpater(bookList);
		} else {
			bookListAdapter.refresh(bookList);
		}
	}

	private void initCatePagte(final List<Category> cateList) {

		MyCateListAdapter cateAdapter = new MyCateListAdapter(cateList);
		mGridView.setAdapter(cateAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long id) {
				// The page resets to 1 because a new category starts its own paging. The list and
				// grid are hidden and the progress bar shown until flag 6 returns.
				pageNo=1;
				pv.setVisibility(View.GONE);
				bar.setVisibility(View.VISIBLE);
				mGridView.setVisibility(View.GONE);
				btn_explan.setVisibility(View.VISIBLE);
				bar.setVisibility(View.VISIBLE);
				currentCategoryID = cateList.get(position).getId();
				loadBookData(6, pageNo);

			}
		});

	}

	@Override
	public void onFaileResult(String str, int flag) {
		super.onFaileResult(str, flag);
		bar.setVisibility(View.GONE);
		Tools.getString(MyApplication.getToken(), Base64.decode(str));
		switch (flag) {
		case 4:
			// Undoes the increment made by the pull-up. For example, page 2 becomes 3 on the
			// pull-up and goes back to 2 on failure, so the next pull-up asks for page 3 again.
			pageNo--;
			UIHelper.ToastMessage(mActivity, "加载失败");
			break;
		case 5:
			UIHelper.ToastMessage(mActivity, "刷新失败");
			break;
		case 6:
			clearBookData();
			break;

		}
		pv.onRefreshComplete();
		pv.setVisibility(View.VISIBLE);
		// Marking the load as failed makes setUserVisibleHint set the list up again the next time
		// the page is shown.
		LOADSTATE = LOADFAIL;
		emptyLayout.showError();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		this.pageNo = 1;
		loadBookData(5, pageNo);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		this.pageNo++;
		loadBookData(4, pageNo);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(mActivity, BookDetailActivity.class);
		// Subtracts one so list position 1 reads bookList index 0, matching the single row the
		// list reports ahead of its data.
		intent.putExtra("bookUserId", bookList.get(position - 1).getId());
		startActivity(intent);
	}

	@Override
	public void onScrollStateChanged(AbsListView arg0, int arg1) {

	}

	@Override
	public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {

	}

	/**
	 * Backs the category grid from the list passed to its constructor. Item ids are simply the
	 * positions.
	 */
	class MyCateListAdapter extends BaseAdapter {
		private List<Category> cateList;

		public MyCateListAdapter(List<Category> cateList) {
			this.cateList = cateList;
		}

		@Override
		public int getCount() {
			return cateList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return cateList.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@SuppressLint("NewApi")
		@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			// A new TextView is built for every call and the recycled view argument is not used,
			// so each cell is always styled from scratch.
			TextView tv = new TextView(mActivity);
			tv.setText(cateList.get(arg0).name);
			tv.setBackgroundResource(R.drawable.pop_btnsure_bg);
			tv.setGravity(Gravity.CENTER);
			tv.setPadding(7, 14, 7, 14);
			tv.setSingleLine();
			tv.setEllipsize(TextUtils.TruncateAt.END);
			tv.setTextColor(Color.parseColor("#999999"));
			return tv;
		}

	}

	@Override
	public void tagClick(String url) {
		pageNo = 1;
		pv.setVisibility(View.INVISIBLE);
		bar.setVisibility(View.VISIBLE);
		mTagCloudView.setVisibility(View.GONE);
		btn_explan.setVisibility(View.VISIBLE);
		bar.setVisibility(View.VISIBLE);
		currentCategoryID = url;
		loadBookData(6, pageNo);
	}

}
