/* Stand-in for xUtils 2 (com.lidroid.xutils, not served): only the members this app calls. */
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/** Receives the outcome of HttpUtils.send; every method runs on the main looper. */
public abstract class RequestCallBack<T> {

	/** Called before the request goes out. */
	public void onStart() {
	}

	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	/** msg is the error's message. */
	public abstract void onFailure(HttpException error, String msg);
}
