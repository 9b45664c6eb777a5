package com.tencent.android.talk;

/** The outcome of an IM call (login, logout, send); called on the main thread. */
public interface IMCloudCallback {
	void onSuccess(Object data, int code);

	void onFail(Object data, int code, String msg);
}
