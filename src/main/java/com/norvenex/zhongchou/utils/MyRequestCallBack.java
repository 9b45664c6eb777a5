/*
 * xUtils request callback that routes each reply to the activity or fragment that made the
 * request. The reply is tagged with the caller's flag, so one screen can tell several requests
 * apart. Each constructor sets only one of the two owners.
 */
package com.norvenex.zhongchou.utils;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.norvenex.zhongchou.BaseActivity;
import com.norvenex.zhongchou.fragment.BaseFragment;

/**
 * 把回复交回发请求的界面或页面：onSuccessResult / onFaileResult(回复, flag)。
 * showDialog 为 true 时请求期间显示进度框。
 */
public class MyRequestCallBack extends RequestCallBack<String> {
	private BaseActivity activity;
	private BaseFragment fragment;
	private final int flag;
	private final boolean showDialog;

	public MyRequestCallBack(BaseActivity activity, int flag) {
		this(activity, flag, false);
	}

	public MyRequestCallBack(BaseActivity activity, int flag, boolean showDialog) {
		this.activity = activity;
		this.flag = flag;
		this.showDialog = showDialog;
	}

	public MyRequestCallBack(BaseFragment fragment, int flag) {
		this(fragment, flag, false);
	}

	public MyRequestCallBack(BaseFragment fragment, int flag, boolean showDialog) {
		this.fragment = fragment;
		this.flag = flag;
		this.showDialog = showDialog;
	}

	/**
	 * For a fragment, the dialog belongs to its host activity. The owner is null when the fragment
	 * is detached or its host is not a BaseActivity, and then no dialog is shown or dismissed.
	 */
	private BaseActivity dialogOwner() {
		if (activity != null) {
			return activity;
		}
		return fragment.getActivity() instanceof BaseActivity ? (BaseActivity) fragment.getActivity() : null;
	}

	@Override
	public void onStart() {
		BaseActivity owner = dialogOwner();
		if (showDialog && owner != null) {
			owner.showProgressDialog("正在加载，请稍候…");
		}
	}

	@Override
	public void onSuccess(ResponseInfo<String> responseInfo) {
		// The activity is checked first because only one of the two owners is set.
		if (activity != null) {
			activity.onSuccessResult(responseInfo.result, flag);
		} else {
			fragment.onSuccessResult(responseInfo.result, flag);
		}
		// The dialog is closed after the owner's handler returns, so it stays up while the result
		// is processed.
		dismiss();
	}

	@Override
	public void onFailure(HttpException error, String msg) {
		if (activity != null) {
			activity.onFaileResult(msg, flag);
		} else {
			fragment.onFaileResult(msg, flag);
		}
		dismiss();
	}

	private void dismiss() {
		BaseActivity owner = dialogOwner();
		if (showDialog && owner != null) {
			owner.cancelProgressDialog();
		}
	}
}
