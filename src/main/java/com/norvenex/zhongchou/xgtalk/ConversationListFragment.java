/*
 * Shows the user's chat conversations, read from DataHelper settings stored under the
 * DataHelper.USER_ID key. The list is reloaded by addNotify on resume (after 200 ms), on
 * pull-down, and whenever MsgListReceiver gets one of its two broadcasts. A long press can delete
 * a conversation. Deletion clears its unread count in MyDBAdapter, broadcasts UNREADCOUNT_CHANGE
 * (which this fragment also receives) and stores the shortened list back. A click opens
 * IMDetailActivity and cancels all pending notifications. On resume the fragment also logs in to
 * IMCloudManager unless a stored flag says a login already succeeded.
 */
package com.norvenex.zhongchou.xgtalk;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.tencent.android.talk.IMCloudCallback;
import com.tencent.android.talk.IMCloudManager;
import com.tencent.android.talk.IMMessage;
import com.telrodex.util.SharedPreferencesUtils;
import com.norvenex.zhongchou.MyApplication;
import com.norvenex.zhongchou.R;
import com.norvenex.zhongchou.fragment.BaseListviewFragement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ConversationListFragment extends BaseListviewFragement {

	private static final String ARG_NUM = "num";
	@ViewInject(R.id.chat_list)
	PullToRefreshListView listView;
	@ViewInject(R.id.no_msg_layout)
	LinearLayout noMsgLayout;
	private MyDBAdapter db;

	private MsgListReceiver updateListViewReceiver;
	private IMMsgAdapter adapter;
	int mNum; // Num from the bundle
	/**
	 * Filled in onActivityCreated from the NotificationService record count.
	 */
	private int allRecorders = 0; // total number of recorders on db
	private int firstItem; // first item of current screen
	private int lastItem; // last item of current screen
	private final int lineSize = 10;
	private int pageSize = 1;
	private boolean isLast = false;
	private NotificationService notificationService;
	private Handler mHandler = new Handler();

	public ConversationListFragment() {
		db = MyDBAdapter.getInstance(getActivity());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// set data
		mNum = getArguments() != null ? getArguments().getInt(ARG_NUM) : 1;
		IMCloudManager.start(getActivity().getApplicationContext());
	}

	@Override
	public void onCreateView(Bundle savedInstanceState) {
		this.setContentView(R.layout.fragment_pager_list);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initPVOnlyRefresh(listView);

		// The receiver registered here is unregistered in onDestroy. Both actions lead to
		// addNotify, so any part of the app sending them refreshes this list.
		updateListViewReceiver = new MsgListReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.qq.xgdemo.activity.IM_LISTVIEW");
		intentFilter.addAction("com.norvenex.zhongchou.UNREADCOUNT_CHANGE");
		getActivity().registerReceiver(updateListViewReceiver, intentFilter);
		notificationService = NotificationService.getInstance(getActivity());
		allRecorders = NotificationService.getInstance(getActivity()).getCount();

		adapter = new IMMsgAdapter(getActivity());
		Object object = DataHelper.getSettings(getActivity().getApplicationContext(), DataHelper.USER_ID);
		// Initial load: a stored list with entries is shown newest first. An empty or missing list
		// shows the empty-state layout instead. Unlike addNotify, this load keeps entries of type
		// 3 and leaves image content unchanged.
		if (object != null) {
			IMListInfo user = (IMListInfo) object;
			if (user.getUserAll().size() > 0) {
				listView.setVisibility(View.VISIBLE);
				adapter.setData(orderList(user.getUserAll()));
			} else {
				listView.setVisibility(View.GONE);
				noMsgLayout.setVisibility(View.VISIBLE);
			}
			lv.setDivider(null);
			lv.setAdapter(adapter);
		} else {
			listView.setVisibility(View.GONE);
			noMsgLayout.setVisibility(View.VISIBLE);
		}

		listView.onRefreshComplete();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Subtracts one from position because the listener's positions count one row
				// before the adapter's first item.
				IMMessage select = adapter.getItem(position - 1);
				Intent intent = new Intent();
				intent.setClass(ConversationListFragment.this.getActivity(), IMDetailActivity.class);
				intent.putExtra("immsg", select);
				getActivity().startActivity(intent);
				NotificationManager nm = (NotificationManager) getActivity().getSystemService(
						Context.NOTIFICATION_SERVICE);
				nm.cancelAll(); // cancel pending notification
			}
		});

		listView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {
				final String[] items = new String[] { "删除会话" };
				if (items.length > 0) {

					AlertDialog dialog = new AlertDialog.Builder(getActivity()).setItems(items,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									if (items[which].equals("删除会话")) {
										// The steps must run in this order. The unread count is
										// cleared while the entry is still in notifyList to read
										// its users from. The broadcast then lets badges and this
										// fragment refresh. The entry is removed from both the
										// adapter and notifyList. Finally the remaining notifyList
										// replaces the stored conversation list, and the
										// empty-state layout is shown once nothing is left.
										db.clearUnread(
												adapter.notifyList.get(position - 1).toUser,
												adapter.notifyList.get(position - 1).fromUser);// 清空未读消息数据
										/********* 发送未读信息变化的广播 *****************/
										Intent intent = new Intent();
										intent.setAction("com.norvenex.zhongchou.UNREADCOUNT_CHANGE");
										getActivity().sendBroadcast(intent);// sendBroadcast
										adapter.remove(adapter.getItem(position - 1)); // 删除此会话
										adapter.notifyList.remove(position - 1);
										if (adapter.notifyList.size() == 0) {
											listView.setVisibility(View.GONE);
											noMsgLayout.setVisibility(View.VISIBLE);
										}
										IMListInfo info = new IMListInfo();
										info.setUserAll(adapter.notifyList);
										// 清除并存储当前会话列表
										DataHelper.clearString(getActivity().getApplicationContext(),
												DataHelper.USER_ID);
										DataHelper.putSettings(getActivity().getApplicationContext(),
												DataHelper.USER_ID, info);
									}
								}
							}).create();
					dialog.setCanceledOnTouchOutside(true);
					dialog.show();
				}
				return true;
			}

		});
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d("daishihao test", "ConversationFragment onResume...........");
		// The 200 ms delay runs the reload and login after the resume has finished.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				addNotify();
				loginXGTalk();
			}
		}, 200);
	}

	private void loginXGTalk() {
		// Does nothing when the ACCOUNT_TICKET preference is empty, or when login_xgtalk_success
		// is already true. A failed login resets the flag, so the next resume tries again.
		String ticket = String.valueOf(SharedPreferencesUtils.getParam(getApplicationContext(), "ACCOUNT_TICKET", ""));
		if (!TextUtils.isEmpty(ticket)) {
			boolean isLogin = Boolean.parseBoolean(String.valueOf(SharedPreferencesUtils.getParam(
					getApplicationContext(), "login_xgtalk_success", false)));
			if (!isLogin) {
				IMCloudManager.login(getApplicationContext(), MyApplication.userId, ticket, new IMCloudCallback() {

					@Override
					public void onSuccess(Object result, int code) {
						Log.d("NorveNex", "登录成功！");
						// After a successful login, DataHelper.USER_ID is set to the current user,
						// so later reads of the conversation list use that key.
						DataHelper.USER_ID = MyApplication.userId;
						SharedPreferencesUtils.setParam(getApplicationContext(), "login_xgtalk_success", true);
					}

					@Override
					public void onFail(Object result, int code, String message) {
						Log.d("NorveNex", "登录失败！");
						Log.d("NorveNex", "arg0 = " + result);
						Log.d("NorveNex", "arg1 = " + code);
						Log.d("NorveNex", "arg2 = " + message);
						SharedPreferencesUtils.setParam(getApplicationContext(), "login_xgtalk_success", false);
					}
				});
			}
		}

	}

	/**
	 * reload the conversation list from the stored settings
	 */
	public void addNotify() {
		// Builds a new adapter on each call. When no list is stored at all, the old adapter and
		// visibility stay in place.
		adapter = new IMMsgAdapter(getActivity());

		Object object = DataHelper.getSettings(getActivity().getApplicationContext(), DataHelper.USER_ID);
		if (object != null) {
			IMListInfo user = (IMListInfo) object;
			ArrayList<IMMessage> list = new ArrayList<IMMessage>();
			Log.d("daishihao test", "conversationListFragment userall.size = " + user.getUserAll().size());
			if (user.getUserAll().size() > 0) {
				if (noMsgLayout.getVisibility() == View.VISIBLE) {
					noMsgLayout.setVisibility(View.GONE);
				}
				if (listView.getVisibility() == View.GONE) {
					listView.setVisibility(View.VISIBLE);
				}
				// Leaves out messages of type 3 and replaces the content of image messages
				// (contentType 1) with a text label. That change is made on the stored objects
				// themselves.
				for (IMMessage key : user.getUserAll()) {
					if (key.type != 3) {
						if (key.contentType == 1) {
							key.content = "图片";
						}
						list.add(key);
					}
				}
			} else {
				if (listView.getVisibility() == View.VISIBLE) {
					listView.setVisibility(View.GONE);
				}
				if (noMsgLayout.getVisibility() == View.GONE) {
					noMsgLayout.setVisibility(View.VISIBLE);
				}
			}
			adapter.setData(orderList(list));
			adapter.notifyDataSetChanged();
			lv.setDivider(null);
			lv.setAdapter(adapter);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(updateListViewReceiver);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 * receiver update message listview
	 */
	public class MsgListReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			addNotify();
		}

	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		addNotify();
		// Stops the pull-to-refresh indicator one second after the synchronous reload.
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				listView.onRefreshComplete();
			}
		}, 1000);
		

	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		// Uses position unshifted, unlike the click listener set in onActivityCreated.
		IMMessage select = adapter.getItem(position);
		Intent intent = new Intent();
		intent.setClass(this.getActivity(), IMDetailActivity.class);
		intent.putExtra("immsg", select);
		getActivity().startActivity(intent);
		NotificationManager nm = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancelAll(); // cancel pending notification
	}

	class CompareTime implements Comparator<IMMessage> {

		@Override
		public int compare(IMMessage lhs, IMMessage rhs) {
			// Compares the timestamps as decimal strings. That matches numeric order when both
			// have the same number of digits, for example 1500 and 1600. If either utime is 0 or
			// negative, the pair counts as equal.
			if (lhs.utime > 0 && rhs.utime > 0) {
				return String.valueOf(lhs.utime).compareTo(String.valueOf(rhs.utime));
			}
			return 0;
		}

	}

	/**
	 * Sorts userAll itself in ascending order, then copies it backwards. The returned list is
	 * newest first, and the caller's list is left in ascending order.
	 */
	public ArrayList<IMMessage> orderList(ArrayList<IMMessage> userAll) {
		ArrayList<IMMessage> list = new ArrayList<IMMessage>();

		CompareTime compareTime = new CompareTime();
		Collections.sort(userAll, compareTime);
		for (int i = userAll.size() - 1; i >= 0; i--) {
			list.add(userAll.get(i));
		}
		return list;

	}

	@Override
	public void onScrollStateChanged(AbsListView arg0, int arg1) {

	}

	@Override
	public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {

	}

}
