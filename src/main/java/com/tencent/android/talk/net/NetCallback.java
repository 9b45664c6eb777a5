package com.tencent.android.talk.net;

/** The outcome of an upload: progress in percent, the server's answer, or an error code. */
public interface NetCallback {
	void onProgress(int process);

	void onSuccess(String extra);

	void onFail(int errCode);
}
