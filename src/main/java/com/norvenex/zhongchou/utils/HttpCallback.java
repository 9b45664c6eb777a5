/*
 * Same callback as MyRequestCallBack for an activity, under another class name; it adds no
 * behaviour.
 */
package com.norvenex.zhongchou.utils;

import com.norvenex.zhongchou.BaseActivity;

/**
 * 新版界面使用的名字，与 MyRequestCallBack 相同。
 */
public class HttpCallback extends MyRequestCallBack {

	public HttpCallback(BaseActivity activity, int flag, boolean showDialog) {
		super(activity, flag, showDialog);
	}
}
