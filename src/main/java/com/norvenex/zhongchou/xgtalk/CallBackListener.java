/*
 * Callback contract with a single method: implementers react whenever update() is called.
 */
package com.norvenex.zhongchou.xgtalk;

public interface CallBackListener {

	void update();
}
