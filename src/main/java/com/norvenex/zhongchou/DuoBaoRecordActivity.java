/*
 * Puts a fixed title and DUOBAO_HISTORY_URL into its own intent's web_load extras, then hands over
 * to HomeWebActivity.onCreate.
 */
package com.norvenex.zhongchou;

import android.os.Bundle;

import com.norvenex.zhongchou.entity.URLs;

/**
 * 夺宝记录网页，网页部分同 HomeWebActivity。
 */
public class DuoBaoRecordActivity extends HomeWebActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra("web_load_title", "夺宝记录");
		getIntent().putExtra("web_load_url", URLs.DUOBAO_HISTORY_URL);
		super.onCreate(savedInstanceState);
	}
}
