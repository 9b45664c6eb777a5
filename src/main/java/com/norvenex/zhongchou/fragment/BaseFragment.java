/*
 * Base fragment that makes the framework's onCreateView final. It saves the inflater and
 * container, clears isCancel, lets the subclass build its view in onCreateView(Bundle) through
 * setContentView, and returns that view. onDestroyView sets isCancel so that replies arriving late
 * can be dropped. Subclasses use findViewById and setonClick, and override the empty onClick,
 * onSuccessResult and onFaileResult hooks.
 */
package com.norvenex.zhongchou.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.HttpHandler;

/**
 * 页面基类：子类在 onCreateView(Bundle) 里用 setContentView 给出内容视图；
 * 网络回复由 MyRequestCallBack 按 flag 送到 onSuccessResult / onFaileResult，isCancel 置上后回复被丢弃。
 */
public class BaseFragment extends Fragment implements View.OnClickListener {
	protected LayoutInflater inflater;
	protected ViewGroup container;
	private View contentView;
	public HttpHandler<String> httpHandler;
	public boolean isCancel = false;

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		this.container = container;
		isCancel = false;
		// If a subclass never calls setContentView, this returns null and the fragment has no
		// view.
		onCreateView(savedInstanceState);
		// 页面在视图建好之前就被设为可见（ViewPager 的第一页），此时再通知一次，让它加载
		if (getUserVisibleHint()) {
			setUserVisibleHint(true);
		}
		return contentView;
	}

	protected void onCreateView(Bundle savedInstanceState) {
	}

	@Override
	public void onDestroyView() {
		isCancel = true;
		super.onDestroyView();
	}

	public void setContentView(int layoutResID) {
		// This needs inflater and container, which are only set during onCreateView, so call it
		// from there.
		setContentView(inflater.inflate(layoutResID, container, false));
	}

	/** 内容视图，并填好页面里标了 @ViewInject 的控件 */
	public void setContentView(View view) {
		contentView = view;
		ViewUtils.inject(this, view);
	}

	public View getContentView() {
		return contentView;
	}

	public View findViewById(int id) {
		return contentView == null ? null : contentView.findViewById(id);
	}

	public Context getApplicationContext() {
		return getActivity().getApplicationContext();
	}

	public void setonClick(View... views) {
		for (View view : views) {
			if (view != null) {
				view.setOnClickListener(this);
			}
		}
	}

	@Override
	public void onClick(View v) {
	}

	public void onSuccessResult(String result, int flag) {
	}

	public void onFaileResult(String result, int flag) {
	}
}
