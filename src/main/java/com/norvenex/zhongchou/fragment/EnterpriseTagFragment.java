/*
 * Lists the books of a chosen category in a pull-to-refresh list inside EnterpriseListActivity's
 * pager. The view tree is inflated once in onCreate and re-parented in onCreateView. Becoming
 * visible starts the enterprise tag request (flag 7), whose result is only logged. Picking a
 * category in the grid or a tag sets currentCategoryID and loads page 1 with flag 6; pulling down
 * reloads page 1 (flag 5) and pulling up fetches the next page (flag 4). Each request's flag picks
 * the branch in onSuccessResult or onFaileResult, and these share bookList, pageNo and LOADSTATE.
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
import android.util.Log;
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
import com.norvenex.zhongchou.EnterpriseListActivity;
import com.norvenex.zhongchou.MyApplication;
import com.norvenex.zhongchou.R;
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
public class EnterpriseTagFragment extends BaseListviewFragement implements
		TagCloudView.TagClickSetting {
	// 外部activity
	public EnterpriseListActivity mActivity;

	private MyApplication mApplication;
	// 当前页码
	private int pageNo = 1;

	// 默认展示书籍的个数
	private int DefaultPageSize = 10;

	// 数据源
	private List<BookList> bookList = new ArrayList<BookList>();
	// 适配器
	private BookListAdapter bookListAdapter;
	/**
	 * Holds the most recent parsed book response; each book branch of onSuccessResult overwrites
	 * it.
	 */
	BookListResult bsr;

	private static final int DATA_MORE = 1;
	private static final int DATA_REFRESH = 0;
	private static int DATA_LOADSTATE = DATA_REFRESH;
	// 分类
	private static final String CATEGORY = "category";
	private static final int CATEGROY_LOAD = 7;
	private View mParentView;

	ProgressBar bar;
	PullToRefreshListView pv;
	ImageButton btn_explan;
	private List<Category> cateList;
	private GridView mGridView;
	private PopupWindow catePopup;
	/**
	 * Set by a grid item click or a tag click, then sent as the classid parameter of every book
	 * request.
	 */
	private String currentCategoryID;
	FrameLayout mFrameLayout;

	/**
	 * Given to the constructor and passed on to BookListAdapter each time the adapter is rebuilt.
	 */
	private int urlTag = 0;
	private TagCloudView mTagCloudView;
	// 加载状态
	private int LOADSTATE = 0;
	/**
	 * LOADSTATE starts at 0, which equals LOADFAIL, so the first time the page becomes visible it
	 * is set up the same way as after a failed load; onSuccessResult sets LOADSUCCESS and
	 * onFaileResult sets LOADFAIL again.
	 */
	private int LOADSUCCESS = 1;
	private int LOADFAIL = 0;
	// call cache file
	public static final String CACHE_FILE_NAME = "booklist";
	public static final String CACHE_FILE_MYNIBER = "bookNiberList";
	public static final String CACHE_FILE_MYCOLLECT = "bookCollectList";
	public static final String CACHE_FILE_MYPUB = "bookPubList";
	public static final String CACHE_FILE_MYCATE = "bookCateList";
	private Category category;

	@SuppressLint("ValidFragment")
	public EnterpriseTagFragment() {

	}

	/**
	 * Keeps the category and the adapter tag on the instance; the no-argument constructor leaves
	 * urlTag at 0.
	 */
	@SuppressLint("ValidFragment")
	public EnterpriseTagFragment(Category category, int tag) {
		this.category = category;
		this.urlTag = tag;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the fragment is attached to any other activity
		// type.
		mActivity = (EnterpriseListActivity) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Relies on mActivity, which onAttach has already set, because the fragment lifecycle runs
		// onAttach before onCreate.
		mApplication = (MyApplication) mActivity.getApplication();
		LayoutInflater inflater = mActivity.getLayoutInflater();
		// The pager is passed only so the root gets layout params; with attachToRoot false, the
		// tree is kept in mParentView and reused.
		mParentView = inflater.inflate(R.layout.fragment_categroy,
				(ViewGroup) mActivity.findViewById(R.id.pager), false);
		pv = (PullToRefreshListView) mParentView
				.findViewById(R.id.pull_refresh_list);
		bar = (ProgressBar) mParentView.findViewById(R.id.progressbar);
		btn_explan = (ImageButton) mParentView.findViewById(R.id.btn_explan);
		mGridView = (GridView) mParentView.findViewById(R.id.item_gv);
		mFrameLayout = (FrameLayout) mParentView.findViewById(R.id.framelayout_content);
		btn_explan.setOnClickListener(this);
	}

	@Override
	protected void onCreateView(Bundle savedInstanceState) {
		super.onCreateView(savedInstanceState);
		// The cached view may still sit in the parent from an earlier onCreateView, so it is
		// detached before being set as content again.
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
		case R.id.btn_explan:
			// Expands the category grid and hides the button that opened it; a grid click reverses
			// both.
			mGridView.setVisibility(View.VISIBLE);
			btn_explan.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) { // 选中当前页面的逻辑

			if (btn_explan != null) {
				btn_explan.setVisibility(View.GONE);
			}
			// pv stays null until onCreate has run, so visibility hints that arrive earlier do
			// nothing here.
			if (pv != null) {
				// Re-initialises pull in both directions and the 32 px divider spacing when the
				// last load failed, and also on first display.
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

		// Each category becomes a Tag carrying its name, a fixed value of 2 and its id.
		for (int i = 0; i < cateList.size(); i++) {
			tempList.add(new Tag(cateList.get(i).name, 2, cateList.get(i)
					.getId()));
		}
		return tempList;
	}

	private void showListView() {
		pv.onRefreshComplete();
		// isCancel comes from the base class; while it is set, no tag request is sent.
		if (!isCancel) {
			loadCategroyData(CATEGROY_LOAD, pageNo);
		}
	}

	/**
	 * 初始化适配器
	 */
	private void initAdpater(List<BookList> bookList) {
		// The adapter receives the bookList reference itself, so later clear or addAll calls on
		// that list followed by refresh update the same data.
		bookListAdapter = new BookListAdapter(mActivity, bookList,urlTag);
		lv.setAdapter(bookListAdapter);

		// 刷新图片消失
		pv.onRefreshComplete();

	}

	/**
	 * 请求书籍的刷新数据
	 * 
	 * @param loading
	 *            ：判断请求的是上拉刷新还是下拉刷新
	 * @param pageNo
	 *            ：页码
	 */
	private void loadBookData(int loading, int pageNo) {

		Map<String, String> params = new HashMap<String, String>();
		params.put("page", pageNo + "");
		params.put("pagesize", DefaultPageSize + "");
		params.put("classid", currentCategoryID);
		params.put("lat", MyApplication.getLat()+"");
		params.put("lng", MyApplication.getLon()+"");
		params.put("isrented", "false");
		// Tools.getParamsQueryNew turns the map into the RequestParams the HTTP call sends.
		RequestParams rp = Tools.getParamsQueryNew(params,mActivity);

		// The loading value given to MyRequestCallBack is the flag that the switches in
		// onSuccessResult and onFaileResult branch on.
		MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.GET,
				URLs.ADD_MY_BOOK, rp, new MyRequestCallBack(this, loading,false));

	}

	/**
	 * 首先加载
	 * 
	 * @param loading
	 * @param pageNo
	 */
	private void loadCategroyData(int loading, int pageNo) {
		Map<String, String> params = new HashMap<String, String>();
		// The tag request sends no parameters of its own; pageNo is accepted but not used.
		RequestParams rp = Tools.getParamsQueryNew(params,mActivity);

		// The handle is stored in the base class field httpHandler, unlike the book requests.
		httpHandler = MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.GET,
				URLs.ENTERPRISE_TAG_URL, rp, new MyRequestCallBack(this, loading,false));

	}

	@Override
	public void onSuccessResult(String str, int flag) {
		super.onSuccessResult(str, flag);
		pv.onRefreshComplete();
		bar.setVisibility(View.GONE);
		LOADSTATE = LOADSUCCESS;
		// Each response body is Base64-decoded, then passed with the session token through
		// Tools.getString, before any JSON is parsed.
		String string = Tools.getString(MyApplication.getToken(),
				Base64.decode(str));
		switch (flag) {
		// Flag 3, initial load: the list is replaced with the page returned, cached, and a new
		// adapter is built.
		case 3:
			bsr = BookListResult.parseToT(string,
					BookListResult.class);
			if (MyConstans.objectNotNull(bsr) && bsr.getCode() == 0
					&& MyConstans.objectNotNull(bsr.getData())
					&& bsr.getData().size() > 0) {
				bookList = bsr.getData();
				MyApplication.getInstance().saveObject(bookList,
						CACHE_FILE_NAME);
				initAdpater(bookList);

			} else {
				emptyLayout.showEmpty();
			}
			break;
		// Flag 4, pull-up: the new page is appended to the existing list; if nothing comes back, a
		// "finished loading" toast is shown.
		case 4:
			bsr = BookListResult.parseToT(string,
					BookListResult.class);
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

			} else {
				UIHelper.ToastMessage(mActivity, "加载完毕");
			}
			break;

		// Flag 5, pull-down: the list is cleared and refilled with page 1.
		case 5:

			bsr = BookListResult.parseToT(string,
					BookListResult.class);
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

			} else if (MyConstans.objectNotNull(bsr) && bsr.getCode() == 0) {
				// Reached when the code is 0 but the data is null or empty: the old rows are
				// removed before the empty view is shown.
				clearBookData();
				emptyLayout.showEmpty();
			} else {
				// Any other non-null result carries a server message, which is shown as a toast.
				if (MyConstans.objectNotNull(bsr))
					UIHelper.ToastMessage(mActivity, bsr.getMsg());
			}
			break;
		// Flag 6, category switch: the list is replaced, or cleared and marked empty when no books
		// come back.
		case 6:
			bsr = BookListResult.parseToT(string,
					BookListResult.class);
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
				// A leftover empty view from an earlier empty category would otherwise cover the
				// new rows.
				if(emptyLayout.getEmptyView() != null){
					emptyLayout.getEmptyView().setVisibility(View.GONE);
				}
			} else {
				clearBookData();
				emptyLayout.showEmpty();
			}

			// The click handlers hide the list while the request runs, so it is shown again here
			// in both cases.
			pv.setVisibility(View.VISIBLE);
			
			break;
		// 企业标签数据，目前只打印日志
		case CATEGROY_LOAD:
			// Flag 7, CATEGROY_LOAD, comes from showListView.
			Log.d("devuser test", "enterprise Tag data = "+ string);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Empties the shared list in place, building an adapter first when none exists so the list
	 * still shows zero rows.
	 */
	private void clearBookData(){
		bookList.clear();
		if (bookListAdapter == null) {
			initAdpater(bookList);
		} else {
			bookListAdapter.refresh(bookList);
		}
	}

	/**
	 * 根据分类id去拉取书籍
	 * 
	 * @param cateList2
	 */
	private void initCatePagte(List<Category> cateList2) {

		// The final copy lets the click listener below read the same list the grid adapter shows.
		final List<Category> cateList = cateList2;
		MyCateListAdapter cateAdapter = new MyCateListAdapter(cateList);
		mGridView.setAdapter(cateAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				pageNo = 1;
				pv.setVisibility(View.GONE);
				bar.setVisibility(View.VISIBLE);
				mGridView.setVisibility(View.GONE);
				btn_explan.setVisibility(View.VISIBLE);
				bar.setVisibility(View.VISIBLE);
				// The id comes from the clicked grid position, for example position 2 selects
				// cateList.get(2).
				currentCategoryID = cateList.get(position).getId();
				loadBookData(6, pageNo);
			}
		});

	}

	@Override
	public void onFaileResult(String str, int flag) {

		super.onFaileResult(str, flag);
		bar.setVisibility(View.GONE);
		Tools.getString(MyApplication.getToken(),
				Base64.decode(str));
		switch (flag) {
		case 4:
			// Undoes the increment from onPullUpToRefresh: if a request for page 3 fails, pageNo
			// goes back to 2, so the next pull asks for page 3 again.
			pageNo--;
			UIHelper.ToastMessage(mActivity, "加载失败");
			break;
		case 5:
			UIHelper.ToastMessage(mActivity, "刷新失败");
			break;
		case 6:
			// A failed category switch leaves no stale rows from the previous category.
			clearBookData();
			break;
		default:
			break;
		}

		pv.onRefreshComplete();

		// 跳转到 拉取进来的页面
		pv.setVisibility(View.VISIBLE);
		// Marking the failure makes the next setUserVisibleHint(true) set the list up again and
		// retry.
		LOADSTATE = LOADFAIL;
		emptyLayout.showError();

	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-down always restarts at page 1 and replaces the list under flag 5.
		pageNo = 1;
		loadBookData(5, pageNo);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

		// pageNo is raised before the request so that the page sent is the next one; a failure or
		// an empty reply rolls it back where handled.
		pageNo++;
		loadBookData(4, pageNo);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(mActivity, BookDetailActivity.class);
		// The pull-to-refresh list reports positions with one row ahead of the data, so position 1
		// maps to bookList index 0.
		intent.putExtra("bookUserId", bookList.get(position - 1).getId());
		startActivity(intent);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void tagClick(String url) {

		pageNo = 1;
		pv.setVisibility(View.INVISIBLE);
		bar.setVisibility(View.VISIBLE);
		mTagCloudView.setVisibility(View.GONE);
		btn_explan.setVisibility(View.VISIBLE);
		bar.setVisibility(View.VISIBLE);
		// The tag's url string is used directly as the category id for the book request, as with a
		// grid click.
		currentCategoryID = url;
		loadBookData(6, pageNo);
	}

	/**
	 * Grid adapter for the category list; getItemId returns the position itself.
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
		public Object getItem(int position) {
			return cateList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("NewApi")
		@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new TextView is made on every call, and convertView is not reused.
			TextView tv = new TextView(mActivity);
			tv.setText(cateList.get(position).name);
			tv.setBackgroundResource(R.drawable.pop_btnsure_bg);
			tv.setGravity(Gravity.CENTER);
			tv.setPadding(7, 14, 7, 14);
			tv.setSingleLine();
			tv.setEllipsize(TextUtils.TruncateAt.END);
			tv.setTextColor(Color.parseColor("#999999"));
			return tv;
		}

	}

}
