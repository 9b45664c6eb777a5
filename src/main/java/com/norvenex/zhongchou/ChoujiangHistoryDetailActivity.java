/*
 * Opens the lottery detail page. It puts web_load_title and a web_load_url built from
 * CHOUJIANG_DETAIL_URL into its own intent, then calls HomeWebActivity.onCreate.
 */
package com.norvenex.zhongchou;

import android.os.Bundle;

import com.norvenex.zhongchou.entity.URLs;

/**
 * 抽奖详情：打开 EXTRA_KEY 所给抽奖的详情网页，网页部分同 HomeWebActivity。
 */
public class ChoujiangHistoryDetailActivity extends HomeWebActivity {
	public static final String EXTRA_KEY = "choujiang_id";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra("web_load_title", "天天抽奖");
		// The id is appended unencoded. Without the extra, the URL ends in ?id=null.
		getIntent().putExtra("web_load_url", URLs.CHOUJIANG_DETAIL_URL + "?id=" + getIntent().getStringExtra(EXTRA_KEY));
		super.onCreate(savedInstanceState);
	}
}
