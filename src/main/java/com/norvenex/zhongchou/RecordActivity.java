/*
 * Shows the current user's money-flow records in a pull-to-refresh list, ten per page. onCreate
 * injects the views, sets the list to pull both ways and sends the first LOAD request. Pulling
 * down resets pageNo to 1 and sends REFERSH; pulling up raises pageNo and sends LOAD_MORE. Each
 * request carries its flag through MyRequestCallBack, and onSuccessResult Base64-decodes the body,
 * runs it through Tools.getString with the user token and parses a RecordResult. It then adopts,
 * appends to or replaces recordList according to that flag.
 */
package com.norvenex.zhongchou;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quadaren.emptylayout.EmptyLayout;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.socialize.utils.Log;
import com.telrodex.adapter.ListBaseAdapter;
import com.telrodex.util.UIHelper;
import com.telrodex.view.ViewHolder;
import com.norvenex.zhongchou.entity.RecordInfo;
import com.norvenex.zhongchou.entity.RecordResult;
import com.norvenex.zhongchou.entity.URLs;
import com.norvenex.zhongchou.utils.Base64;
import com.norvenex.zhongchou.utils.MyConstans;
import com.norvenex.zhongchou.utils.MyRequestCallBack;
import com.norvenex.zhongchou.utils.StringUtils;
import com.norvenex.zhongchou.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecordActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {
	private final String TAG = "RecordActivity";
	@ViewInject(R.id.pull_refresh_list)
	PullToRefreshListView pv;
	@ViewInject(R.id.layout_ib_back)
	LinearLayout back;
	/**
	 * One-based page counter shared by the pull listeners, loadData and the failure path; it is
	 * changed before each request is sent, so the request always reflects its current value.
	 */
	private int pageNo = 1;
	/**
	 * Sent as pagesize, so each request asks for at most ten records.
	 */
	private int defaultSize = 10;
	/**
	 * Every row loaded so far. The adapter keeps a reference to the list it was built with, so the
	 * REFERSH and LOAD_MORE branches change this object in place and then call refresh.
	 */
	private List<RecordInfo> recordList = new ArrayList<RecordInfo>();
	@ViewInject(R.id.progressbar)
	ProgressBar bar;
	/**
	 * These request flags are passed to MyRequestCallBack and come back as the flag argument of
	 * onSuccessResult and onFaileResult, where they choose how a response is merged.
	 */
	public static final int LOAD = 3;
	public static final int LOAD_MORE = 4;
	public static final int REFERSH = 5;
	public ListView lv;
	private RecordResult rr;
	private RecordAdapter mRecordAdapter;
	public EmptyLayout emptyLayout;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_record);
		ViewUtils.inject(this);
		back.setOnClickListener(this);
		initPVBoth(pv);
		loadData(LOAD);
	}

	/**
	 * Reads pageNo as it stands, so callers must set it first. For example, after two pull-ups
	 * from the first load the query carries page=3 and pagesize=10. The refresh argument is only
	 * echoed back to the callbacks.
	 */
	private void loadData(int refresh) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", MyApplication.getId());
		params.put("page", "" + pageNo);
		params.put("pagesize", "" + defaultSize);
		RequestParams rp = Tools.getParamsQueryNew(params, this);
		MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.GET, URLs.MONEY_FLOW, rp,
				new MyRequestCallBack(this, refresh, false));
	}

	/**
	 * Mode BOTH enables pull-down refresh and pull-up paging, and setRefreshing(true) shows the
	 * header while the first LOAD is in flight. The labels are set only on the end (footer)
	 * loading layout. Wrapping lv in an EmptyLayout lets the empty and error states replace the
	 * list.
	 */
	public void initPVBoth(PullToRefreshListView pv) {
		pv.setMode(PullToRefreshBase.Mode.BOTH);
		pv.setOnRefreshListener(this);
		pv.setRefreshing(true);
		pv.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多");
		pv.getLoadingLayoutProxy(false, true).setRefreshingLabel("");
		pv.getLoadingLayoutProxy(false, true).setReleaseLabel("释放加载更多");
		lv = pv.getRefreshableView();
		emptyLayout = new EmptyLayout(this, lv);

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

	/**
	 * Builds a fresh adapter around the given list and stops the refresh indicator; it is reached
	 * on the first successful data, or later when no adapter exists yet.
	 */
	private void initAdpater(List<RecordInfo> list) {
		mRecordAdapter = new RecordAdapter(this, list);
		lv.setAdapter(mRecordAdapter);
		pv.onRefreshComplete();
	}

	@Override
	public void onSuccessResult(String str, int flag) {
		super.onSuccessResult(str, flag);
		String string = Tools.getString(MyApplication.getToken(), Base64.decode(str));
		Log.v(TAG, "success>>>>" + string);
		// The progress bar is hidden whatever the flag.
		bar.setVisibility(View.GONE);
		switch (flag) {
		// First page: the server list itself becomes recordList. A missing result, a non-zero code
		// or an empty list shows the empty layout instead.
		case LOAD:
			rr = RecordResult.parseToT(string, RecordResult.class);
			if (MyConstans.objectNotNull(rr) && rr.getCode().intValue() == 0
					&& MyConstans.objectNotNull(rr.data)&& rr.data.size()>0) {
				recordList = rr.data;
				initAdpater(recordList);
			}else{
				emptyLayout.showEmpty();
			}
			break;
		// An append can arrive before any adapter exists, for example when the first LOAD came
		// back empty, so the adapter is created here on demand.
		case LOAD_MORE:
			rr = RecordResult.parseToT(string, RecordResult.class);
			if (MyConstans.objectNotNull(rr) && rr.getCode().intValue() == 0
					&& MyConstans.objectNotNull(rr.data)&& rr.data.size()>0) {
				if (recordList == null) {
					recordList = new ArrayList<>();
				}
				recordList.addAll(rr.data);
				if (mRecordAdapter == null) {
					initAdpater(recordList);
				} else {
					mRecordAdapter.refresh(recordList);
				}
			}else{
				// An unsuccessful or empty page leaves recordList and pageNo as they were and only
				// shows a toast.
				UIHelper.ToastMessage(this, "");
			}
			pv.onRefreshComplete();
			break;
		// Contents are replaced in place instead of reassigning recordList, so the list the
		// adapter holds stays the same object. If the refresh brings no data, the old rows stay in
		// the list but the empty layout is shown.
		case REFERSH:
			rr = RecordResult.parseToT(string, RecordResult.class);
			if (MyConstans.objectNotNull(rr) && rr.getCode().intValue() == 0
					&& MyConstans.objectNotNull(rr.data)&& rr.data.size()>0) {
				if (recordList == null) {
					recordList = new ArrayList<>();
				}
				recordList.clear();
				recordList.addAll(rr.data);
				if (mRecordAdapter == null) {
					initAdpater(recordList);
				} else {
					mRecordAdapter.refresh(recordList);
				}
				pv.onRefreshComplete();
			} else {
				pv.onRefreshComplete();
				emptyLayout.showEmpty();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onFaileResult(String str, int flag) {
		super.onFaileResult(str, flag);
		if (flag == LOAD_MORE) {
			pageNo--;
		}
		Tools.getString(MyApplication.getToken(), Base64.decode(str));
		bar.setVisibility(View.GONE);
		emptyLayout.showError();
		pv.onRefreshComplete();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// A pull-down always restarts from the first page.
		pageNo = 1;
		loadData(REFERSH);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		pageNo += 1;
		loadData(LOAD_MORE);
	}

	/**
	 * Binds each RecordInfo to an item_record row. convertView is inflated only when it is null
	 * and is otherwise reused, and the child views are looked up through ViewHolder.get.
	 */
	class RecordAdapter extends ListBaseAdapter<RecordInfo> {
		private List<RecordInfo> list;
		private Context context;

		public RecordAdapter(Context context, List<RecordInfo> list) {
			super(context, list);
			this.list = list;
			this.context = context;
		}

		@Override
		public View initView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_record, parent, false);
			}
			RecordInfo info = list.get(position);
			TextView title = (TextView) ViewHolder.get(convertView, R.id.item_record_title);
			TextView time = (TextView) ViewHolder.get(convertView, R.id.item_record_time);
			TextView use = (TextView) ViewHolder.get(convertView, R.id.item_record_use);
			TextView money = (TextView) ViewHolder.get(convertView, R.id.item_record_money);
			title.setText(info.Reason);
			use.setText(info.Remarks);
			// The time is formatted from the record's Addtime against the current clock.
			time.setText(StringUtils.formatTime(System.currentTimeMillis(), info.Addtime));
			// Only the magnitude is shown, so a Money of -25 and one of 25 display the same
			// number.
			if (info.Money < 0) {
				money.setText("" + (Math.abs(info.Money)));
			} else {
				money.setText("" + (info.Money));
			}
			return convertView;
		}
	}
}
