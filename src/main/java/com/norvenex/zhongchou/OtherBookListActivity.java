/*
 * Shows a paged, pull-to-refresh list of books, either for another user given by the launching
 * intent's "userId" extra or, when the "myBook" extra is true, from a second endpoint. onCreate
 * reads the extras, binds the views, configures the list and starts the first request. Every
 * request sends the current pageNo with a page size of 10, and its callback is tagged LOAD,
 * LOAD_MORE or REFERSH. onSuccessResult decodes the reply and uses that tag to replace, append to
 * or reset the shared bookList behind one adapter. Pulls on the list move pageNo, failed page
 * steps are undone, and tapping a row opens that book's detail screen.
 */
package com.norvenex.zhongchou;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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

public class OtherBookListActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener2<ListView> {

	
	private MyApplication mApplication;
	PullToRefreshListView pv;
	ProgressBar bar;

	public ListView lv;
	LinearLayout back;

	public EmptyLayout emptyLayout;
	
	/**
	 * One-based page counter sent with each request: pull-down resets it to 1, pull-up increments
	 * it before asking, and a failed load-more decrements it back so the same page is asked for
	 * next time.
	 */
	private int pageNo = 1; 
	private int defaultSize = 10;
	private static final String CACHE_FILE_NAME = "他人图书";
	private boolean isMyBook = false;//安我的图书加载
	

	/**
	 * Request modes handed to the callback and switched on in the result handlers: LOAD for the
	 * first fetch, LOAD_MORE for the next page, REFERSH for a pull-down reload.
	 */
	public static final int LOAD = 3;
	public static final int LOAD_MORE = 4;
	public static final int REFERSH = 5;
	
	private int LOADSTATE = 0;
	private int LOADSUCCESS = 1;
	private int LOADFAIL = 0;
	
	private String userId = "";//他人Id
	private BookListAdapter bookListAdapter;
	/**
	 * Shared backing list for the adapter: replaced on LOAD, appended to on LOAD_MORE, cleared and
	 * refilled on REFERSH; row clicks index into it.
	 */
	private List<BookList> bookList;
	BookListResult bsr;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userId = getIntent().getStringExtra("userId");
		isMyBook = getIntent().getBooleanExtra("myBook", false);
		setContentView(R.layout.activity_other_book);
		initView();
		initPVBoth();
		// Runs after initPVBoth so that lv and emptyLayout exist before the reply handlers use
		// them.
		loadData(LOAD);
	}
	@SuppressWarnings("unchecked")
	private void loadData(int refresh) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("page", "" + pageNo);
		params.put("pagesize", "" + defaultSize);

		if(!isMyBook) {
			params.put("sellerid",userId);
			RequestParams rp = Tools.getParamsQueryNew(params, OtherBookListActivity.this);
			MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.GET, URLs.ADD_MY_BOOK,
					rp, new MyRequestCallBack(OtherBookListActivity.this, refresh, false));
		}else{
			RequestParams rp = Tools.getParamsQueryNew(params, OtherBookListActivity.this);
			MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.GET, URLs.GET_BOOKLIST_PUB,
					rp, new MyRequestCallBack(OtherBookListActivity.this, refresh, false));
		}
	}
	
	public void initPVBoth() {
		// Lets the list be pulled from both ends with this activity as listener, shows the
		// refreshing indicator for the initial load, and labels the bottom pull-up layout.
		pv.setMode(PullToRefreshBase.Mode.BOTH);
		pv.setOnRefreshListener(this);
		// 设置是否有刷新动画
		pv.setRefreshing(true);
		pv.getLoadingLayoutProxy(false,true).setPullLabel("上拉加载更多");
		pv.getLoadingLayoutProxy(false, true).setRefreshingLabel("加载中……");
		pv.getLoadingLayoutProxy(false, true).setReleaseLabel("释放加载更多");

		lv = pv.getRefreshableView();
		lv.setDivider(null);

		// The overlay wraps the inner list, so showEmpty and showError in the result handlers draw
		// over it.
		emptyLayout = new EmptyLayout(this, lv);
		pv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//跳到图书详情页
				Intent intent = new Intent(OtherBookListActivity.this,BookDetailActivity.class);
				// Click positions run one higher than bookList indexes, so row 1 maps to
				// bookList.get(0); the book's id is sent under "bookUserId".
				intent.putExtra("bookUserId", bookList.get(position-1).getId());
				startActivity(intent);
			}
		});
	}
	

	private void initView() {
		mApplication = MyApplication.getInstance();
		pv = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		bar = (ProgressBar) findViewById(R.id.progressbar);
		back = (LinearLayout) findViewById(R.id.layout_ib_back);
		back.setOnClickListener(this);
		userId = getIntent().getStringExtra("userId");
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.layout_ib_back:
			finish();
			break;
		default:
			break;
		}
	}
	

	@Override
	public void onSuccessResult(String response, int flag) {
		super.onSuccessResult(response, flag);
		// Base64-decodes the reply and passes it through Tools.getString with the token to get
		// JSON, then hides the progress bar and stops the refresh animation before branching on
		// the mode.
		String json = Tools.getString(MyApplication.getToken(),
				Base64.decode(response));
		bar.setVisibility(View.GONE);
		pv.onRefreshComplete();
		LOADSTATE = LOADSUCCESS;
		switch (flag) {
		case LOAD:
			bsr = BookListResult.parseToT(json, BookListResult.class);
			// A first load needs code 0 and at least one book; anything else shows the empty view.
			if (MyConstans.objectNotNull(bsr)
					&& bsr.getCode() == 0
					&& MyConstans.objectNotNull(bsr
							.getData()) && bsr.getData().size() > 0) {
				bookList = bsr.getData();
				initAdpater(bookList);
			} else {
				emptyLayout.showEmpty();
			}
			break;
		case LOAD_MORE:
			bsr = BookListResult.parseToT(json, BookListResult.class);
			if (MyConstans.objectNotNull(bsr)
					&& bsr.getCode() == 0
					&& MyConstans.objectNotNull(bsr
							.getData()) && bsr.getData().size() > 0) {
				// An earlier empty first load leaves bookList and the adapter unset, so both are
				// created here when first needed.
				if (bookList == null) {
					bookList = new ArrayList<BookList>();
				}
				bookList.addAll(bsr.getData());
				if (bookListAdapter == null) {
					initAdpater(bookList);
				} else {
					bookListAdapter.refresh(bookList);
				}
			} else if (MyConstans.objectNotNull(bsr)
					&& bsr.getCode() == 0
					&& MyConstans.objectNotNull(bsr
							.getData()) && bsr.getData().size() == 0) {
				UIHelper.ToastMessage(getApplicationContext(), "加载完毕");
			}else{
				// Any other reply undoes the increment from onPullUpToRefresh, e.g. a failed
				// request for page 3 sets pageNo back to 2.
				pageNo--;
				UIHelper.ToastMessage(getApplicationContext(), "加载失败");
			}
			break;
		case REFERSH:
			bsr = BookListResult.parseToT(
					json, BookListResult.class);
			// Unlike the other modes, an empty list is accepted here: the old rows are cleared and
			// the empty view is shown when nothing came back.
			if (MyConstans.objectNotNull(bsr)
					&& bsr.getCode() == 0
					&& MyConstans.objectNotNull(bsr
							.getData())) {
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
			}
			break;
		}
	}
	private void initAdpater(List<BookList> bookList) {
		// Builds a new adapter over the given list, with 1 as its third argument, and attaches it
		// to the list view.
		bookListAdapter = new BookListAdapter(this,bookList, 1);
		lv.setAdapter(bookListAdapter);
		pv.onRefreshComplete();
	}

	@Override
	public void onFaileResult(String response, int flag) {
		super.onFaileResult(response, flag);
		// Only load-more moved pageNo forward, so only it is rolled back; pull-down has already
		// reset it to 1.
		if (flag == LOAD_MORE) {
			pageNo--;
		}
		Tools.getString(MyApplication.getToken(),
				Base64.decode(response));
		bar.setVisibility(View.GONE);
		emptyLayout.showError();
		pv.onRefreshComplete();
	}
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> plv) {
		pageNo = 1;
		loadData(REFERSH);
	}
	
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> plv) {
		pageNo++;
		loadData(LOAD_MORE);
	}
}
