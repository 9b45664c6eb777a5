/*
 * Shows a paged list of NearUser entries from the USER_BELISTENER endpoint in a pull-to-refresh
 * list, and opens a chat with the tapped user. Each time the view is created, page 1 is loaded
 * under flag 3; pulling down reloads page 1 (flag 5) and pulling up fetches the next page (flag
 * 4). onSuccessResult and onFaileResult branch on that flag and share nearUserList, pageNo and
 * LOADSTATE. A tap records the pair of users in MyDBAdapter when it is missing, then starts
 * IMDetailActivity.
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
import com.norvenex.zhongchou.entity.NearUser;
import com.norvenex.zhongchou.entity.NearUserResult;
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

public class FansFragment extends BaseListviewFragement {


	Activity mActivity;

	private MyApplication mApplication;
	private int pageNo = 1;

	private int defaultSize = 10;

	private View mParentView;

	// 数据源
	private List<NearUser> nearUserList = new ArrayList<NearUser>();
	private NearPeopleListAdapter nearPeopleAdapter;
	private NearUserResult nur;
	ProgressBar bar;
	PullToRefreshListView pv;

	private int LOADSTATE = 0;
	private int LOADSUCCESS = 1;
	private int LOADFAIL = 0;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The application and activity are stored here because onCreate needs mActivity to inflate
		// the layout.
		mApplication = (MyApplication) activity.getApplication();
		mActivity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is inflated once per fragment instance and reused whenever the view is
		// created again.
		LayoutInflater inflater = mActivity.getLayoutInflater();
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
		ViewGroup p = (ViewGroup) mParentView.getParent();
		if (p != null) {
			p.removeAllViewsInLayout();
		}
		setContentView(mParentView);
		// Every view creation resets to page 1 and reloads, so returning to this page refetches
		// the first page.
		pageNo = 1;
		loadData(3);
	}

	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) { // 选中当前页面的逻辑
			Log.v("message", "visible");
		} else {

			Log.v("message", "invisible");
		}
	}

	/**
	 * 初始化适配器
	 */
	private void initAdpater(List<NearUser> nearList) {
		// The adapter is built on the nearUserList field; every caller in this class passes that
		// same field.
		nearPeopleAdapter = new NearPeopleListAdapter(mActivity, nearUserList);
		lv.setDivider(null);
		lv.setAdapter(nearPeopleAdapter);
		pv.onRefreshComplete();
	}

	/**
	 * 
	 * @param loading
	 *            ：加载的类型
	 */
	private void loadData(int loading) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("pagesize", defaultSize + "");
		params.put("page", pageNo + "");

		RequestParams rp = Tools.getParamsQueryNew(params, mActivity);
		// The loading value is the flag that the switch in onSuccessResult uses, and it is checked
		// in onFaileResult.
		MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.GET, URLs.USER_BELISTENER,
				rp, new MyRequestCallBack(this, loading));
	}

	@Override
	public void onSuccessResult(String str, int flag) {
		super.onSuccessResult(str, flag);
		Log.v("fans", str);
		bar.setVisibility(View.GONE);
		pv.onRefreshComplete();
		LOADSTATE = LOADSUCCESS;
		String string = Tools.getString(MyApplication.getToken(),
				Base64.decode(str));
		switch (flag) {
		case 3:
			nur = NearUserResult.parseToT(string,
					NearUserResult.class);
			if (MyConstans.objectNotNull(nur) && nur.getCode() == 0
					&& MyConstans.objectNotNull(nur.data)
					&& nur.data.size() > 0) {
				// Flag 3 replaces the list reference with the parsed data.
				nearUserList = nur.data;
				initAdpater(nearUserList);
			} else {
				// A non-zero code shows the server message; a null parse or empty data shows the
				// empty view.
				if (MyConstans.objectNotNull(nur) && nur.getCode() != 0)
					UIHelper.ToastMessage(getActivity(), nur.getMsg());
				else {
					emptyLayout.showEmpty();
				}
			}
			break;
		case 4:
			// Flag 4 appends the next page to the current rows.
			nur = NearUserResult.parseToT(string, NearUserResult.class);
			if (MyConstans.objectNotNull(nur) && nur.getCode() == 0
					&& MyConstans.objectNotNull(nur.data)
					&& nur.data.size() > 0) {

				if (nearUserList == null) {
					nearUserList = new ArrayList<NearUser>();
				}
				nearUserList.addAll(nur.data);
				if (nearPeopleAdapter == null) {
					initAdpater(nearUserList);
				} else {
					nearPeopleAdapter.refresh(nearUserList);
				}
			} else {
				if (MyConstans.objectNotNull(nur) && nur.getCode() != 0)
					UIHelper.ToastMessage(getActivity(), nur.getMsg());
				else {
					emptyLayout.showEmpty();
				}
				// With no rows or an error, the page number is rolled back: pageNo goes 2→3 for
				// the request, then returns to 2, so the next pull asks for page 3 again.
				pageNo--;
			}

			break;
		case 5:
			nur = nur.parseToT(string,
					NearUserResult.class);
			// Unlike flags 3 and 4, this check allows an empty list, so a refresh that returns no
			// users clears the rows and then shows the empty view.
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
			} else {
				if (MyConstans.objectNotNull(nur) && nur.getCode() != 0)
					UIHelper.ToastMessage(getActivity(), nur.getMsg());
				else {
					emptyLayout.showEmpty();
				}

			}

			break;
		}
	}

	@Override
	public void onFaileResult(String str, int flag) {
		super.onFaileResult(str, flag);
		bar.setVisibility(View.GONE);
		Tools.getString(MyApplication.getToken(),
				Base64.decode(str));
		LOADSTATE = LOADFAIL;
		// Only a failed pull-up changes paging, by undoing the increment made in
		// onPullUpToRefresh.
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
		pageNo++;
		loadData(4);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions include one leading row ahead of the data, so position 1 is nearUserList index
		// 0.
		chat(nearUserList.get(position - 1));
	}

	/**
	 * 聊天界面
	 * 
	 * @param nearUser
	 */
	private void chat(NearUser nearUser) {
		// When startActivityLogin returns true, the chat is not opened.
		if (AnimUtils.startActivityLogin(this.getActivity())) {
			return;
		}
		// The user ids are compared ignoring case, so the current user cannot open a chat with
		// themselves.
		if (MyApplication.getId().equalsIgnoreCase(
				nearUser.Id)) {
			UIHelper.ToastMessage(this.getActivity(), "自己不能跟自己聊天。");
		} else {
			MyDBAdapter db = MyDBAdapter.getInstance(this.getActivity());

			// The pair is inserted only when it is not yet stored, so repeated taps do not add
			// duplicate rows.
			if (!db.isExistID(MyApplication.getId(),
					nearUser.Id)) {
				db.insert(MyApplication.getId(),
						nearUser.Id, nearUser.Username);
			}

			Intent in = new Intent();
			in.setClass(this.getActivity(), IMDetailActivity.class);
			IMMessage im = new IMMessage();
			im.msgType = 0;
			// The message is built with the tapped user as sender and the current user as
			// receiver, with msgType 0.
			im.fromUser = nearUser.Id;
			im.toUser = MyApplication.getId();
			in.putExtra("immsg", im);
			in.putExtra("nickname", nearUser.Username);
			startActivity(in);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

}
