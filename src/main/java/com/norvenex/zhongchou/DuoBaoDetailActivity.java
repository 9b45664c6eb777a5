/*
 * Puts the title and DUOBAO_DETAIL_URL plus ?id= and the EXTRA_KEY value into its own intent's
 * web_load extras before HomeWebActivity.onCreate runs. Without the extra, the id reads null.
 */
package com.norvenex.zhongchou;

import android.os.Bundle;

import com.norvenex.zhongchou.entity.URLs;

/**
 * 夺宝详情：打开 EXTRA_KEY 所给夺宝的详情网页，网页部分同 HomeWebActivity。
 */
public class DuoBaoDetailActivity extends HomeWebActivity {
	public static final String EXTRA_KEY = "duobao_id";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra("web_load_title", "天天夺宝");
		getIntent().putExtra("web_load_url", URLs.DUOBAO_DETAIL_URL + "?id=" + getIntent().getStringExtra(EXTRA_KEY));
		super.onCreate(savedInstanceState);
	}
}
