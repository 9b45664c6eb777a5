/*
 * Shows the signed-in user's friend list in a pull-to-refresh list and opens a chat screen when a
 * row is tapped. The layout is inflated once in onCreate and attached in onCreateView, which also
 * starts the first request. loadData sends a GET for the friend list tagged with a flag.
 * MyRequestCallBack routes the reply back to onSuccessResult or onFaileResult with that flag,
 * which decides whether the rows are set, appended or replaced. nearUserList is shared by the
 * adapter and the click handler, so row positions map onto it.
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

/**
 * lv and emptyLayout, used below without being declared here, come from BaseListviewFragement.
 */
public class ContactFragment extends BaseListviewFragement {

	/**
	 * Reset to 1 on every pull-down refresh.
	 */
	private int pageNo = 1;
	private int defaultSize = 7;//默认
	PullToRefreshListView pv;
	ProgressBar bar;
	private NearPeopleListAdapter nearPeopleAdapter;
	/**
	 * Backing list for the adapter and for onItemClick: flag 3 replaces it, flag 4 appends to it,
	 * and flag 5 clears and refills it.
	 */
	private List<NearUser> nearUserList = new ArrayList<NearUser>();
	private NearUserResult nur;

	/**
	 * Set to LOADSUCCESS or LOADFAIL by the two result callbacks, so it follows the last reply.
	 */
	private int LOADSTATE = 0;//0 失败 1 成功
	private int LOADSUCCESS = 1;
	private int LOADFAIL = 0;
	Activity mActivity;
	private MyApplication mApplication;

	/**
	 * 获取应用context对象
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mApplication = (MyApplication) activity.getApplication();
		mActivity = activity;
	}
	
	private View mParentView;

	/**
	 * 初始化控件，可在加载界面内容前调用(自定义内容)
	 * @param savedInstanceState
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The view and its pull-to-refresh setup are built here once, so onCreateView can reuse
		// them when the view is created again; the pager is passed only for layout params, with
		// attachToRoot false.
		LayoutInflater inflater =mActivity.getLayoutInflater(); 
		mParentView = inflater.inflate(R.layout.fragment_neiber, (ViewGroup)mActivity.findViewById(R.id.pager), false);
		pv = (PullToRefreshListView) mParentView.findViewById(R.id.pull_refresh_list);
		bar = (ProgressBar) mParentView.findViewById(R.id.progressbar);
		initPVOnlyRefresh(pv);
		
	}
	
	
	/**
	 * 初始化view
	 */
	@Override
	protected void onCreateView(Bundle savedInstanceState) {
		super.onCreateView(savedInstanceState);
		// A View may have only one parent, so if mParentView is still attached from an earlier
		// creation it is detached before being set as content again.
		ViewGroup parent = (ViewGroup) mParentView.getParent();
		if (parent != null) {
			parent.removeAllViewsInLayout();
		}
		setContentView(mParentView);
		// Flag 3 marks the first load, and onSuccessResult handles it by setting the rows
		// outright.
		loadData(3);
	}
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			Log.v("message", "visible");
		} else {
			Log.v("message", "invisible");
		}
	}

	/**
	 * Builds a new adapter over the nearUserList field each time and also ends any running refresh
	 * animation.
	 */
	private void initAdpater(List<NearUser> nearList) {
		nearPeopleAdapter = new NearPeopleListAdapter(mActivity,
				nearUserList);
		lv.setDivider(null);
		lv.setAdapter(nearPeopleAdapter);
		pv.onRefreshComplete();
	}

	/**
	 * Sends only the current user id, wrapped by Tools.getParamsQueryNew; the flag travels in the
	 * callback so the reply can be told apart.
	 */
	private void loadData(int flag) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", MyApplication.getId());
		RequestParams rp =Tools.getParamsQueryNew(params, mActivity);
		MyApplication.getHttpUtilsInstance().send(HttpRequest.HttpMethod.GET,
				URLs.GET_FRIEND_LIST,
				rp,
				new MyRequestCallBack(this, flag));
	}

	@Override
	public void onSuccessResult(String result, int flag) {
		super.onSuccessResult(result, flag);
		bar.setVisibility(View.GONE);

		pv.onRefreshComplete();

		LOADSTATE = LOADSUCCESS;
		// The body is Base64-decoded and passed with the session token through Tools.getString
		// before JSON parsing.
		String string = Tools.getString(MyApplication.getToken(), Base64
				.decode(result));
		switch (flag) {
		case 3:
			nur = NearUserResult.parseToT(string, NearUserResult.class);
			// Rows are shown only for code 0 with a non-empty list; a non-zero code toasts the
			// server's message, and a null parse or an empty list shows the empty state.
			if (MyConstans.objectNotNull(nur) && nur.getCode() == 0
					&& MyConstans.objectNotNull(nur.data)
					&& nur.data.size() > 0) {
				nearUserList = nur.data;
				initAdpater(nearUserList);
			} else {
				if (MyConstans.objectNotNull(nur) &&nur.getCode() != 0) {
					UIHelper.ToastMessage(getActivity(), nur.getMsg());
				} else {
					emptyLayout.showEmpty();
				}
			}
			break;
		case 4:
			nur = NearUserResult.parseToT(string, NearUserResult.class);

			if (MyConstans.objectNotNull(nur) && nur.getCode() == 0
					&& MyConstans.objectNotNull(nur.data)
					&& nur.data.size() > 0) {
				if (nearUserList == null) {
					nearUserList = new ArrayList<NearUser>();
				}
				// Appends to the rows already held, and creates the adapter if none exists yet.
				nearUserList.addAll(nur.data);

				if (nearPeopleAdapter == null) {
					initAdpater(nearUserList);
				} else {
					nearPeopleAdapter.refresh(nearUserList);
				}

			} else {
				if (MyConstans.objectNotNull(nur) && nur.getCode() != 0) {
					UIHelper.ToastMessage(getActivity(), nur.getMsg());
				} else {
					emptyLayout.showEmpty();
				}
			}
			break;
		case 5:
			nur = NearUserResult.parseToT(string, NearUserResult.class);
			// Unlike flags 3 and 4, an empty list with code 0 still clears the rows, so a refresh
			// that returns nothing empties the screen and then shows the empty state.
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
				if (MyConstans.objectNotNull(nur) && nur.getCode() != 0) {
					UIHelper.ToastMessage(getActivity(), nur.getMsg());
				} else {
					emptyLayout.showEmpty();
				}
			}
			break;
		}

	}

	@Override
	public void onFaileResult(String result, int flag) {
		super.onFaileResult(result, flag);
		Tools.getString(MyApplication.getToken(), Base64
				.decode(result));

		// Whatever the flag, a failure hides the spinner, shows the error layout and stops the
		// pull animation.
		bar.setVisibility(View.GONE);
		LOADSTATE = LOADFAIL;
		emptyLayout.showError();
		pv.onRefreshComplete();

	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-down reloads the whole list with flag 5, replacing the current rows.
		pageNo = 1;
		loadData(5);

	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position counts the list's header row, so 1 is subtracted to index nearUserList; tapping
		// position 1 opens the chat for nearUserList.get(0).
		chat(nearUserList.get(position-1));

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	private void chat(NearUser near) {
		// The chat opens only when startActivityLogin returns false.
		if (!AnimUtils.startActivityLogin(getActivity())) {
			// Ids are compared case-insensitively, and a contact whose id matches the user's own
			// only gets a toast.
			if (MyApplication.getId().equalsIgnoreCase(near.Id)) {
				UIHelper.ToastMessage(getActivity(), "自己不能跟自己聊天。");
			} else {

				MyDBAdapter db = MyDBAdapter.getInstance(getActivity());
				// 判断数据库是否有该用户的记录
				if (!db.isExistID(MyApplication.getId(), near.Id)) {
					db.insert(MyApplication.getId(), near.Id, near.Username);
				}

				Intent in = new Intent();
				in.setClass(getActivity(), IMDetailActivity.class);
				// The message is addressed from the contact to the current user with type 0, and
				// it is passed with the contact's name to IMDetailActivity.
				IMMessage im = new IMMessage();
				im.msgType = 0;
				im.fromUser = near.Id;
				im.toUser = MyApplication.getId();
				in.putExtra("immsg", im);
				in.putExtra("nickname", near.Username);
				startActivity(in);
			}
		}
	}
}
