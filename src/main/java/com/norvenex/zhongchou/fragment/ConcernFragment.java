/*
 * Lists the users the current user follows in a pull-to-refresh list, ten per page, and opens a
 * chat when a row is tapped. The view tree is inflated once in onCreate and reused by
 * onCreateView, which sends the first request with flag 3. Pull-down, and the shared
 * MyApplication.concernRfresh flag checked on resume and when the page becomes visible, reload
 * page 1 with flag 5; pull-up appends the next page with flag 4. onSuccessResult and onFaileResult
 * switch on that flag and share pageNo, nearUserList and the adapter. Tapping a row records the
 * conversation in MyDBAdapter before starting IMDetailActivity.
 */
package com.norvenex.zhongchou.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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
import com.tencent.android.talk.IMMessage;
import com.telrodex.util.UIHelper;
import com.norvenex.zhongchou.MyApplication;
import com.norvenex.zhongchou.R;
import com.norvenex.zhongchou.adapter.NearPeopleListAdapter;
import com.norvenex.zhongchou.entity.ConcernResult;
import com.norvenex.zhongchou.entity.NearUser;
import com.norvenex.zhongchou.entity.URLs;
import com.norvenex.zhongchou.utils.AnimUtils;
import com.norvenex.zhongchou.utils.Base64;
import com.norvenex.zhongchou.utils.MyConstans;
import com.norvenex.zhongchou.utils.MyRequestCallBack;
import com.norvenex.zhongchou.utils.Tools;
import com.norvenex.zhongchou.xgtalk.IMDetailActivity;
import com.norvenex.zhongchou.xgtalk.MyDBAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConcernFragment extends BaseListviewFragement {

	private NearPeopleListAdapter nearPeopleAdapter;
	private ConcernResult nur;
	private int pageNo = 1;
	/**
	 * Page size sent with every request.
	 */
	private int defaultSize=10;
	private List<NearUser> nearUserList = new ArrayList<NearUser>();
	private MyApplication mApplication;
	Activity mActivity;
	PullToRefreshListView pv;
	ProgressBar bar;
	private View mParentView;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mApplication = (MyApplication) activity.getApplication();
		mActivity = activity;
		// Clears the shared reload request on attach, so only a later setting of concernRfresh
		// makes onResume or setUserVisibleHint reload.
		MyApplication.concernRfresh=false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = mActivity.getLayoutInflater();
		// Inflated without attaching, using the activity's pager for layout parameters. The same
		// view is kept so that repeated onCreateView calls reuse it instead of inflating again.
		mParentView = inflater.inflate(R.layout.fragment_neiber,
				(ViewGroup) mActivity.findViewById(R.id.pager), false);
		pv = (PullToRefreshListView) mParentView
				.findViewById(R.id.pull_refresh_list);
		bar = (ProgressBar) mParentView.findViewById(R.id.progressbar);
		initPVBoth(pv);
	}

	@Override
	protected void onCreateView(Bundle savedInstanceState) {
		super.onCreateView(savedInstanceState);
		// A view can have only one parent, so the kept view is detached from any earlier container
		// before it is set again.
		ViewGroup p = (ViewGroup) mParentView.getParent();
		if (p != null)
			p.removeAllViewsInLayout();
		setContentView(mParentView);
		loadData(3);
	}

	private void initAdpater(List<NearUser> nearList) {
		// The adapter wraps the nearUserList field, which the flag 4 and 5 branches later change
		// in place before calling refresh.
		nearPeopleAdapter = new NearPeopleListAdapter(mActivity, nearUserList);
		lv.setDivider(null);
		lv.setAdapter(nearPeopleAdapter);
		pv.onRefreshComplete();
	}

	@Override
	public void onScrollStateChanged(AbsListView absListView, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		Log.v("refresh", "setUserVisibleHint");
		// Reloads with flag 5 from page 1, as pull-down does.
		if (isVisibleToUser && MyApplication.concernRfresh) {
			pageNo = 1;
			loadData(5);
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		Log.v("refresh", "onPause");
	}

	private void loadData(int refresh) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", MyApplication.getId());
		params.put("page", "" + pageNo);
		params.put("pagesize", "" + defaultSize);
		RequestParams rp = Tools.getParamsQueryNew(params, mActivity);
		MyApplication.getHttpUtilsInstance().send(
				HttpRequest.HttpMethod.GET, URLs.CONCERN_LIST, rp,
				new MyRequestCallBack(ConcernFragment.this,
						refresh));
	}

	@Override
	public void onSuccessResult(String response, int flag) {
		super.onSuccessResult(response, flag);
		// Hides the initial progress bar on the first reply, whatever its flag.
		bar.setVisibility(View.GONE);
		pv.onRefreshComplete();
		String string = Tools.getString(MyApplication.getToken(),
				Base64.decode(response));

		Log.v("visitor", "concernFragment---" + string);
		switch (flag) {
		case 3:

			// Flag 3 with a code of 0 and data takes the parsed list as nearUserList, and an empty
			// list shows the empty layout. A non-zero code shows the server message, and a parse
			// failure or missing data shows the empty layout.
			nur = ConcernResult.parseToT(string, ConcernResult.class);
			if (MyConstans.objectNotNull(nur) && nur.getCode() == 0
					&& MyConstans.objectNotNull(nur.data)) {
				nearUserList = nur.data;
				if (!MyConstans.objectNotNull(nearUserList)
						|| nearUserList.size() <= 0) {
					emptyLayout.showEmpty();
				} else {
					initAdpater(nearUserList);

				}
			} else if (MyConstans.objectNotNull(nur) && nur.getCode() != 0) {
				UIHelper.ToastMessage(getActivity(), nur.getMsg());
			} else {
				emptyLayout.showEmpty();
			}
			pv.onRefreshComplete();

			break;
		case 4:
			// Flag 4 appends the page to the current list and refreshes the adapter, creating the
			// list or adapter first if either is missing.
			nur = ConcernResult.parseToT(string, ConcernResult.class);
			if (MyConstans.objectNotNull(nur) && nur.getCode() == 0
					&& MyConstans.objectNotNull(nur.data)) {

				if (nearUserList == null) {
					nearUserList = new ArrayList<NearUser>();
				}
				nearUserList.addAll(nur.data);
				if (nearPeopleAdapter == null) {
					initAdpater(nearUserList);
				} else {
					nearPeopleAdapter.refresh(nearUserList);
				}

			} else if (MyConstans.objectNotNull(nur) && nur.getCode() != 0) {
				UIHelper.ToastMessage(getActivity(), nur.getMsg());
			} else {
				emptyLayout.showEmpty();
			}
			pv.onRefreshComplete();

			break;
		case 5:
			// Flag 5 empties and refills the same list object so the adapter sees the new rows on
			// refresh. A zero-length page shows the empty layout over it.
			nur = ConcernResult.parseToT(string, ConcernResult.class);
			if (MyConstans.objectNotNull(nur) && nur.getCode() == 0
					&& MyConstans.objectNotNull(nur.data)) {
				if (nearUserList == null) {
					nearUserList = new ArrayList<NearUser>();
				}
				nearUserList.clear();
				nearUserList.addAll(nur.data);
				if (nearPeopleAdapter == null) {
					initAdpater(nearUserList);
				} else {
					nearPeopleAdapter.refresh(nearUserList);
				}
				if (nur.data.size() == 0) {
					emptyLayout.showEmpty();
				}

			} else if (MyConstans.objectNotNull(nur) && nur.getCode() != 0) {
				UIHelper.ToastMessage(getActivity(), nur.getMsg());
			} else {
				emptyLayout.showEmpty();

			}

			break;
		default:
			break;
		}

	}

	@Override
	public void onFaileResult(String response, int flag) {
		super.onFaileResult(response, flag);
		Tools.getString(MyApplication.getToken(),
				Base64.decode(response));
		bar.setVisibility(View.GONE);
		// A failed append undoes the page that pull-up added, so the same page is requested next
		// time. For example, after pages 1 and 2, a failed page 3 leaves pageNo at 2.
		if (flag == 4) {
			pageNo--;
		}
		emptyLayout.showError();
		pv.onRefreshComplete();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		pageNo = 1;
		loadData(5);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		pageNo = pageNo + 1;
		loadData(4);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Row positions are one ahead of list indexes: position 1 chats with nearUserList.get(0).
		chat(nearUserList.get(position-1));
	}

	private void chat(NearUser nearUser) {
		// When AnimUtils.startActivityLogin returns true, nothing further happens here.
		if (AnimUtils.startActivityLogin(getActivity())) {
		} else {
			// Ids are compared ignoring case, and a match with the current user only shows a
			// toast.
			if (MyApplication.getId().equalsIgnoreCase(nearUser.Id)) {

				UIHelper.ToastMessage(getActivity(), "自己不能跟自己聊天。");
			} else {
				// 跟其中一个用户聊天
				// 插入数据库
				MyDBAdapter db = MyDBAdapter.getInstance(getActivity());
				// A conversation row for this pair, keyed by the current user's id and the other
				// user's id, is inserted only if none exists yet.
				if (!db.isExistID(MyApplication.getId(), nearUser.Id)) {
					db.insert(MyApplication.getId(), nearUser.Id,
							nearUser.Username);
				}
				Intent in = new Intent();
				in.setClass(getActivity(), IMDetailActivity.class);
				// The message passed to the chat screen has the other user as sender, the current
				// user as receiver and type 0.
				IMMessage im = new IMMessage();
				im.msgType = 0;
				im.fromUser = nearUser.Id;
				im.toUser = MyApplication.getId();
				in.putExtra("immsg", im);
				in.putExtra("nickname", nearUser.Username);
				startActivity(in);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Resuming reloads page 1 only while concernRfresh is set. This method does not clear the
		// flag, so each resume reloads again for as long as it stays set.
		if (MyApplication.concernRfresh) {
			pageNo = 1;
			loadData(5);
		}
	}
}
