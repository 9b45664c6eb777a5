package com.norvenex.zhongchou.xgtalk;

/** The outcome of a download: isSuccess 0 when the bytes came, -1 when not. */
public interface RequestListener {
	void onResult(int isSuccess, Object data);
}
